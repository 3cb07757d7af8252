/*
 * Plain holder pairing a point count with a position that starts at (0, 0).
 */
package brisavo;

class ActorSlot {

	public int points;
	public Point position = new Point(0, 0);

	public ActorSlot() {

	}
}
