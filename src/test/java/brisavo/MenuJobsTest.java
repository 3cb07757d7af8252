/*
 * Tests the main menu through the running MIDlet: the start-up loading bar, wrapping selection and
 * taps, the high-score table, the help pages, sound and volume settings, exit, and host pause and
 * resume. The keyed sequences show the entry order: 0 starts the game, 1 shows scores, 2 help, 3
 * settings and 4 exits. Settings keep state in statics, MenuScreen.soundOn and VolumeStore.volume,
 * and the test reloads both from storage to check they persist.
 */
package brisavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class MenuJobsTest extends Play {

	@Test
	public void startShowsTheLoadingBarThenTheMainMenu() throws Exception {
		assertTrue(shown(GameScreen.class) == screen);
		assertTrue(screen.controller == screen.menu);
		assertEquals("1.0.5", screen.version);
		// the loading bar is painted at each of its 13 steps and once more when complete
		assertTrue(startLog.contains("load step 1\n"));
		// Splitting with limit -1 keeps trailing empty strings, so the count of pieces minus one
		// equals the number of matches even when the log ends with one.
		assertEquals(2, startLog.split("load step 13\n", -1).length - 1);
		assertNull(GameAppBase.loadingCanvas);
		tick(1);
	}

	@Test
	public void menuSelectionWrapsAndFollowsTaps() {
		MenuScreen menu = screen.menu;
		key(UP);
		// UP from entry 0 wraps to entry 4, and DOWN from there wraps back to 0.
		assertEquals(4, menu.selectedIndex);
		key(DOWN);
		assertEquals(0, menu.selectedIndex);
		// A tap five pixels into the third row both selects entry 2 and opens it.
		tap(menu.listX + 10, menu.listY + 2 * menu.rowHeight + 5);
		assertEquals(2, menu.selectedIndex);
		assertTrue(menu.showingHelp); // 帮助 opened
	}

	@Test
	public void highScoreTableShowsTheSavedEntries() throws Exception {
		GameAppBase.screenManager.saveEntry(120, "Bob");
		takeFrames();
		key(RIGHT_SOFT);
		assertFalse(screen.menu.inScores);
		// With scores cleared, opening the table must read the saved entries again.
		GameScreen.scores = null;

		key(DOWN, FIRE); // 高分榜
		takeFrames();
		assertTrue(screen.menu.inScores && screen.controller == screen.menu);
		assertEquals("Bob", GameScreen.scores[0].name);
		assertEquals(120, GameScreen.scores[0].score);
		tick(1);
		key(RIGHT_SOFT);
		assertFalse(screen.menu.inScores);
	}

	@Test
	public void helpPagesWrapBothWays() {
		MenuScreen menu = screen.menu;
		key(DOWN, DOWN, FIRE); // 帮助
		assertTrue(menu.showingHelp);
		assertEquals(1, menu.currentPage);
		// Help pages count from 1 to 9: UP from page 1 wraps to 9, DOWN from 9 back to 1, and the
		// left soft key turns one page forward.
		assertEquals(9, menu.pageCount);
		key(UP);
		assertEquals(9, menu.currentPage);
		tick(1);
		key(DOWN);
		assertEquals(1, menu.currentPage);
		key(LEFT_SOFT);
		assertEquals(2, menu.currentPage);
		tick(1);
		key(RIGHT_SOFT);
		assertFalse(menu.showingHelp);
	}

	@Test
	public void settingsChooseSoundAndVolumeAndKeepThem() {
		MenuScreen menu = screen.menu;
		key(DOWN, DOWN, DOWN, FIRE); // 设置
		assertTrue(menu.inSettings);
		// RIGHT moves the sound choice to 1, off, and the left soft key applies it.
		key(RIGHT);
		assertEquals(1, menu.soundChoice);
		key(LEFT_SOFT); // apply 关闭
		assertFalse(menu.inSettings);
		assertFalse(MenuScreen.soundOn);

		key(FIRE);
		key(LEFT);
		assertEquals(0, menu.soundChoice);
		// Cancel drops the pending change, so both the choice and soundOn keep the applied "off".
		key(RIGHT_SOFT); // cancel
		assertFalse(menu.inSettings);
		assertFalse(MenuScreen.soundOn);
		assertEquals(1, menu.soundChoice);

		key(FIRE, LEFT, FIRE); // apply 开启
		assertTrue(MenuScreen.soundOn);
		key(FIRE);
		tick(1); // the volume bars show while sound is on
		// Key -9 raises and -8 lowers the volume in steps of 20 between 0 and 100: six presses
		// either way hit a limit, and three up from 0 reach 60.
		key(-9, -9, -9, -9, -9, -9);
		assertEquals(100, VolumeStore.volume);
		key(-8, -8, -8, -8, -8, -8);
		assertEquals(0, VolumeStore.volume);
		key(-9, -9, -9);
		assertEquals(60, VolumeStore.volume);
		key(RIGHT, LEFT_SOFT, UP, FIRE); // 关闭, then 退出 (the settings frame reset the selection)
		assertNull(GameAppBase.instance);

		MenuScreen.soundOn = true;
		// After loading this setting string, sound must be off.
		menu.loadSetting("skee");
		assertFalse(MenuScreen.soundOn);
		// The static is set to 100 first, so the 60 read back must come from the store.
		VolumeStore.volume = 100;
		VolumeStore.openStore();
		VolumeStore.loadVolume();
		VolumeStore.closeStore();
		assertEquals(60, VolumeStore.volume);
	}

	@Test
	public void exitDestroysTheMidlet() {
		key(UP, FIRE); // 退出
		assertNull(GameAppBase.instance);
		assertNull(GameAppBase.gameCanvas);
	}

	@Test
	public void hostPauseStopsTheFramesAndResumeRestartsThem() throws Exception {
		GameAppBase app = GameAppBase.instance;
		// Pause must drop the frame timer and resume must recreate it with graphics ready and this
		// canvas on screen; stopTimer then hands frames back to the test.
		screen.startTimer(100);
		app.pauseApp();
		assertNull(screen.timer);
		app.startApp();
		assertNotNull(screen.timer);
		assertTrue(screen.graphics != null && GameAppBase.gameCanvas == screen);
		assertTrue(Display.getDisplay(app).getCurrent() == screen);
		screen.stopTimer();
	}
}
