/*
 * Base controller whose hooks all do nothing until overridden; GameScreen calls them for input and
 * frames.
 */
package brisavo;

class GameListener {

	public void attach(GameScreen gameScreen) {
	}

	public void onShow() {
	}

	public void onKeyPressed(int keyCode) {
	}

	public void onKeyReleased(int keyCode) {
	}

	public void onPointerPressed(int x, int y) {
	}

	public void onPointerReleased(int x, int y) {
	}

	public void update() {
	}
}
