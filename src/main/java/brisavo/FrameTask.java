package brisavo;

import java.util.TimerTask;

/**
 * Timer task that drives the frame updates of a GameScreen.
 */
class FrameTask extends TimerTask {

	private GameScreen canvas = null;

	/**
	 * Constructs a new Task for a given GameScreen.
	 * 
	 * @param canvas
	 *            the GameScreen
	 */
	public FrameTask(GameScreen canvas) {
		this.canvas = canvas;
	}

	public void run() {
		// A null screen turns each tick into a no-op rather than an exception.
		if (canvas != null) {
			canvas.onTimerTick();
		}
	}
}
