/*
 * Tests GameBoard directly, without the emulator: each test builds a board with initGame, sets
 * gems, masks and fields by hand, then checks scoring, gem drops, hint search, the time drain and
 * the refill when no move is left. The stripes helper gives a board with no run and no scoring
 * swap, and single cells are changed from there. Play's static helpers hasRun, findSwap and
 * hasMatchingSwap act as a brute-force check on what the board reports. GameScene.menuPending is
 * static, so the test that sets it clears it again.
 */
package brisavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameBoardTest {

	/**
	 * Tests expect this board to hold no run and timeValue 3600.
	 */
	static GameBoard newBoard() {
		GameBoard b = new GameBoard();
		b.initGame();
		return b;
	}

	/** Diagonal stripes of three gems: no run and no swap that makes one. */
	static GameBoard stripes() {
		// With (x + y) % 3, row 0 reads 0 1 2 0 1 2 0 1 and row 1 reads 1 2 0 1 2 0 1 2.
		GameBoard b = newBoard();
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++)
				b.setGem(x, y, (x + y) % 3);
		return b;
	}

	@Test
	public void aNewBoardHoldsNoRun() {
		// Fifty fresh boards, so a run that only some fills produce is more likely to show up.
		for (int i = 0; i < 50; i++)
			assertFalse(Play.hasRun(newBoard()));
	}

	@Test
	public void scoreGrowsWithRunLengthChainAndLevel() {
		GameBoard b = newBoard();
		assertEquals(3600, b.timeValue);
		// The expected values grow as a base of 10 for three gems plus 10 per extra gem, times the
		// chain step 1, 2, 3, and time grows as 80 plus 80 per extra gem times the same step.
		assertEquals(10, b.scoreMatch(3));
		assertEquals(3600 + 80, b.timeValue);
		assertEquals((10 + 10) * 2, b.scoreMatch(4)); // second of a chain
		assertEquals(3680 + (80 + 80) * 2, b.timeValue);
		assertEquals((10 + 20) * 3, b.scoreMatch(5));
		// By that pattern the third step would add 720 and reach 4720, so 4200 is the ceiling.
		assertEquals(4200, b.timeValue); // the time is capped
		assertEquals(10 + 40 + 90, b.getTotalPoints());

		// With chainCount back at 0 the next match counts as a first step again, and at level 3 a
		// three-gem run must score 20 rather than 10.
		b.level = 3;
		b.chainCount = 0;
		assertEquals(10 + 10 * 2 / 2, b.scoreMatch(3));
	}

	@Test
	public void dropGemsKeepsTheSurvivorsInOrderAndRefillsTheTop() {
		GameBoard b = stripes();
		for (int y = 3; y <= 5; y++)
			b.matchMask[y * 8 + 2] = 1;
		int[] column = new int[8];
		for (int y = 0; y < 8; y++)
			column[y] = b.gemAt(2, y);
		b.dropGems();
		// Gems below the cleared cells keep their rows.
		assertEquals(column[7], b.gemAt(2, 7));
		assertEquals(column[6], b.gemAt(2, 6));
		// The three gems above the gap fall by three rows, so row 0 lands on row 3.
		for (int y = 0; y < 3; y++)
			assertEquals(column[y], b.gemAt(2, y + 3));
		// The refilled top cells are only checked to lie in 0 to 6.
		for (int y = 0; y < 3; y++)
			assertTrue(b.gemAt(2, y) >= 0 && b.gemAt(2, y) < 7);
		// Column 1 must be unchanged, so the mask affected column 2 alone.
		for (int y = 0; y < 8; y++)
			assertEquals((1 + y) % 3, b.gemAt(1, y));
		assertFalse(Play.hasRun(b));
	}

	@Test
	public void findHintFindsASwapExactlyWhenOneExists() {
		GameBoard b = stripes();
		// findHint writes the hinted cell into the Point it is given, and the stripes board must
		// yield nothing.
		assertFalse(b.findHint(new Point(0, 0)));
		b.setGem(2, 0, 0); // row 0 reads 0 1 0 0: swapping the first two makes a run
		Point hint = new Point(0, 0);
		assertTrue(b.findHint(hint));
		assertTrue(Play.hasMatchingSwap(b, hint.x, hint.y));

		// On random boards findHint must agree with the brute-force findSwap.
		for (int i = 0; i < 50; i++) {
			b = newBoard();
			hint = new Point(0, 0);
			boolean found = b.findHint(hint);
			assertEquals(Play.findSwap(b, true) != null, found);
			assertTrue(!found || Play.hasMatchingSwap(b, hint.x, hint.y));
		}
	}

	@Test
	public void timeDrainsFasterEachLevelStandsStillPausedAndEndsTheGame() {
		GameBoard b = newBoard();
		// drain[level] is the expected loss from one applyTimePenalty at that level, 2 at level 1
		// rising to 10 at level 6; index 0 is not read.
		int[] drain = { 0, 2, 4, 6, 8, 9, 10 };
		for (int level = 1; level <= 6; level++) {
			b.level = level;
			b.timeValue = 1000;
			b.applyTimePenalty();
			assertEquals(1000 - drain[level], b.timeValue);
		}
		b.phase = 0;
		GameScene.menuPending = true;
		b.update();
		// The loop ended at level 6 with time 990, and with menuPending set, update must leave it
		// there.
		assertEquals(1000 - 10, b.timeValue);
		// menuPending is static, so it is cleared before the next update and before later tests
		// run.
		GameScene.menuPending = false;
		// Five is below the level 6 drain of 10, so one update runs the time out.
		b.timeValue = 5;
		b.update();
		assertTrue(b.isGameOver());
		assertEquals(4, b.getPhase());
	}

	@Test
	public void noMoveLeftMakesTheBoardFallAndStartOver() {
		GameBoard b = stripes();
		for (int i = 0; i < 64; i++)
			b.dropHeights[i] = 0;
		// One update on a board with no scoring swap sets noMovesLeft and phase 4, yet isGameOver
		// stays false afterwards.
		b.update();
		assertEquals(4, b.getPhase());
		assertTrue(b.noMovesLeft);
		// Up to 500 frames for the board to fall and refill, and the new board must have no run
		// but at least one hint.
		for (int i = 0; i < 500 && b.getPhase() != 0; i++)
			b.update();
		assertEquals(0, b.getPhase());
		assertFalse(b.noMovesLeft);
		assertFalse(b.isGameOver());
		assertFalse(Play.hasRun(b));
		assertTrue(b.findHint(new Point(0, 0)));
	}
}
