/*
 * Mutable integer coordinate pair; set overwrites both values in place.
 */
package brisavo;

class Point {

  Point(int x2, int y) {
    x = x2;
    this.y = y;
  }

  void set(int x2, int y) {
    x = x2;
    this.y = y;
  }

  int x;
  int y;
}
