/*
 * Reads mono line-in audio and runs a log-averaged FFT on each frame. Each frame's input level and
 * a hue taken from the loudest averaged band are written into two parallel ring buffers. draw()
 * stores the newest slot, then renders every stored entry as a box along a ten-turn spiral, lifted
 * and sized by its level, and then steps the write index backwards. Keys toggle the flags that
 * draw() reads. While help is shown, a mouse press and release pick the band range that
 * getLoudestFrequency scans; otherwise drags move camera1.
 */
import damkjer.ocd.Camera;

import java.awt.event.KeyEvent;

import ddf.minim.AudioInput;
import ddf.minim.Minim;
import ddf.minim.analysis.FFT;

import processing.core.PApplet;
import processing.core.PImage;

public class sound_visualization_3d_circle 
  extends PApplet 
{
  AudioInput in;
  FFT fftLog;

  Camera camera1;
  Camera camera2;

  /* setup */

  float maxInputLevel = 1;

  /**
   * Each flag is flipped by a key in keyPressed and read on the next draw() or mouse event.
   */
  boolean
    drawing = true,
    drawBackground = true,
    displayFrequencyIndex = false,
    mouseControl = false,
    longLines = false,
    displayHelp = false,
    drawColor = true;

  /**
   * Slot 0 holds the band under the mouse at press and slot 1 the band at release; mouseReleased
   * sorts them, so a leftward drag also gives a valid range.
   */
  float[] spectrumClickRange = new float[2];

  int bins = 1024;

  float drawX;
  float drawY;
  float verticalStep = 20;
  float horizontalStep = 1;

  /**
   * Lower (inclusive) and upper (exclusive) average-band indices scanned for the loudest band; the
   * hue maps this span onto 0..255.
   */
  int[] range = { 3, 27 };

  int historySize = 2048;
  /**
   * history and historyColor share historyIndex, so slot n of each describes the same frame.
   */
  float[] history;
  int[] historyColor;

  /**
   * Slot written this frame; it moves down by one per frame, so reading at historyIndex + i gives
   * the newest entry at i = 0 and older entries as i grows.
   */
  int historyIndex = 0;

  PImage helpImg;

  public void setup()
  {
    size(512, 512, 
    OPENGL);



    camera1 = new Camera(this, 200);
    camera2 = new Camera(this, 200);

    history = new float[historySize];
    historyColor = new int[historySize];

    Minim minim = new Minim(this);

    in = minim.getLineIn(Minim.MONO, bins, 44100);

    fftLog = new FFT(in.bufferSize(), in.sampleRate());
    // Minim log averages: the lowest octave is 22 Hz wide and every octave above is split into 3
    // bands; getAvg and avgSize index these bands.
    fftLog.logAverages(22, 3);

    noStroke();
    smooth();

    background(0);
    colorMode(RGB, 255, 255, 255);

    helpImg = loadImage("help.png");
  }

  public void draw()
  {
    // frequency spectrum
    fftLog.forward(in.left);

    fill(0, 50);
    noStroke();

    if (drawBackground) background(20);

    smooth();

    camera1.feed();

    // store data in history array
    float level = map(
    in.left.level(), 
    0, 
    maxInputLevel, 
    0, 
    50
      );
    history[historyIndex]= level;

    // With range 3..27 and loudest band 15, the hue is (15 - 3) / 24 * 255 = 127.
    int hueValue = (int)map(
    getLoudestFrequency(
    range[0], 
    range[1]
      ), 
    range[0], 
    range[1], 
    0, 
    255
      );
    // The hue is kept inside the color so the grey and long-line modes can read it back with
    // hue().
    historyColor[historyIndex]= color(hueValue, 1, 1, 150);

    if (drawing)
    {
      drawX = 0;
      drawY = 20;

      // render spectrum history
      int length = history.length;

      verticalStep = getMaxHistoryValue(
      history.length);

      if ( ( autoRotate ) && ( !mousePressed ) )
        camera1.circle(PI/1024);

      for (int i = 0; 
      i < length; 
      i++)
      {
        // Wraps the offset around the buffer: with 2048 slots, historyIndex 2047 and i = 1 read
        // slot 0.
        final int historyPos = (historyIndex + i) 
          % history.length;

        colorMode(HSB, 255, 1, 1);

        if (!drawColor) {
          fill(204, hue(historyColor[historyPos]));
          strokeWeight(history[historyPos]);
          stroke(204, hue(historyColor[historyPos]));
        } 
        else {
          strokeWeight(history[historyPos]);
          stroke(historyColor[historyPos]);
          fill(historyColor[historyPos]);
        }

        float horizontalStep = this.horizontalStep;

        // draw with color hue value as line length/width
        if (longLines) horizontalStep = 
          hue(historyColor[historyPos]) 
            / 5;

        float nextX = this.drawX + horizontalStep;

        pushMatrix();

        // distance from center of the circle
        final float radius = 100 * map(
        i, 
        0, 
        length, 
        .08f, 
        1);  // i as distance between axis and line

        // angle of the "clock hand" we're drawing
        final float angle = map(
        i, 
        0, 
        length, 
        0, 
        TWO_PI * 10);  // i as angle

        // move to the point on the spiral, lifted by the level
        translate(
        sin(angle) * radius, 
        cos(angle) * radius, 
        history[historyPos] * .75f);

        // rotate canvas to perpendicular of [radius]
        rotateZ(-angle); 

        noStroke();

        // cube sized by the hue-based step, otherwise a box sized by the level
        if (longLines) 
          box(horizontalStep); 
        else
          box(horizontalStep, history[historyPos], history[historyPos]);

        popMatrix();

        this.drawX = nextX;
      }
    }

    // Adding length - 1 and taking the modulo decrements without going negative: index 0 becomes
    // 2047.
    historyIndex = (historyIndex + (history.length - 1)) 
      % history.length;

    if (displayHelp)
    {
      pushMatrix();

      translate(
      -width/2, 
      -height/2, 
      0);

      // Background clearing is switched on while help shows and stays on after help is hidden.
      drawBackground = true;

      // frequency spectrum boxes
      drawSpectrum();

      image(
      helpImg, 
      10, 
      10
        );

      popMatrix();
    }
  }

  public int getLoudestFrequency(int lowBand, 
  int highBand)
  {
    float maxAvg = 0;
    int loudestIndex = 0;

    // start is clamped into 0..avgSize and then to at most highBand; stop is clamped to at least
    // start + 1, so the loop always has a band to scan.
    int start = 
      constrain(
    constrain(
    lowBand, 
    0, 
    fftLog.avgSize()), 
    0, 
    highBand);
    int stop = 
      constrain(
    highBand, 
    start + 1, // at least one frequency
    fftLog.avgSize());

    for (int i = start; 
    i < stop; 
    i++)
    {
      float currAvg = fftLog.getAvg(i);

      if (currAvg > maxAvg)
      {
        maxAvg = currAvg;
        loudestIndex = i;
      }
    }

    // When no band in the range exceeds 0, loudestIndex stays 0 even if start is larger.
    if (displayFrequencyIndex) 
      println(
      "loudestIndex: " + 
        loudestIndex
        );

    return loudestIndex;
  }

  public void drawSpectrum()
  {
    strokeWeight(1);
    stroke(
    120, 
    1, 
    1, 
    150
      );
    fill(
    120, 
    1, 
    1, 
    150
      );
    // w is one band's width in pixels, so lastX = x - w is the previous band's x.
    float w = width / PApplet.parseFloat( fftLog.avgSize() );
    int maxValue = 1024; // @todo dynamic maximum

    for (int i = 1; 
    i < fftLog.avgSize(); 
    i++)
    {
      float currAvg = fftLog.getAvg(i);
      float lastAvg = fftLog.getAvg(i-1);

      float x = map(
      i, 
      0, 
      fftLog.avgSize(), 
      0, 
      width);
      float lastX = x - w;

      // The baseline sits 10 px above the bottom; with height 512, an average of 512 plots at 502
      // - 251 = 251.
      float y = 
        height-10 - 
        map(currAvg, 
      0, 
      maxValue, 
      0, 
      height - 10);
      float lastY = 
        height-10 - 
        map(lastAvg, 
      0, 
      maxValue, 
      0, 
      height - 10);

      line(
      lastX, 
      lastY, 
      x, 
      y
        );
    }

    if (mousePressed)
    {
      map(mouseX, 0, width, 0, fftLog.avgSize());

      stroke(255, 150);
      fill(255, 15);

      rectMode(CORNERS);
      // Shades from the press band's x to the current mouse x, 1 px beyond the top and bottom
      // edges.
      rect(
      map(spectrumClickRange[0], 
      0, 
      fftLog.avgSize(), 
      0, 
      width), 
      -1, 
      mouseX, 
      height + 1
        );
    }
  }

  public void stop()
  {
    // The audio input is closed before the applet's own stop runs.
    in.close();
    super.stop();
  }

  class SpectrumHistory
  {
    SpectrumHistory(
    int bufferSize)
    {
    }

    public int length()
    {
      return 0;
    }

    public float getMaxValue()
    {
      return 0;
    }

    public float getValue(
    int index)
    {
      return 0;
    }
  }

  /**
   * Scans only the first length slots and returns 0 when none is positive.
   */
  public float getMaxHistoryValue(
  int length)
  {
    float maxValue = 0;

    for (int i = 0; 
    i < length; 
    i++)
    {
      float value = history[i];

      if (value > maxValue)
      {
        maxValue = value;
      }
    }

    return maxValue;
  }
  /* camera */


  // @todo move to class
  boolean autoRotate = false;

  public void cameraControlPress() 
  {
  }

  /**
   * With a coded key held, Meta tumbles, Alt dollies by vertical motion and Shift looks at half
   * rate; any other coded key does nothing. With no coded key held, the camera tracks against the
   * mouse delta.
   */
  public void cameraControlDrag() {

    if ( keyPressed &&
      key == CODED )
    {
      switch( keyCode )
      {

      case KeyEvent.VK_META: // command key
        {
          camera1.tumble(
          radians(mouseX - pmouseX), 
          radians(mouseY - pmouseY)
            );
        } 
        break;  

      case ALT:
        camera1.dolly(-(mouseY - pmouseY));
        break;

      case SHIFT:
        {
          camera1.look(
          radians(mouseX - pmouseX)/2, 
          radians(mouseY - pmouseY)/2
            );
        }
        break;
      }
    } 
    else
    {
      camera1.track(
      -(mouseX - pmouseX), 
      -(mouseY - pmouseY)
        ); 
               // pan left/right & up/down
    }
  }





  /* keyboard & mouse input */

  public void keyPressed()
  {
    // Upper and lower case letters share each case; keys not listed are ignored.
    switch (key)  // doesn't work with non-latin keyboards
    {

      case ' ': 
        {
          drawing = !drawing;
        }
      break;

      case 'A': 
      case 'a': 
        {
          autoRotate = !autoRotate;
        }
      break;

      case 'B': 
      case 'b': 
        {
          drawBackground = !drawBackground;
        } 
        break;

      case 'C': 
      case 'c': 
        {
          drawColor = !drawColor;
        } 
        break;

      case 'F': 
      case 'f': 
        {
          displayFrequencyIndex = 
            !displayFrequencyIndex;
        } 
        break;

      case 'H': 
      case 'h': 
        {
          displayHelp = !displayHelp;
        } 
        break;

      case 'L': 
      case 'l': 
        {
          longLines = !longLines;
        } 
        break;

      case 'M': 
      case 'm': 
        {
          mouseControl = !mouseControl;
        } 
        break;

      case 'R': 
      case 'r':
        {
          // reset camera position
          camera1.jump(
          width/2, 
          height/2, 
          -50
            );
          // aim at the origin
          camera1.aim(
          0, 
          0, 
          0
            );
        }

        break;
    }
  }

  public void mousePressed()
  {
    if (displayHelp)
    {
      // Converts the mouse x into an average-band index: x = width / 2 gives avgSize / 2.
      int clickBin = 
        (int)map(mouseX, 0, width, 0, fftLog.avgSize());

      spectrumClickRange[0] = clickBin;
    }

    else { 
      cameraControlPress();
    }




    println(
    "history index: " + 
      historyIndex);
  }

  public void mouseReleased()
  {
    if (displayHelp)
    {
      // user-selected range of bins used for the color mapping
      int clickBin = 
        (int)map(mouseX, 0, width, 0, fftLog.avgSize());
      spectrumClickRange[1] = clickBin;

      // A press at band 20 and a release at band 8 give the range 8..20.
      int lowBin = (int)min(spectrumClickRange);
      int highBin = (int)max(spectrumClickRange);

      // @todo use subset instead of complete spectrum
      int rangeStart = max(0, lowBin);
      // The end is capped at bins, the requested buffer size, not at avgSize; getLoudestFrequency
      // clamps it further.
      int rangeEnd = min(highBin, bins);

      range[0] = rangeStart;
      range[1] = rangeEnd;

      println(
      "spectrum range (bins): " + 
        range[0] + 
        " - " + 
        range[1]
        );
    }
  }

  public void mouseDragged()
  {
    if ( displayHelp ) { 
    } 
    else { 
      cameraControlDrag();
    }

  } 
  public static void main(String args[]) {
    // Launches the sketch by its class name through Processing's own startup.
    PApplet.main(new String[] { "sound_visualization_3d_circle" });
  }
}
