/*
 * Plays the real MIDlet end to end through Play's helpers, sending keys, taps and onTimerTick
 * frames to the GameScreen and reading state back from the board, the game scene, the menu and the
 * static score table. It covers swaps that score or swap back, the clock and level rise, the hint
 * key, the pause menu, the name prompt after game over with its stored ranking, cursor wrap and
 * rectangle collision. Every test that plays calls startGame first, and settle after each swap so
 * that the next move starts from phase 0. Game-over tests chain games, going back with the right
 * soft key before each new startGame.
 */
package brisavo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameJobsTest extends Play {

	@Test
	public void playSwapsClearRunsAndSwapBackOtherwise() {
		startGame();
		assertFalse(hasRun(board()));
		// getPosition returns the live Point, so later key presses show in cursor without another
		// call.
		Point cursor = game().cursor.getPosition();
		assertEquals(4, cursor.x);
		// The cursor starts at 4, 4, and one RIGHT and one DOWN take it to 5, 5.
		key(RIGHT, DOWN);
		assertEquals(5, cursor.x);
		assertEquals(5, cursor.y);

		int before = board().getTotalPoints();
		swapByKeys(findSwap(board(), true));
		settle();
		assertTrue(board().getTotalPoints() > before);
		assertFalse(hasRun(board()));

		before = board().getTotalPoints();
		int[] s = findSwap(board(), true);
		// Taps hit cell centres: for column 3, cellCenterX gives 7 + 3 * 28 + 14 = 105.
		tap(cellCenterX(s[0]), cellCenterY(s[1]));
		tap(cellCenterX(s[2]), cellCenterY(s[3]));
		settle();
		assertTrue(board().getTotalPoints() > before);
		assertFalse(hasRun(board()));

		before = board().getTotalPoints();
		// The grid is copied before a swap that makes no run, and after settling it must equal the
		// copy with the score unchanged, so the gems went back.
		int[] grid = board().gemGrid.clone();
		swapByKeys(findSwap(board(), false));
		assertEquals(2, board().getPhase());
		settle();
		assertArrayEquals(grid, board().gemGrid);
		assertEquals(before, board().getTotalPoints());
	}

	@Test
	public void timeFallsMatchesAddTimeLevelsRiseAndTimeOutEndsTheGame() {
		startGame();
		int time = board().timeValue;
		tick(10);
		// Ten level 1 frames at 2 each cost 20.
		assertEquals(time - 10 * 2, board().timeValue);

		while (board().getTotalPoints() < 300) {
			time = board().timeValue;
			swapByKeys(findSwap(board(), true));
			// Frames only while phase 2 lasts, at most 20, so the time gain from the match is in
			// place before it is checked.
			for (int i = 0; i < 20 && board().getPhase() == 2; i++)
				tick(1);
			assertTrue("a match adds time", board().timeValue > time);
			settle();
		}
		// Reaching 300 points must have raised the level from 1 to 2.
		assertEquals(2, board().getLevel());
		assertTrue(board().justLevelledUp);

		// Up to 5000 frames for the clock to run out into phase 7.
		for (int i = 0; i < 5000 && board().getPhase() != 7; i++)
			tick(1);
		assertEquals(7, board().getPhase());
		assertTrue(board().isGameOver());
	}

	@Test
	public void hintCostsTimeAndShowsAMatchingSwap() {
		startGame();
		int time = board().timeValue;
		key(RIGHT_SOFT);
		// A hint costs (level + 1) * 50, which is 100 at level 1.
		assertEquals(time - (board().getLevel() + 1) * 50, board().timeValue);
		// After six frames the cursor must sit on a cell that has a scoring swap.
		tick(6);
		Point cursor = game().cursor.getPosition();
		assertTrue(hasMatchingSwap(board(), cursor.x, cursor.y));
	}

	@Test
	public void pauseMenuStopsTimeContinuesOpensSettingsAndLeaves() {
		startGame();
		key(LEFT_SOFT);
		assertTrue(GameScene.menuOpen);
		int time = board().timeValue;
		// Five frames with the menu open must not change the time.
		tick(5);
		assertEquals(time, board().timeValue);
		key(LEFT_SOFT); // 继续游戏
		assertFalse(GameScene.menuOpen);
		tick(5);
		assertTrue(board().timeValue < time);

		// Opens the pause menu and picks its third entry, game settings, which hands control to
		// the main menu screen in settings mode.
		key(LEFT_SOFT, DOWN, DOWN, FIRE); // 游戏设置
		assertTrue(screen.controller == screen.menu);
		assertTrue(screen.menu.inSettings);
		// The right soft key leaves settings straight back into the game, in state 1.
		key(RIGHT_SOFT);
		assertTrue(screen.controller == game());
		assertEquals(1, game().state);
		tick(1);

		// This key sequence returns to the main menu, and after one frame settings mode is off.
		key(DOWN, LEFT_SOFT); // 返回主菜单
		assertTrue(screen.controller == screen.menu);
		tick(1);
		assertFalse(screen.menu.inSettings);
	}

	/** Scores a match, then lets the time run out. */
	void scoreAndRunOutOfTime() {
		// One match first, so the total is above zero, then up to 5000 frames until control leaves
		// the game scene.
		startGame();
		swapByKeys(findSwap(board(), true));
		settle();
		for (int i = 0; i < 5000 && screen.controller == game(); i++)
			tick(1);
	}

	/**
	 * Answers yes to the prompt, waits for the name Form and fills its first item, then fires the
	 * form's first command through MicroEmulator's display access as a press would. takeFrames
	 * then waits for the game screen and stops its timer again.
	 */
	void enterName(String name) throws Exception {
		key(LEFT_SOFT); // 是
		Form form = (Form) shown(Form.class);
		((TextField) form.get(0)).setString(name);
		// getCommands is not public, hence the reflective call with setAccessible.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Command ok = (Command) ((Vector) commands.invoke(form)).elementAt(0);
		MIDletBridge.getMIDletAccess(GameAppBase.instance).getDisplayAccess().commandAction(ok, form);
		takeFrames();
	}

	@Test
	public void gameOverAboveTheFifthPromptsForANameAndRanksIt() throws Exception {
		scoreAndRunOutOfTime();
		assertTrue(screen.controller == screen.rankDialog);
		int first = board().getTotalPoints();
		enterName("Ann");
		assertTrue(shown(GameScreen.class) == screen);
		assertTrue(screen.controller == screen.menu && screen.menu.inScores);
		// The first score entered goes to the top of the table.
		assertEquals("Ann", GameScreen.scores[0].name);
		assertEquals(first, GameScreen.scores[0].score);

		key(RIGHT_SOFT);
		scoreAndRunOutOfTime();
		int second = board().getTotalPoints();
		// An empty name is accepted and stored as "".
		enterName("");
		GameAppBase.screenManager.loadEntries();
		ScoreEntry[] stored = GameAppBase.screenManager.getEntries();
		// The second game ranks first only with more points; on a tie, for example 120 and 120, it
		// goes to index 1, below the earlier entry.
		int at = second > first ? 0 : 1;
		assertEquals("", stored[at].name);
		assertEquals(second, stored[at].score);
		assertEquals("Ann", stored[1 - at].name);
		// Only two games were saved, so the third row still holds score 0.
		assertEquals(0, stored[2].score);

		key(RIGHT_SOFT);
		scoreAndRunOutOfTime();
		// Answering no returns to the menu without opening the score table.
		key(RIGHT_SOFT); // 否
		assertTrue(screen.controller == screen.menu);
		assertFalse(screen.menu.inScores);
	}

	@Test
	public void cursorWrapsAtTheBoardEdges() {
		startGame();
		Point cursor = game().cursor.getPosition();
		moveTo(0, 0);
		key(LEFT, UP);
		// The frame is needed because the cursor wraps only on a frame, so LEFT and UP from 0, 0
		// end at 7, 7.
		tick(1);
		assertEquals(7, cursor.x);
		assertEquals(7, cursor.y);
		key(RIGHT, DOWN);
		tick(1);
		assertEquals(0, cursor.x);
		assertEquals(0, cursor.y);
	}

	@Test
	public void rectanglesCollideWhenOneHoldsOrCrossesTheOther() {
		// Both orders of a rectangle inside another collide, two crossing bars collide with no
		// corner of one inside the other, and two separate rectangles do not.
		assertTrue(screen.collides(new Rect(0, 0, 100, 100), new Rect(10, 10, 20, 20)));
		assertTrue(screen.collides(new Rect(10, 10, 20, 20), new Rect(0, 0, 100, 100)));
		assertTrue(screen.collides(new Rect(0, 40, 100, 20), new Rect(40, 0, 20, 100)));
		assertFalse(screen.collides(new Rect(0, 0, 10, 10), new Rect(20, 0, 10, 10)));
	}
}
