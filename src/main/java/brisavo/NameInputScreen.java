/*
 * Asks for a player name after a score, showing a form with one text field of up to seven
 * characters and a single OK command on the display of the score store's MIDlet. When OK is
 * chosen, the typed name and the stored score are handed to HighScoreStore.saveEntry.
 */
package brisavo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class NameInputScreen implements CommandListener {
    private Command okCommand = null;
    private TextField nameField = null;
    private int score = 0;
    private HighScoreStore callback = null;

    /**
     * Building the screen also shows it at once, replacing whatever the display showed before.
     */
    public NameInputScreen(HighScoreStore scoreStore, int score) {
        this.score = score;
        this.callback = scoreStore;
        Form form = new Form("");
        this.nameField = new TextField("请输入姓名:", "", 7, TextField.ANY);
        this.okCommand = new Command("确定", Command.SCREEN, 0);
        form.append(this.nameField);
        form.addCommand(this.okCommand);
        form.setCommandListener(this);
        Display.getDisplay(scoreStore.midlet).setCurrent(form);
    }

    /**
     * Commands other than OK are ignored; OK passes a null text as an empty name.
     */
    public void commandAction(Command c, Displayable d) {
        if (c.equals(this.okCommand)) {
            String entered = this.nameField.getString();
            if (entered == null) {
                entered = "";
            }
            this.callback.saveEntry(this.score, entered);
        }
    }
}
