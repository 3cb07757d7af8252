/*
 * Keeps a five-entry high-score table, ordered from the highest score down, and stores it as one
 * record in a MIDP RecordStore named by the gameid app property. loadEntries must run before
 * saveEntry. saveEntry ranks a new score, rewrites the record and asks the subclass, through
 * switchScreen, to show the ranking.
 */
package brisavo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class HighScoreStore {

    public final static int STATE_PRIMARY = 1;
    public final static int STATE_SECONDARY = 2;

    public MIDlet midlet;

    private ScoreEntry[] entries = null;
    public final static int MODE_DEFAULT = 1;
    public final static int MODE_NONE = 0;

    protected HighScoreStore(MIDlet midlet) {
        this.midlet = midlet;
    }

    public ScoreEntry[] getEntries() {
        return entries;
    }

    /**
     * All arguments are ignored, and the ranking screen is always requested.
     */
    public void onActionKey(int flags, int duration, int atDowntime, int currentState) {
        switchScreen(STATE_SECONDARY, true);
    }

    /**
     * Only score is used; name entry is handed to a new NameInputScreen together with this store.
     */
    public void startAction(int score, int title, int leftIndent, int indentStep, int maxSubItems) {
        new NameInputScreen(this, score);
    }

    public abstract void switchScreen(int state, boolean switchFrom);

    public void saveEntry(int points, String name) {
        ScoreEntry newEntry = new ScoreEntry(name, points);
        // The new entry goes before the first lower score, the rest move down and the last is
        // dropped; for example, 50,40,30,20,10 with 35 gives 50,40,35,30,20. A tie goes below the
        // existing entry, and a score above no entry is left out.
        for (int i = 0; i < entries.length; i++) {
            if (newEntry.score > entries[i].score) {
                for (int j = entries.length - 1; j > i; j--)
                    entries[j] = entries[j - 1];
                entries[i] = newEntry;
                break;
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // Each entry is written as a UTF name followed by an int score, which is the order
            // loadEntries reads back.
            for (int i = 0; i < entries.length; i++) {
                dos.writeUTF(entries[i].name);
                dos.writeInt(entries[i].score);
            }
            dos.close();
            bos.close();
        } catch (IOException iError) {
        }
        byte data[] = bos.toByteArray();
        String gameId = midlet.getAppProperty("gameid");

        try {
            RecordStore rs = RecordStore.openRecordStore(gameId, true);
            // The table always lives in record 1, which is overwritten when present and added when
            // the store is empty.
            if (rs.getNumRecords() != 0)
                rs.setRecord(1, data, 0, data.length);
            else
                rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
        }
        switchScreen(STATE_SECONDARY, true);
    }

    public void loadEntries() {
        if (entries == null) {
            // Until stored data is read, the table is five blank entries scoring 0.
            entries = new ScoreEntry[5];
            for (int i = 0; i < entries.length; i++)
                entries[i] = new ScoreEntry("", 0);
        }

        byte[] record = null;

        String gameId = midlet.getAppProperty("gameid");

        try {
            // The store is opened without create, so a missing store throws, gets logged and
            // leaves the current table in place.
            RecordStore rs = RecordStore.openRecordStore(gameId, false);

            record = rs.getRecord(1);
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println(e.toString());
        }

        if (record == null) {
            return;
        }
        entries = new ScoreEntry[5];
        ByteArrayInputStream bis = new ByteArrayInputStream(record);
        DataInputStream dis = new DataInputStream(bis);

        try {
            for (int i = 0; i < entries.length; i++) {
                entries[i] = new ScoreEntry(dis.readUTF(), dis.readInt());
            }
            bis.close();
            dis.close();
        } catch (IOException iError) {
        }
    }
}
