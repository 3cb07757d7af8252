/*
 * Runs one play screen of an adjacent-swap gem board on a canvas, with a GameBoard whose phase
 * number picks the drawing routine each frame. Pointer events and key presses feed handleMenuKey,
 * which runs the pause menu and moves the cursor. Pointer and key releases feed handleBoardKey,
 * which asks for hints and selects or swaps cells. Both paths are blocked while a rank dialog is
 * active, during board phases 1 and 4, or when the board reports no moves left. update() draws the
 * background, the board for the current state, the score, the level-up banner, and then either the
 * soft buttons or the pause menu. The static flags menuOpen, menuPending and settingsPending link
 * the pause menu to the menu screen, and loadSprites must run before any board drawing because the
 * gem, digit, overlay and bar images are only assigned there.
 */
package brisavo;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScene extends GameListener {

	Random random = new Random();
	RankDialog rankDialog;
	GameBoard board;
	SpriteImage gameOverImage;
	SpriteImage levelUpImage;
	SpriteImage[] diamondImages;
	SpriteImage mouseSelectImage;
	SpriteImage mouseMoveImage;
	SpriteImage digitsImage;
	SpriteImage timeScrollImage;
	SpriteImage spareImage;
	int moveStep = 0;
	int focusIndex;
	Cursor cursor;
	boolean animating;
	/**
	 * Static, so the pause-menu open flag is shared by every scene instance and survives
	 * re-attaching; input and drawing both branch on it.
	 */
	static boolean menuOpen = false;
	Point selectedCell;
	Point targetCell;
	int tickCount;
	int animFrame;
	/**
	 * Input mode: resetGame sets 1, enterGameOver sets 3, onMenuAction returns to 1; key presses
	 * and releases dispatch on values 0 to 3.
	 */
	int state;
	boolean selecting;
	int pendingCount;
	Point hintCell;
	String statusText;
	/**
	 * Width in pixels currently drawn for the time bar; updateTimeBar moves it toward
	 * targetProgress a few pixels per frame.
	 */
	int shownProgress;
	int targetProgress;
	int screenWidth = 240;
	int screenHeight = 320;

	/**
	 * With boardX 7 and cellSize 28, the 8x8 board covers x 7..231 and y 43..267 on screen.
	 */
	int boardY = 285-242;
	int boardX = 7;

	int scoreX = 120;
	int scoreY = 290;
	int zeroOffset = 0;
	int cellSize = 28;
	final int actionNone = 0;
	final int actionUp = 1;
	final int actionDown = 2;
	final int actionLeft = 3;
	final int actionRight = 4;
	final int actionFire = 5;
	final int keyUnset = -1;
	final int modeIdle = 0;
	final int modeCursor = 1;
	final int modeSelect = 2;
	final int modeSwap = 3;
	final int modeFall = 4;
	final int modeMatch = 5;
	final int modeOver = 6;

	final int stepNone = 0;
	final int stepOne = 1;
	final int initialize = 2;
	final int stepThree = 3;
	final int stepFour = 4;
	final int stepFive = 5;

	final int sideLeft = 0;
	final int sideRight = 1;
	final int sideTop = 2;
	final int sideBottom = 3;

	final int typeNone = 0;
	final int typeOne = 1;
	final int typeTwo = 2;
	final int typeThree = 3;
	final int typeFour = 4;
	final int typeFive = 5;
	final int typeSix = 6;
	final int typeSeven = 7;
	int maxLevel = 3;

	final int slotZero = 0;
	final int slotOne = 1;
	final int slotTwo = 2;
	final int slotThree = 3;
	int rowHeight = 16;
	int timerX = 24;
	int timerMarginX = 40;
	int timerY = 26;

	int speedLow = 3;
	int speedHigh = 2;
	int boardSize = 8;
	int offscreenRows = 5;

	int unusedFlag = 0;
	int sceneState = 0; // 0 = menu, 2 = playing
	/**
	 * Per-column and per-row pixel origins filled by loadImages and used for pointer hit-testing.
	 */
	int[] cellXs = null;
	int[] cellYs = null;
	int blinkPhase = 0;
	static SpriteImage buttonImage = null;
	static SpriteImage textMenuImage = null;
	static SpriteImage backTopImage = null;
	static SpriteImage backBottomImage = null;
	static SpriteImage backBarImage = null;
	static SpriteImage backBoardImage = null;
	static SpriteImage menuTitleImage = null;
	static SpriteImage topTextImage = null;
	static SpriteImage bottomTextImage = null;
	/**
	 * Set when a press already acted on the pause menu, so that the matching release skips the
	 * board action; cleared again on release.
	 */
	boolean actionConsumed;
	/**
	 * Flipped off by a press and back on by a release, so a second press arriving before a release
	 * is ignored.
	 */
	boolean inputReady = true;

	int maxInt(int a, int b) {
		return a > b ? a : b;
	}

	int minInt(int a, int b) {
		return a < b ? a : b;
	}

	int absInt(int value) {
		return value > 0 ? value : -value;
	}

	/**
	 * Takes the shared dialog, cursor and menu from the canvas. A new game starts only when
	 * sceneState is 0, with the cursor bounded to the 8x8 board; re-attaching during play keeps
	 * the current board.
	 */
	public void attach(GameScreen canvas) {
		this.canvas = canvas;
		this.rankDialog = canvas.rankDialog;
		this.cursor = canvas.cursor;
		this.menu = canvas.menu;
		if (sceneState == 0) {
			Rect bounds = new Rect(0, 0, boardSize, boardSize);
			this.cursor.setup(bounds, 0);
			resetGame();
		}
	}

	/**
	 * Maps a random int into min..max inclusive by negating negatives and taking the remainder of
	 * the range size; for example, min 2 and max 5 gives value % 4 + 2, one of 2..5.
	 */
	int randomRange(int min, int max) {
		int value = this.random.nextInt();
		if (value < 0) {
			value = -value;
		}
		return value % (max + 1 - min) + min;
	}

	/**
	 * Raised when the pause menu opens or a level starts, and lowered when play resumes from the
	 * menu.
	 */
	static boolean menuPending;
	static boolean settingsPending = false;
	static boolean resumePending = false;
	static long lastTick = 0L;
	static long memoryAtPlay = 0L;
	int showTimerState = 1; // state restored when the settings opened from the pause menu close

	/**
	 * Setting sceneState to 2 makes later attach calls keep the running game instead of resetting
	 * it.
	 */
	public void startPlaying() {
		this.sceneState = 2;
		onStart();
	}

	/**
	 * Hands input to the menu screen but leaves sceneState unchanged, so attaching again resumes
	 * this game rather than starting a new one.
	 */
	void restoreScene() {
		this.menu = this.canvas.menu;
		this.canvas.controller = this.menu;
	}

	/**
	 * Starts a fresh board in state 1 with all animation, selection and menu flags cleared, and
	 * centres the cursor; with boardSize 8 that is cell (4,4).
	 */
	void resetGame() {
		this.board.initGame();
		this.state = 1;
		this.animFrame = 0;
		this.animating = false;
		menuPending = false;
		this.selecting = false;
		menuOpen = false;
		this.pendingCount = 0;
		this.shownProgress = 0;
		this.targetProgress = 0;
		this.moveStep = 0;
		this.focusIndex = -1;
		Point center = new Point(this.boardSize / 2, this.boardSize / 2);
		this.cursor.setPosition(center);
	}

	MenuScreen menu;
	public GameScreen canvas;

	/**
	 * Precomputes cell origins, so that cell i sits at x = 7 + 28i and y = 43 + 28i (i = 3 gives
	 * 91, 127). It then loads the shared frame images, advancing the loading bar four times.
	 */
	public void loadImages() {
		this.cellXs = new int[this.boardSize];
		this.cellYs = new int[this.boardSize];
		for (int i = 0; i < this.boardSize; i++) {
			this.cellXs[i] = zeroOffset + boardX + i * cellSize;
			this.cellYs[i] = zeroOffset + boardY + i * cellSize;
		}
		buttonImage = new SpriteImage("/brisavo/button.png");
		textMenuImage = new SpriteImage("/brisavo/textmenu.png");
		backTopImage = new SpriteImage("/brisavo/backtop.png");
		GameAppBase.loadingCanvas.advanceStep();
		backBottomImage = new SpriteImage("/brisavo/backbuttom.png");
		backBarImage = new SpriteImage("/brisavo/backbar.png");
		GameAppBase.loadingCanvas.advanceStep();
		backBoardImage = new SpriteImage("/brisavo/backboard.png");
		// menuBackImage has an initializer of null, but field initializers run before the
		// constructor body calls this method, so the loaded image is kept.
		menuBackImage = new SpriteImage("/brisavo/gmb.png");
		menuTitleImage = new SpriteImage("/brisavo/gmt.png");
		GameAppBase.loadingCanvas.advanceStep();
		topTextImage = new SpriteImage("/brisavo/toptext.png");
		bottomTextImage = new SpriteImage("/brisavo/buttomtext.png");
		GameAppBase.loadingCanvas.advanceStep();
	}

	public GameScene() {
		this.board = new GameBoard();
		// One sprite strip per gem value 0..6; the slots stay null until loadSprites runs.
		this.diamondImages = new SpriteImage[7];
		this.selectedCell = new Point(0, 0);
		this.targetCell = new Point(0, 0);
		this.hintCell = new Point(0, 0);
		loadImages();
	}

	int frameTick = 0;
	/**
	 * Top-left corners of the three pause-menu rows; presses hit-test an 80x20 box at each, and
	 * labels are drawn 4 px above each y.
	 */
	int[] menuX = { 78, 78, 78 };
	int[] menuY = { 127, 156, 185 };
	String[] menuLabels = { "\u7ee7\u7eed\u6e38\u620f", "\u8fd4\u56de\u4e3b\u83dc\u5355","\u6e38\u620f\u8bbe\u7f6e"};
	int menuSelection = 0;
	SpriteImage menuBackImage = null;

	public void onPointerPressed(int x, int y) {
		this.frameTick++;
		if (!this.inputReady) {
			return;
		}
		this.inputReady = !this.inputReady;
		// During phase 1 even the soft buttons are ignored.
		if (this.board.getPhase() == 1) {
			return;
		}
		// The top-left button acts like a left-soft press, which opens or activates the pause
		// menu; the top-right button acts like a right-soft release, which asks for a hint in
		// state 1.
		if (this.canvas.isInTopLeftButton(x, y)) {
			onKeyPressed(Console.KEY_LEFT_SOFT);
			return;
		}

		if (canvas.isInTopRightButton(x, y)) {
			onKeyReleased(Console.KEY_RIGHT_SOFT);
			return;
		}
		if (this.board.getPhase() == 4) {
			return;
		}
		if (this.board.getPhase() == 1) {
			return;
		}
		if (this.board.noMovesLeft) {
			return;
		}

		switch (this.state) {
		case 0:
		case 1:
			if (menuOpen) {
				for (int i = 0; i < this.menuX.length; i++) {
					// A hit on a menu row selects it and activates it through the left-soft path;
					// actionConsumed stops the release from also touching the board.
					if (GameScreen.contains(new Point(x, y), new Rect(this.menuX[i], this.menuY[i], 80, 20))) {
						this.menuSelection = i;
						handleMenuKey(Console.KEY_LEFT_SOFT);
						this.actionConsumed = true;
						break;
					}
				}
				break;
			}
			// A press on a cell only moves the cursor there and shows it; the selection or swap
			// itself happens on release.
			for (int col = 0; col < this.boardSize; col++) {
				for (int row = 0; row < this.boardSize; row++) {
					if (GameScreen.contains(new Point(x, y),
							new Rect(this.cellXs[col], this.cellYs[row], this.cellSize, this.cellSize))) {
						this.cursor.position.x = col;
						this.cursor.position.y = row;
						handleMenuKey(-5);
						// Forcing col past the end makes the outer loop stop after the inner
						// break.
						col = this.boardSize;
						break;
					}
				}
			}
			break;
		}
	}

	public void onPointerReleased(int x, int y) {
		inputReady = true;
		if (this.board.getPhase() == 4) {
			return;
		}
		if (this.board.getPhase() == 1) {
			return;
		}
		if (this.board.noMovesLeft) {
			return;
		}

		switch (this.state) {
		case 0:
		case 1:
			if (menuOpen) {
				break;
			}
			// Acts only if the press did not already consume this touch; handleBoardKey(-5) then
			// selects or swaps the cell under the finger.
			if (!actionConsumed) {
				for (int col = 0; col < this.boardSize; col++) {
					for (int row = 0; row < this.boardSize; row++) {
						if (GameScreen.contains(new Point(x, y),
								new Rect(this.cellXs[col], this.cellYs[row], this.cellSize, this.cellSize))) {
							this.cursor.position.x = col;
							this.cursor.position.y = row;
							handleBoardKey(-5);
							col = this.boardSize;
							break;
						}
					}
				}
			}
			break;
		}
		// Cleared on every release, so each consumed press blocks exactly one release.
		actionConsumed = false;
	}

	public void onKeyPressed(int key) {
		// An active rank dialog takes every key before any board or menu handling.
		if (this.rankDialog.active) {
			this.rankDialog.onKeyPressed(key);
			return;
		}

		if (this.board.getPhase() == 4) {
			return;
		}
		if (this.board.getPhase() == 1) {
			return;
		}
		if (this.board.noMovesLeft) {
			return;
		}

		switch (this.state) {
		case 0:
			// State 0 runs onFire and then falls through into handleMenuKey, like state 1.
			onFire(key);
		case 1:
			handleMenuKey(key);
			break;
		case 2:
			onNavigate(key);
			break;
		case 3:
			onBack(key);
			break;
		}
	}

	void onFire(int key) {
	}

	void onNavigate(int key) {
	}

	/**
	 * In state 3, left soft leaves the game for the menu screen with settings off.
	 */
	void onBack(int key) {
		if (key == Console.KEY_LEFT_SOFT) {
			this.menu.inSettings = false;
			returnToMenu();
		}
	}

	/**
	 * sceneState 0 makes the next attach start a new game.
	 */
	void returnToMenu() {
		this.sceneState = 0;
		this.menu = this.canvas.menu;
		this.canvas.controller = this.menu;
	}

	void handleMenuKey(int key) {

		// At game over (phase 7), left soft switches to state 3 and re-dispatches, so onKeyPressed
		// routes it to onBack, which returns to the menu.
		if (this.board.getPhase() == 7 && key == Console.KEY_LEFT_SOFT) {
			enterGameOver();
			onKeyPressed(Console.KEY_LEFT_SOFT);
			return;
		}
		// Key codes come in pairs that do the same thing: -1..-5 alongside the MIDP number-key
		// codes 50, 52, 53, 54 and 56.
		switch (key) {
		case Console.KEY_RIGHT_SOFT:
			if (this.board.getPhase() == 7 || this.state == 3) {
				return;
			}
			break;
		case Console.KEY_LEFT_SOFT:
			if (menuOpen) {
				// Row 0 closes the menu and resumes, row 1 goes back to the main menu, and row 2
				// opens settings on the menu screen while menuOpen stays true. The selection
				// always resets to row 0 afterwards.
				switch (this.menuSelection) {
				case 0:
					menuOpen = false;
					menuPending = false;
					break;
				case 1:
					this.menu.inSettings = false;
					returnToMenu();
					break;
				case 2:
					this.menu = this.canvas.menu;
					this.canvas.controller = this.menu;
					this.menu.inSettings = true;
					settingsPending = true;
					break;
				default:
					break;
				}
				this.menuSelection = 0;
				break;
			}
			else {
				// With the menu closed, left soft opens it and marks it pending.
				menuOpen = true;
				menuPending = true;
			}
			break;
		case -5:
		case 53:
			if (menuOpen) {
				switch (this.menuSelection) {
				case 0:
					menuOpen = false;
					menuPending = false;
					break;
				case 1:
					this.menu.inSettings = false;
					returnToMenu();
					break;
				case 2:
					this.menu = this.canvas.menu;
					this.canvas.controller = this.menu;
					this.menu.inSettings = true;
					settingsPending = true;
					break;
				default:
					break;
				}
				this.menuSelection = 0;
				actionConsumed = true;
				break;
			} else {
				this.cursor.show();
			}
			break;
		case -4:
		case 54:
			if (!menuOpen) {
				this.cursor.moveRight();
			}
			break;
		case -3:
		case 52:
			if (!menuOpen) {
				this.cursor.moveLeft();
			}
			break;
		case -2:
		case 56:
			if (!menuOpen) {
				this.cursor.moveDown();
			} else {
				// Moving down wraps from the last row (2) to row 0, and moving up wraps from row 0
				// to row 2; outside the menu these keys move the cursor.
				this.menuSelection = this.menuSelection == this.menuX.length - 1 ? 0 : this.menuSelection + 1;
			}
			break;
		case -1:
		case 50:
			if (!menuOpen) {
				this.cursor.moveUp();
			} else {
				this.menuSelection = this.menuSelection == 0 ? this.menuX.length - 1 : this.menuSelection - 1;
			}
			break;
		}
		afterKey();
	}

	public void onKeyReleased(int key) {
		if (this.rankDialog.active) {
			this.rankDialog.onKeyReleased(key);
			return;
		}

		if (this.board.getPhase() == 4) {
			return;
		}
		if (this.board.getPhase() == 1) {
			return;
		}
		if (this.board.noMovesLeft) {
			return;
		}

		// Releases drive board actions: only state 1 reaches handleBoardKey, and state 2 uses soft
		// keys to leave or resume.
		switch (this.state) {
		case 0:
			onUp(key);
			break;
		case 1:
			handleBoardKey(key);
			break;
		case 2:
			onMenuAction(key);
			break;
		case 3:
			onDown(key);
			break;
		}
	}

	void onUp(int key) {
	}

	/**
	 * Right soft gives control to the menu screen without ending the game; left soft returns to
	 * state 1.
	 */
	void onMenuAction(int key) {
		switch (key) {
		case Console.KEY_RIGHT_SOFT:
			restoreScene();
			break;
		case Console.KEY_LEFT_SOFT:
			this.state = 1;
		}
	}

	void onDown(int key) {
	}

	/**
	 * Nothing happens on the board at game over (phase 7) or in state 3.
	 */
	void handleBoardKey(int key) {
		if (this.board.getPhase() == 7) {
			return;
		}
		if (this.state == 3) {
			return;
		}
		switch (key) {

		case Console.KEY_RIGHT_SOFT:
		case 48:
		case 49:
		case 51:
		case 55:
		case 57:
			// playSound runs even when the hint is refused, because showHint's outcome is not
			// checked here.
			if (!menuOpen) {
				showHint();
				this.canvas.playSound(0);
			}
			break;
		case -5:
		case 53:
			// A fire release hides the cursor and advances the selection, unless a menu press
			// consumed it.
			if (!menuOpen && !actionConsumed) {
				this.cursor.hide();
				updateSelection();
			}
			actionConsumed = false;
			break;
		case -4:
		case 54:
			this.cursor.clearOffsetX();
			break;
		case -3:
		case 52:
			this.cursor.resetOffsetX();
			break;
		case -2:
		case 56:
			this.cursor.clearOffsetY();
			break;
		case -1:
		case 50:
			this.cursor.resetOffsetY();
			break;
		}
	}

	void onIdle() {
	}

	void notifyFinished() {
		this.rankDialog.begin(this);
	}

	void reset() {
		onGameOverTick();
	}

	void onGameOverTick() {
	}

	void enterGameOver() {
		this.state = 3;
	}

	void onCancel() {
	}

	/**
	 * Works as a two-step pick. The first fire selects the cursor cell, the same cell again
	 * deselects, and a cell at Manhattan distance 1 starts a swap. Any other cell becomes the new
	 * selection. For example, with (3,4) selected, (3,5) gives 0+1 = 1 and swaps, while (4,5)
	 * gives 2 and reselects.
	 */
	void updateSelection() {
		if (!this.selecting) {
			this.selectedCell.x = this.cursor.getPosition().x;
			this.selectedCell.y = this.cursor.getPosition().y;
			this.selecting = true;
		} else if (this.cursor.getPosition().x == this.selectedCell.x
				&& this.cursor.getPosition().y == this.selectedCell.y) {
			this.selecting = false;
		} else if (absInt(this.cursor.getPosition().x - this.selectedCell.x)
				+ absInt(this.cursor.getPosition().y - this.selectedCell.y) == 1) {
			this.targetCell.x = this.cursor.getPosition().x;
			this.targetCell.y = this.cursor.getPosition().y;
			this.board.beginSwap(this.selectedCell, this.targetCell);
		} else {
			this.selectedCell.x = this.cursor.getPosition().x;
			this.selectedCell.y = this.cursor.getPosition().y;
		}
	}

	void drawSelection() {
		// Selected cell (2,1) draws its overlay at x 63, y 71.
		int x = this.boardX + this.selectedCell.x * this.cellSize;
		int y = this.boardY + this.selectedCell.y * this.cellSize;
		this.canvas.drawImageClipped(x, y, this.mouseSelectImage.getImageWidth(),
				this.mouseSelectImage.getImageHeight(), 0, 0, this.mouseSelectImage);
	}

	void onStart() {
	}

	void drawDigitsPlaceholder() {
	}

	/**
	 * Phase 2 drawing: the grid pass skips the two swapping cells, then draws them at the board's
	 * moving pixel offsets. While reversing, the target-cell gem is drawn last so it is on top;
	 * otherwise the selected-cell gem is on top.
	 */
	void drawBoardCells() {
		for (int col = 0; col < this.boardSize; col++) {
			for (int row = 0; row < this.boardSize; row++) {
				if ((col != this.selectedCell.x || row != this.selectedCell.y)
						&& (col != this.targetCell.x || row != this.targetCell.y)) {
					int gem = this.board.gemAt(col, row);
					int x = this.boardX + col * this.cellSize;
					int y = this.boardY + row * this.cellSize;
					this.canvas.drawImageClipped(x, y, this.cellSize,
							this.diamondImages[gem].getImageHeight(), 0, 0, this.diamondImages[gem]);
				}
			}
		}
		Point from = this.board.getFromPixel();
		Point to = this.board.getToPixel();
		if (this.board.isReversing()) {
			drawSwapCell(from.x, from.y, this.board.gemAt(this.selectedCell.x, this.selectedCell.y), this.mouseSelectImage);
			drawSwapCell(to.x, to.y, this.board.gemAt(this.targetCell.x, this.targetCell.y), this.mouseMoveImage);
		} else {
			drawSwapCell(to.x, to.y, this.board.gemAt(this.targetCell.x, this.targetCell.y), this.mouseMoveImage);
			drawSwapCell(from.x, from.y, this.board.gemAt(this.selectedCell.x, this.selectedCell.y), this.mouseSelectImage);
		}
	}

	/**
	 * x and y are offsets from the board origin, not screen coordinates, and the overlay is drawn
	 * over the gem.
	 */
	void drawSwapCell(int x, int y, int gem, SpriteImage overlay) {
		this.canvas.drawImageClipped(this.boardX + x, this.boardY + y, this.cellSize, this.cellSize, 0, 0,
				this.diamondImages[gem]);
		this.canvas.drawImageClipped(this.boardX + x, this.boardY + y, overlay.getImageWidth(),
				overlay.getImageHeight(), 0, 0, overlay);
	}

	/**
	 * Marked cells show sprite column getCascadeCount(); a count of 2 reads source x 56. Clearing
	 * selecting removes the selection highlight once matches clear.
	 */
	void drawClearing() {
		int count = this.board.getCascadeCount();
		for (int col = 0; col < this.boardSize; col++) {
			for (int row = 0; row < this.boardSize; row++) {
				int gem = this.board.gemAt(col, row);
				int x = this.boardX + col * this.cellSize;
				int y = this.boardY + row * this.cellSize;
				int offsetX = this.board.isMarked(col, row) ? count * this.cellSize : 0;
				this.canvas.drawImageClipped(x, y, this.cellSize, this.cellSize, offsetX, 0,
						this.diamondImages[gem]);
			}
		}
		this.selecting = false;
	}

	void drawHint() {
		// animFrame 0..5 maps to sprite columns 0,1,2,3,2,1, so the hint cell pulses out and back.
		int frame = this.animFrame >= 3 ? 6 - this.animFrame : this.animFrame;
		for (int col = 0; col < this.boardSize; col++) {
			for (int row = 0; row < this.boardSize; row++) {
				int gem = this.board.gemAt(col, row);
				int x = this.boardX + col * this.cellSize;
				int y = this.boardY + row * this.cellSize;
				int offsetX = (this.hintCell.x == col && this.hintCell.y == row) ? frame * this.cellSize : 0;
				this.canvas.drawImageClipped(x, y, this.cellSize, this.cellSize, offsetX, 0,
						this.diamondImages[gem]);
			}
		}
		this.animFrame++;
		// After six frames the pulse stops and the cursor jumps to the hint cell.
		if (this.animFrame >= 6) {
			this.animating = false;
			this.animFrame = 0;
			this.cursor.setPosition(this.hintCell);
		}
	}

	void showHint() {
		// The animation starts only if the board accepts the hint request for hintCell.
		if (this.board.consumeHintCost(this.hintCell)) {
			this.animating = true;
			this.animFrame = 0;
		}
	}

	/**
	 * Draws the time bar first, then either the hint pulse or the phase drawing, then popups.
	 * board.update() runs after drawing, so each frame shows the state from before this step.
	 */
	void drawFrame() {
		updateTimeBar();
		if (this.animating) {
			drawHint();
		} else {
			drawPlay();
		}
		drawScorePopups();
		this.board.update();
		if (this.board.isStartingLevel()) {
			menuPending = true;
		}
	}

	public void update() {
		// Background layers come first; only the top quarter of bottomTextImage is drawn (height
		// >> 2).
		this.canvas.drawImageClipped(0, 0, backTopImage.getImageWidth(), backTopImage.getImageHeight(), 0, 0, backTopImage);
		this.canvas.drawImageClipped(36, 21, backBarImage.getImageWidth(), backBarImage.getImageHeight(), 0, 0, backBarImage);
		this.canvas.drawImageClipped(0, 40, backBoardImage.getImageWidth(), backBoardImage.getImageHeight(), 0, 0, backBoardImage);
		this.canvas.drawImageClipped(0, 280, backBottomImage.getImageWidth(), backBottomImage.getImageHeight(), 0, 0, backBottomImage);
		this.canvas.drawImageClipped(76, 2, topTextImage.getImageWidth(), topTextImage.getImageHeight(), 0, 0, topTextImage);
		this.canvas.drawImageClipped(38, 286, bottomTextImage.getImageWidth(), bottomTextImage.getImageHeight() >> 2, 0, 0, bottomTextImage);

		switch (this.state) {
		case 0:
		case 1:
			drawFrame();
			break;
		case 2:
			drawFrame();
			updateAnimation();
			break;
		case 3:
			drawFrame();
			break;
		}
		drawScore();
		if (this.board.justLevelledUp) {
			drawLevelUp();
		}
		// When the menu is closed, game over shows one button and play shows two; when the menu is
		// open, it is drawn with its own button.
		if (!menuOpen) {
			if (this.board.getPhase() == 7) {
				this.canvas.drawButtons(true, 0);
			} else {
				this.canvas.drawButtons(true, 7);
				this.canvas.drawButtons(false, 6);
			}
		} else {
			drawMenu();
			this.canvas.drawButtons(true, 3);
		}
	}

	/**
	 * Same background as update, but only the score and the game-over image on top.
	 */
	void drawGameOver() {
		this.canvas.drawImageClipped(0, 0, backTopImage.getImageWidth(), backTopImage.getImageHeight(), 0, 0, backTopImage);
		this.canvas.drawImageClipped(36, 21, backBarImage.getImageWidth(), backBarImage.getImageHeight(), 0, 0, backBarImage);
		this.canvas.drawImageClipped(0, 40, backBoardImage.getImageWidth(), backBoardImage.getImageHeight(), 0, 0, backBoardImage);
		this.canvas.drawImageClipped(0, 280, backBottomImage.getImageWidth(), backBottomImage.getImageHeight(), 0, 0, backBottomImage);
		this.canvas.drawImageClipped(76, 2, topTextImage.getImageWidth(), topTextImage.getImageHeight(), 0, 0, topTextImage);
		this.canvas.drawImageClipped(38, 286, bottomTextImage.getImageWidth(), bottomTextImage.getImageHeight() >> 2, 0, 0, bottomTextImage);
		drawScore();
		drawGameOverImage();
	}

	void drawMenu() {
		int x = 45;
		int y = 120;
		int imgW = menuBackImage.image.getWidth();
		// Three copies of the menu background are stacked from (45,120).
		int imgH = menuTitleImage.image.getHeight() >> 2;

		this.canvas.graphics.drawImage(menuBackImage.image, x, y, Graphics.LEFT | Graphics.TOP);
		this.canvas.graphics.drawImage(menuBackImage.image, x, y + menuBackImage.image.getHeight(),
				Graphics.LEFT | Graphics.TOP);
		this.canvas.graphics.drawImage(menuBackImage.image, x, y + 2 * menuBackImage.image.getHeight(),
				Graphics.LEFT | Graphics.TOP);

		this.canvas.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));

		this.canvas.graphics.setColor(0xffffff);
		for (int i = 0; i < this.menuLabels.length; i++) {
			this.canvas.graphics.drawString(menuLabels[i], this.canvas.screenWidth / 2, menuY[i] - 3 - 1,
					Graphics.HCENTER | Graphics.TOP);
		}
		// Every label is drawn white, then the selected one is redrawn in black over it as the
		// highlight.
		this.canvas.graphics.setColor(0);
		this.canvas.graphics.drawString(menuLabels[menuSelection], this.canvas.screenWidth / 2,
				menuY[menuSelection] - 3 - 1, Graphics.HCENTER | Graphics.TOP);

		// Restores the default font so later text is not drawn large.
		this.canvas.graphics.setFont(Font.getDefaultFont());
	}

	void drawScore() {
		drawDigits(this.scoreX, this.scoreY, this.board.getTotalPoints());
	}

	// Draws a number clipped vertically to the board area.
	void drawNumber(int centerX, int top, int value) {
		// Coordinates are board-relative. With top -5 and a 20 px digit image: bottom is 15,
		// clipTop is 0, and clipHeight is 5, so the glyphs are read from 5 px down and drawn 15 px
		// tall at the board top.
		int maxY = this.boardSize * this.cellSize;
		int bottom = top + this.digitsImage.getImageHeight();
		int clipTop = maxInt(top, 0);
		int clipHeight = this.digitsImage.getImageHeight() - (bottom - clipTop);
		int clipBottom = minInt(bottom, maxY);
		String text = String.valueOf(value);
		// The digit strip holds ten equal glyph columns, 0 to 9.
		int digitWidth = this.digitsImage.getImageWidth() / 10;
		int x = centerX - digitWidth * text.length() / 2;
		int remaining = text.length();
		while (remaining > 0) {
			// Digits are taken most significant first. For 305, place 100 gives 3 with 5 left,
			// place 10 gives 0, and place 1 gives 5.
			int place = 1;
			for (int p = 0; p < remaining - 1; p++) {
				place *= 10;
			}
			int digit = value / place;
			value -= digit * place;
			this.canvas.drawImageClipped(this.boardX + x, this.boardY + clipTop, digitWidth, clipBottom - clipTop,
					digit * digitWidth, clipHeight, this.digitsImage);
			remaining--;
			x += digitWidth;
		}
	}

	// Draws a gem cell clipped to the board area.
	void drawCell(int x, int y, int gem, int offset) {
		int maxX = this.boardSize * this.cellSize;
		int maxY = this.boardSize * this.cellSize;
		int right = x + this.cellSize;
		int bottom = y + this.cellSize;
		// Cells lying wholly outside the 224 px board square are skipped.
		if (x >= maxX || right <= 0) {
			return;
		}
		if (y >= maxY || bottom <= 0) {
			return;
		}
		int left = maxInt(x, 0);
		int top = maxInt(y, 0);
		// Trims hidden pixels from the source. For example, x = -10 gives right 18, left 0 and
		// sourceX 10 (plus offset*28), so the gem's left 10 px stay hidden.
		int sourceX = this.cellSize - (right - left) + offset * this.cellSize;
		int sourceY = this.cellSize - (bottom - top);
		int clipRight = minInt(right, maxX);
		int clipBottom = minInt(bottom, maxY);
		this.canvas.drawImageClipped(left + this.boardX, top + this.boardY, clipRight - left,
				clipBottom - top, sourceX, sourceY, this.diamondImages[gem]);
	}

	void loadSprites() {
		// Array index equals the gem value returned by gemAt; loading advances the loading bar
		// three times in total.
		this.diamondImages[0] = new SpriteImage("/brisavo/diamond1.png");
		this.diamondImages[1] = new SpriteImage("/brisavo/diamond2.png");
		this.diamondImages[2] = new SpriteImage("/brisavo/diamond3.png");
		this.diamondImages[3] = new SpriteImage("/brisavo/diamond4.png");
		this.diamondImages[4] = new SpriteImage("/brisavo/diamond5.png");
		GameAppBase.loadingCanvas.advanceStep();
		this.diamondImages[5] = new SpriteImage("/brisavo/diamond6.png");
		this.diamondImages[6] = new SpriteImage("/brisavo/diamond7.png");

		this.timeScrollImage = new SpriteImage("/brisavo/timescroll.png");
		this.digitsImage = new SpriteImage("/brisavo/digits.png");
		this.levelUpImage = new SpriteImage("/brisavo/levelup.png");
		GameAppBase.loadingCanvas.advanceStep();

		this.mouseSelectImage = new SpriteImage("/brisavo/MouseSeled.png");
		this.mouseMoveImage = new SpriteImage("/brisavo/MouseMoveto.png");
		this.gameOverImage = new SpriteImage("/brisavo/gameover.png");
		GameAppBase.loadingCanvas.advanceStep();
	}

	void afterKey() {
	}

	void updateBoard() {
		// Draws the cursor after the gems, so it overlays them in normal play.
		this.cursor.draw();
	}

	/**
	 * Phase 1 drawing: each gem is raised by its drop height but never drawn below its resting
	 * row. For row 2 with a drop of 40, py 56 gives y 16, and drawCell clips anything above the
	 * board.
	 */
	void drawGrid() {
		for (int col = 0; col < this.boardSize; col++) {
			for (int row = 0; row < this.boardSize; row++) {
				int px = col * this.cellSize;
				int py = row * this.cellSize;
				drawCell(px, minInt(py - this.board.getDropHeight(col, row), py), this.board.gemAt(col, row), 0);
			}
		}
	}

	void drawGameOverImage() {
		// Centred horizontally and drawn 15 px above the screen's vertical centre.
		this.canvas.drawImageClipped(this.canvas.screenWidth / 2 - this.gameOverImage.getImageWidth() / 2,
				this.canvas.screenHeight / 2 - 15, this.gameOverImage.getImageWidth(),
				this.gameOverImage.getImageHeight(), 0, 0, this.gameOverImage);
	}

	void updateAnimation() {
	}

	/**
	 * Each board phase has its own drawing routine; any phase other than 1 to 7 counts as normal
	 * play.
	 */
	void drawPlay() {
		switch (this.board.getPhase()) {
		case 1:
			drawGrid();
			break;
		case 2:
			drawBoardCells();
			break;
		case 3:
			drawClearing();
			break;
		case 4:
		case 5:
			drawFallingCells();
			break;
		case 6:
			onIdle();
			break;
		case 7:
			drawGameOverImage();
			// canvas.scores is read as ordered with its lowest entry last; beating that entry
			// starts the rank dialog.
			if (this.board.totalPoints > this.canvas.scores[this.canvas.scores.length - 1].score) {
				notifyFinished();
			}
			return;
		default:
			for (int col = 0; col < this.boardSize; col++) {
				for (int row = 0; row < this.boardSize; row++) {
					int gem = this.board.gemAt(col, row);
					int x = this.boardX + col * this.cellSize;
					int y = this.boardY + row * this.cellSize;

					if ((this.selectedCell.x == col) && (this.selectedCell.y == row) && selecting) {
						// The selected gem alternates between sprite columns 0 and 1 each time it
						// is drawn, so it blinks; the cursor cell always uses column 1.
						blinkPhase = (blinkPhase == 0 ? 1 : 0);
						this.canvas.drawImageClipped(x, y, this.cellSize,
								this.diamondImages[gem].getImageHeight(), this.cellSize * blinkPhase, 0, this.diamondImages[gem]);
					} else if (this.cursor.position.x == col && this.cursor.position.y == row) {
						this.canvas.drawImageClipped(x, y, this.cellSize,
								this.diamondImages[gem].getImageHeight(), this.cellSize, 0, this.diamondImages[gem]);
					}
					else {
						this.canvas.drawImageClipped(x, y, this.cellSize,
								this.diamondImages[gem].getImageHeight(), 0, 0, this.diamondImages[gem]);
					}
				}
			}
			if (this.selecting) {
				drawSelection();
			}
			updateBoard();
			break;
		}
	}

	/**
	 * Counts frames of the level-up banner; after 8 frames, drawLevelUp clears justLevelledUp.
	 */
	int clearTimer;

	void drawLevelUp() {
		if (clearTimer < 8) {
			clearTimer++;
			this.canvas.drawImageClipped(this.canvas.screenWidth / 2 - this.levelUpImage.getImageWidth() / 2,
					this.canvas.screenHeight / 2, this.levelUpImage.getImageWidth(),
					this.levelUpImage.getImageHeight(), 0, 0, this.levelUpImage);
		} else {
			clearTimer = 0;
			this.board.justLevelledUp = false;
		}
	}

	Filler callback;

	void setCallback(Filler callback) {
		this.callback = callback;
	}

	void updateTimeBar() {
		this.targetProgress = this.board.getProgress();
		// Eases toward the board's progress by at most 4 px per frame. For example, shown 10 and
		// target 23 step 14, 18, 22, 23; a gap of -2 moves by -2 at once.
		int diff = this.targetProgress - this.shownProgress;
		if (diff != 0) {
			int step = 4;
			int delta;
			if (step > absInt(diff)) {
				delta = diff;
			} else {
				delta = step * (diff / absInt(diff));
			}
			this.shownProgress += delta;
		}
		drawTimeBar(this.shownProgress);
	}

	/**
	 * value is the bar width in pixels, cropped from the left of timescroll.png at (40,26).
	 */
	void drawTimeBar(int value) {
		if (this.board.justLevelledUp) {
			// During the level-up banner the bar is drawn 3 px wider, and only on even clearTimer
			// frames, so it flashes.
			if (clearTimer % 2 == 0) {
				this.canvas.drawImageClipped(this.timerMarginX, this.timerY, value + 3,
						this.timeScrollImage.getImageHeight(), 0, 0, this.timeScrollImage);
			}
		} else {
			this.canvas.drawImageClipped(this.timerMarginX, this.timerY, value,
					this.timeScrollImage.getImageHeight(), 0, 0, this.timeScrollImage);
		}
	}

	/**
	 * Screen-space, unclipped version of drawNumber, with the same most-significant-first digit
	 * loop.
	 */
	void drawDigits(int centerX, int top, int value) {
		String text = String.valueOf(value);
		int digitWidth = this.digitsImage.getImageWidth() / 10;
		int x = centerX - digitWidth * text.length() / 2;
		int remaining = text.length();
		while (remaining > 0) {
			int place = 1;
			for (int p = 0; p < remaining - 1; p++) {
				place *= 10;
			}
			int digit = value / place;
			value -= digit * place;
			this.canvas.drawImageClipped(x, top, digitWidth, this.digitsImage.getImageHeight(), digit * digitWidth, 0,
					this.digitsImage);
			remaining--;
			x += digitWidth;
		}
	}

	void onCellTick() {
	}

	/**
	 * Phases 4 and 5: each gem is drawn at its animated pixel position from cellPositions, stored
	 * row-major (col 3, row 2 uses index 19).
	 */
	void drawFallingCells() {
		int pixelMax = this.boardSize * this.cellSize;
		for (int col = 0; col < this.boardSize; col++) {
			for (int row = 0; row < this.boardSize; row++) {
				Point pos = this.board.cellPositions[row * this.boardSize + col];
				// Positions below the board bottom (y > 224) are skipped; drawCell clips the
				// remaining cells to the board square.
				if (pos.y > pixelMax) {
					continue;
				}
				drawCell(pos.x, pos.y, this.board.gemAt(col, row), 0);
			}
		}
	}

	void drawScorePopups() {
		for (int i = 0; i < this.board.getEffectCount(); i++) {
			ActorSlot slot = this.board.getEffect(i);
			// A popup is drawn while its top stays within 5 cell heights above the board: y + 28
			// >= -140, so y >= -168. Its drawn top is clamped to 0.
			if (slot.position.y + this.cellSize >= -this.cellSize * this.offscreenRows) {
				drawNumber(slot.position.x, maxInt(0, slot.position.y), slot.points);
			}
		}
	}
}
