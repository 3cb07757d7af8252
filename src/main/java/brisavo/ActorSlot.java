package brisavo;

class ActorSlot {

	public int index;
	public Point position = new Point(0, 0);

	public ActorSlot() {

	}
}
