/*
 * Axis-aligned rectangle stored as four corner points, with width and height derived from the
 * corners.
 */
package brisavo;

class Rect {

  /**
   * The last two arguments are extents: Rect(10, 20, 30, 40) puts bottomRight at (40, 60), so
   * getWidth gives 30.
   */
  Rect(int l, int t, int r, int b) {
    topLeft.x = l;
    topLeft.y = t;
    bottomRight.x = l + r;
    bottomRight.y = t + b;
    topRight.x = l + r;
    topRight.y = t;
    bottomLeft.x = l;
    bottomLeft.y = t + b;
  }

  Point bottomRight = new Point(0, 0);
  Point topLeft = new Point(0, 0);
  Point topRight = new Point(0, 0);
  Point bottomLeft = new Point(0, 0);

  /**
   * Copies coordinates into this rectangle's own points instead of sharing the other's.
   */
  void copyFrom(Rect other) {
    this.bottomRight.x = other.bottomRight.x;
    this.bottomRight.y = other.bottomRight.y;
    this.topLeft.x = other.topLeft.x;
    this.topLeft.y = other.topLeft.y;
    this.topRight.x = other.topRight.x;
    this.topRight.y = other.topRight.y;
    this.bottomLeft.x = other.bottomLeft.x;
    this.bottomLeft.y = other.bottomLeft.y;
  }

  int getWidth() {
    return topRight.x - topLeft.x;
  }

  int getHeight() {
    return bottomLeft.y - topLeft.y;
  }

}
