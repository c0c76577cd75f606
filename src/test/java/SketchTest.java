import static org.junit.Assert.*;

import ddf.minim.analysis.FFT;
import java.lang.reflect.Field;
import org.junit.Test;

// Runs the sketch's own methods with no window and no sound card (surefire sets headless=false).
public class SketchTest
{
  sound_visualization_3d_circle sketch = new sound_visualization_3d_circle();

  // an FFT set up as in setup(), fed a sine at the centre frequency of the given band
  FFT toneFft(int band)
  {
    FFT fft = new FFT(1024, 44100);
    fft.logAverages(22, 3);
    float frequency = fft.getAverageCenterFrequency(band);
    float[] samples = new float[1024];
    for (int i = 0; i < samples.length; i++)
      samples[i] = (float)Math.sin(2 * Math.PI * frequency * i / 44100);
    fft.forward(samples);
    return fft;
  }

  void assertKeyFlips(char key, String flag) throws Exception
  {
    Field field = sound_visualization_3d_circle.class.getDeclaredField(flag);
    for (char pressed : new char[] { Character.toUpperCase(key), Character.toLowerCase(key) })
    {
      boolean before = field.getBoolean(sketch);
      sketch.key = pressed;
      sketch.keyPressed();
      assertEquals(flag + " after '" + pressed + "'", !before, field.getBoolean(sketch));
    }
  }

  @Test
  public void keysFlipTheirFlags() throws Exception
  {
    assertKeyFlips(' ', "drawing");
    assertKeyFlips('a', "autoRotate");
    assertKeyFlips('b', "drawBackground");
    assertKeyFlips('c', "drawColor");
    assertKeyFlips('f', "displayFrequencyIndex");
    assertKeyFlips('h', "displayHelp");
    assertKeyFlips('l', "longLines");
    assertKeyFlips('m', "mouseControl");
  }

  @Test
  public void loudestFrequencyIsTheBandHoldingTheTone()
  {
    for (int band : new int[] { 8, 20 })
    {
      sketch.fftLog = toneFft(band);
      assertEquals(band, sketch.getLoudestFrequency(sketch.range[0], sketch.range[1]));
    }
  }

  @Test
  public void rangePastTheBandsIsClamped()
  {
    // 30 bands: a tone in the top one is found when the range runs up to all 1024 bins
    sketch.fftLog = toneFft(29);
    assertEquals(30, sketch.fftLog.avgSize());
    assertEquals(29, sketch.getLoudestFrequency(3, sketch.bins));
  }

  // a drag from one x to another, as the mouse handlers get it
  void drag(int fromX, int toX)
  {
    sketch.mouseX = fromX;
    sketch.mousePressed();
    sketch.mouseX = toX;
    sketch.mouseReleased();
  }

  @Test
  public void dragAcrossTheSpectrumSetsTheRangeInTheHelpViewOnly()
  {
    sketch.fftLog = toneFft(0);
    sketch.width = 512;
    drag(400, 100);
    assertArrayEquals(new int[] { 3, 27 }, sketch.range);

    sketch.displayHelp = true;
    drag(400, 100);
    assertArrayEquals(new int[] { 5, 23 }, sketch.range);
    drag(50, 300);
    assertArrayEquals(new int[] { 2, 17 }, sketch.range);
  }
}
