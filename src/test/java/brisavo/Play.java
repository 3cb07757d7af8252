package brisavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host before each test
 * and plays it as a player does: keys, taps and frames.
 */
public abstract class Play {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	GameScreen screen;
	String startLog;

	@Before
	public void start() throws InterruptedException {
		// The previous test's timer is stopped so two screens never take frames at once.
		if (GameAppBase.gameCanvas != null)
			GameAppBase.gameCanvas.stopTimer();
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Startup output is caught into startLog. The finally block restores System.out even when
		// the start throws.
		System.setOut(new PrintStream(log, true));
		try {
			// A 240 x 320 screen gives the cell geometry that cellCenterX and cellCenterY assume.
			Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320",
					"brisavo.GameAppBase", "--propertiesjad", "brisavo.jad" });
		} finally {
			System.setOut(out);
		}
		startLog = log.toString();
		screen = GameAppBase.gameCanvas;
		takeFrames();
	}

	/** Once the game screen is shown, stops its frame timer: the test advances the frames itself. */
	void takeFrames() throws InterruptedException {
		shown(GameScreen.class);
		screen.stopTimer();
		Thread.sleep(50); // lets a frame already under way end
		screen.repaint(); // as the host does on showing the canvas
		screen.serviceRepaints();
	}

	/** The current screen once it is of the given type (the host shows screens asynchronously). */
	Displayable shown(Class<?> type) throws InterruptedException {
		Display display = Display.getDisplay(GameAppBase.instance);
		// This waits up to 100 x 20 ms = 2 s. It returns whatever is current even when the type
		// never shows, so a caller's cast can fail.
		for (int i = 0; i < 100 && !type.isInstance(display.getCurrent()); i++)
			Thread.sleep(20);
		return display.getCurrent();
	}

	void key(int... codes) {
		for (int code : codes) {
			screen.keyPressed(code);
			screen.keyReleased(code);
		}
	}

	void tap(int x, int y) {
		screen.pointerPressed(x, y);
		screen.pointerReleased(x, y);
	}

	void tick(int frames) {
		for (int i = 0; i < frames; i++)
			screen.onTimerTick();
	}

	GameScene game() {
		return screen.gameScene;
	}

	GameBoard board() {
		return screen.gameScene.board;
	}

	/** Main menu entry 0, then frames until the gems have dropped in. */
	void startGame() {
		key(FIRE);
		assertTrue(screen.controller == game());
		settle();
	}

	/** Frames until the board waits for the player again. */
	void settle() {
		tick(1);
		// The first frame lets a just-made move leave phase 0; without it, settle could return
		// before the move starts.
		for (int i = 0; i < 2000 && board().getPhase() != 0; i++)
			tick(1);
		assertEquals("board never settled", 0, board().getPhase());
	}

	/** Moves the cursor with the arrow keys (the cursor does not wrap before a frame). */
	void moveTo(int x, int y) {
		// p is the cursor's own point and is read again after each key. A target inside 0 to 7
		// ends every loop, since there is no wrap before a frame.
		Point p = game().cursor.getPosition();
		while (p.x < x) key(RIGHT);
		while (p.x > x) key(LEFT);
		while (p.y < y) key(DOWN);
		while (p.y > y) key(UP);
	}

	/** Selects two cells with the cursor and the fire key. */
	void swapByKeys(int[] s) {
		moveTo(s[0], s[1]);
		key(FIRE);
		moveTo(s[2], s[3]);
		key(FIRE);
	}

	static int cellCenterX(int col) {
		// The board starts 7 pixels in, with 28-pixel cells, so column 0 is centred at 21 and
		// column 7 at 217.
		return 7 + col * 28 + 14;
	}

	static int cellCenterY(int row) {
		// The rows start 43 pixels down, so row 0 is centred at 57.
		return 43 + row * 28 + 14;
	}

	static boolean hasRun(GameBoard b) {
		// Only runs of three are checked, right and down from each cell, so a longer run is found
		// through its first three.
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++) {
				int g = b.gemAt(x, y);
				if (x < 6 && g == b.gemAt(x + 1, y) && g == b.gemAt(x + 2, y))
					return true;
				if (y < 6 && g == b.gemAt(x, y + 1) && g == b.gemAt(x, y + 2))
					return true;
			}
		return false;
	}

	static boolean swapMakesRun(GameBoard b, int x1, int y1, int x2, int y2) {
		int g1 = b.gemAt(x1, y1), g2 = b.gemAt(x2, y2);
		// The two gems are swapped, checked and put back, leaving the board as it was.
		b.setGem(x1, y1, g2);
		b.setGem(x2, y2, g1);
		boolean run = hasRun(b);
		b.setGem(x1, y1, g1);
		b.setGem(x2, y2, g2);
		return run;
	}

	/** A pair of neighbours {x1, y1, x2, y2} whose swap makes a run (or makes none), or null. */
	static int[] findSwap(GameBoard b, boolean makesRun) {
		// The scan goes in row-major order, trying the right neighbour before the one below, so
		// the first pair in that order wins.
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++) {
				if (x < 7 && swapMakesRun(b, x, y, x + 1, y) == makesRun)
					return new int[] { x, y, x + 1, y };
				if (y < 7 && swapMakesRun(b, x, y, x, y + 1) == makesRun)
					return new int[] { x, y, x, y + 1 };
			}
		return null;
	}

	/** True when the cell at x, y has a neighbour whose swap makes a run. */
	static boolean hasMatchingSwap(GameBoard b, int x, int y) {
		return (x > 0 && swapMakesRun(b, x, y, x - 1, y)) || (x < 7 && swapMakesRun(b, x, y, x + 1, y))
				|| (y > 0 && swapMakesRun(b, x, y, x, y - 1)) || (y < 7 && swapMakesRun(b, x, y, x, y + 1));
	}
}
