/*
 * Checks the high-score store held by GameAppBase.screenManager: five saves fill the table, then
 * later saves must slot in by score and drop the lowest, or be refused. assertTable joins each
 * name with its score so a whole table compares as one string.
 */
package brisavo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoreStoreTest extends Play {

	static void assertTable(String expected, ScoreEntry[] entries) {
		StringBuffer table = new StringBuffer();
		for (int i = 0; i < entries.length; i++)
			table.append(entries[i].name).append(entries[i].score).append(' ');
		assertEquals(expected, table.toString().trim());
	}

	@Test
	public void saveEntryKeepsTheTopFiveInOrder() throws Exception {
		HighScoreStore store = GameAppBase.screenManager;
		store.saveEntry(50, "a");
		store.saveEntry(40, "b");
		store.saveEntry(30, "c");
		store.saveEntry(20, "d");
		store.saveEntry(10, "e");
		store.saveEntry(35, "m"); // shifts c and d down, drops e
		assertTable("a50 b40 m35 c30 d20", store.getEntries());
		store.saveEntry(5, "low"); // below all
		// A score equal to the fifth does not displace it, and loadEntries shows the stored table
		// is unchanged.
		store.saveEntry(20, "tie"); // not above the fifth
		store.loadEntries();
		assertTable("a50 b40 m35 c30 d20", store.getEntries());
		takeFrames();
	}
}
