/*
 * Full-screen canvas that runs the game loop. A java.util.Timer fires a FrameTask every 100 ms,
 * and each tick lets the current GameListener controller draw into an off-screen image, which
 * paint then copies to the display. The dirty flag hands frames between tick and paint, so a tick
 * is skipped until the previous frame has been painted. Key and pointer events go to the same
 * controller. onStart must run before any tick can draw, because it creates the back buffer.
 */
package brisavo;

import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class GameScreen extends Canvas {

	public GameAppBase app;

	private Image backBuffer = null;
	public Graphics graphics = null;
	public GameListener controller = null;
	boolean dirty;
	Timer timer = null;
	FrameTask timerTask = null;
	public int screenWidth;
	public int screenHeight;
	GameScene scene = null;
	MenuScreen menu;
	Cursor cursor;
	GameScene gameScene;
	RankDialog rankDialog;

	Random random = new Random();

	/**
	 * Returns a value from min to max inclusive, since the span is max+1-min; for example, min 1
	 * and max 6 give n % 6 in 0..5, shifted to 1..6.
	 */
	public int randomRange(int min, int max) {
		int n = random.nextInt();
		if (n < 0)
			n = -n;
		return (n % (max + 1 - min) + min);
	}

	Sprite sprite = null;
	static ScoreEntry[] scores;

	String version = null;
	boolean pointerFree = true;
	boolean pointerHeld = false;

	SoundPlayer selectSound = null;
	SoundPlayer hitSound = null;

	/**
	 * Loading runs in phases, and each phase ends with advanceStep so the loading bar moves; the
	 * menu becomes the first controller.
	 */
	public GameScreen(GameAppBase app) {
		setFullScreenMode(true);
		this.app = app;
		graphics = null;
		GameAppBase.loadingCanvas.advanceStep();

		timerTask = new FrameTask(this);
		dirty = true;
		screenWidth = 240;
		screenHeight = 320;
		version = this.app.getAppProperty("MIDlet-Version");
		if (version == null)
			version = "1.0.0";
		System.out.println(version);

		menu = new MenuScreen();
		menu.attach(this);

		GameAppBase.loadingCanvas.advanceStep();
		controller = menu;
		cursor = new Cursor(this);
		GameAppBase.loadingCanvas.advanceStep();
		cursor.loadImage();
		gameScene = new GameScene();
		gameScene.loadSprites();
		loadSounds();
		GameAppBase.loadingCanvas.advanceStep();
		rankDialog = new RankDialog();
		rankDialog.attach(this);
		GameAppBase.loadingCanvas.advanceStep();

	}

	protected void onStart() {
		// The back buffer matches the real canvas size, clearing dirty lets the next tick draw,
		// and stopping first keeps a single timer running.
		backBuffer = Image.createImage(getWidth(), getHeight());
		graphics = backBuffer.getGraphics();
		dirty = false;
		controller.attach(this);
		stopTimer();
		startTimer(100);
	}

	protected void onStop() {
		stopTimer();
		controller.onShow();
		dirty = true;
		// With the buffer and graphics gone, onTimerTick returns early until onStart runs again.
		backBuffer = null;
		graphics = null;
		if (gameScene.state != 3) {
			GameScene.menuPending = true;
			GameScene.resumePending = true;
		}
	}

	protected void paint(Graphics g) {
		// Only frames a tick has finished are copied; clearing dirty afterwards allows the next
		// tick.
		if (!dirty)
			return;
		if (backBuffer != null)
			g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		dirty = false;
	}

	public void startTimer(int delay) {
		FrameTask task = new FrameTask(this);
		// A fresh Timer and task are made each time, because a cancelled java.util.Timer takes no
		// new tasks; the first tick runs at once.
		timer = new Timer();
		timer.schedule(task, 0, delay);
	}

	public void stopTimer() {
		if (timer == null)
			return;
		timer.cancel();
		timer = null;
	}

	public void onTimerTick() {
		// The tick is skipped while no buffer exists or the last frame is unpainted;
		// serviceRepaints forces that paint before returning.
		if (graphics == null || dirty || controller == null)
			return;
		controller.update();
		dirty = true;
		repaint();
		serviceRepaints();
	}

	public void drawImageClipped(int x, int y, int width,
			int height, int imageX, int imageY, SpriteImage img) {
		if (img.image == null || graphics == null)
			return;
		// Shows the width-by-height part of img that starts at (imageX, imageY) at screen (x, y),
		// by shifting the whole image under a clip that is then reset.
		graphics.setClip(x, y, width, height);
		graphics.drawImage(img.image, x - imageX, y - imageY, Graphics.TOP
				| Graphics.LEFT);
		graphics.setClip(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
	}

	public void drawSprite(int x, int y, int frameWidth, int frameHeight,
			int frame, int trans, SpriteImage img, int transform) {
		if (sprite == null) {
			sprite = new Sprite(img.image, frameWidth, frameHeight);
		} else
			sprite.setImage(img.image, frameWidth, frameHeight);
		sprite.setTransform(transform);
		sprite.setPosition(x, y);
		sprite.paint(graphics);
	}

	protected void keyPressed(int keyCode) {
		controller.onKeyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		controller.onKeyReleased(keyCode);
	}

	public static boolean contains(Point point, Rect rect) {
		if (point.x <= rect.bottomRight.x && point.x >= rect.topLeft.x
				&& point.y >= rect.topLeft.y && point.y <= rect.bottomRight.y)
			return true;
		return false;
	}

	public boolean collides(Rect rect1, Rect rect2) {
		// Bounds are inclusive, so rectangles that share only an edge still collide.
		if (rect1.topLeft.x <= rect2.bottomRight.x && rect2.topLeft.x <= rect1.bottomRight.x
				&& rect1.topLeft.y <= rect2.bottomRight.y && rect2.topLeft.y <= rect1.bottomRight.y)
			return true;
		return false;

	}

	protected void pointerPressed(int x, int y) {
		// Forwards one press, then ignores further presses until the matching release has been
		// forwarded.
		if (pointerFree) {
			pointerHeld = true;
			pointerFree = !pointerFree;
			controller.onPointerPressed(x, y);
		}
	}

	protected void pointerReleased(int x, int y) {
		if (pointerHeld) {
			pointerHeld = !pointerHeld;
			pointerFree = true;
			controller.onPointerReleased(x, y);
		}
	}

	public boolean isInTopLeftButton(int x, int y) {
		return contains(new Point(x, y), new Rect(2, 2, 40, 17));
	}

	public boolean isInTopRightButton(int x, int y) {
		return contains(new Point(x, y), new Rect(198, 2, 40, 17));
	}

	public void drawShadowText(String text, int x, int y) {
		graphics.setColor(0, 0, 0);
		graphics.drawString(text, x + 1, y + 1, Graphics.TOP
				| Graphics.LEFT);
		graphics.setColor(255, 255, 255);
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void drawButtons(boolean leftButton, int index) {
		if (leftButton) {
			graphics.setClip(2, 4, 40, 17);
			graphics
					.drawImage(
							GameScene.buttonImage.image,
							2,
							4,
							Graphics.TOP
									| Graphics.LEFT);
			// The label strip has 17-pixel rows, and shifting it up by index*17 shows row index
			// through the clip; for example, index 2 draws at y -30, so rows 34 to 50 appear.
			graphics.drawImage(GameScene.textMenuImage.image, 2,
					4 - (index * 17), Graphics.TOP | Graphics.LEFT);
		} else {
			// The right button is anchored to its right edge; with a width of 240, the clip starts
			// at x 198.
			graphics.setClip(screenWidth - 42, 4, 40, 17);
			graphics
					.drawImage(
							GameScene.buttonImage.image,
							screenWidth - 2,
							4,
							Graphics.TOP
									| Graphics.RIGHT);
			graphics.drawImage(GameScene.textMenuImage.image, screenWidth - 2,
					4 - (index * 17), Graphics.TOP | Graphics.RIGHT);
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	public void playSound(int code) {
		if (MenuScreen.soundOn) {
			// Code 0 plays the select sound and 1 the hit sound, each once at the stored volume;
			// any other code plays nothing.
			if (code == 0)
				selectSound.play(1, VolumeStore.volume);
			else if (code == 1) {
				hitSound.play(1, VolumeStore.volume);
			}

		}
	}

	private void loadSounds() {
		selectSound = new SoundPlayer();
		hitSound = new SoundPlayer();
		// With autoRelease false, each player keeps its resources after ending, so these short
		// effects can be replayed.
		selectSound.load("/brisavo/select.wav", false);
		hitSound.load("/brisavo/hit.wav", false);
		selectSound.setVolume(100);
		hitSound.setVolume(100);
	}
}
