/* Stand-in for the camera library the sketch imports, which no registry serves: only the
   members the sketch calls, moving an eye point, a target point and an up direction. */
package damkjer.ocd;

import processing.core.PApplet;
import processing.core.PVector;

public class Camera
{
  PApplet parent;
  PVector eye;
  PVector target = new PVector(0, 0, 0);
  PVector up = new PVector(0, 1, 0);

  public Camera(PApplet parent, float distance)
  {
    this.parent = parent;
    eye = new PVector(0, 0, distance);
  }

  public void feed()
  {
    parent.camera(
    eye.x, eye.y, eye.z, 
    target.x, target.y, target.z, 
    up.x, up.y, up.z);
  }

  public void circle(float angle)
  {
    tumble(angle, 0);
  }

  public void tumble(float theta, float phi)
  {
    eye = swing(eye, target, theta, phi);
  }

  public void look(float theta, float phi)
  {
    target = swing(target, eye, theta, phi);
  }

  public void dolly(float amount)
  {
    PVector sight = PVector.sub(target, eye);
    sight.normalize();
    eye = PVector.add(eye, PVector.mult(sight, amount));
  }

  public void track(float dx, float dy)
  {
    PVector move = PVector.add(PVector.mult(right(), dx), PVector.mult(up, dy));
    eye = PVector.add(eye, move);
    target = PVector.add(target, move);
  }

  public void jump(float x, float y, float z)
  {
    eye = new PVector(x, y, z);
  }

  public void aim(float x, float y, float z)
  {
    target = new PVector(x, y, z);
  }

  // the camera's right axis: line of sight crossed with up
  PVector right()
  {
    PVector right = PVector.sub(target, eye).cross(up);
    right.normalize();
    return right;
  }

  // p swung about centre by theta about up, then by phi about the right axis; up turns with it
  PVector swing(PVector p, PVector centre, float theta, float phi)
  {
    PVector right = turn(right(), up, theta);
    PVector offset = turn(turn(PVector.sub(p, centre), up, theta), right, phi);
    up = turn(up, right, phi);
    return PVector.add(centre, offset);
  }

  // v turned by angle about the unit axis (Rodrigues' rotation formula)
  static PVector turn(PVector v, PVector axis, float angle)
  {
    PVector turned = PVector.mult(v, PApplet.cos(angle));
    turned = PVector.add(turned, PVector.mult(axis.cross(v), PApplet.sin(angle)));
    return PVector.add(turned, PVector.mult(axis, axis.dot(v) * (1 - PApplet.cos(angle))));
  }
}
