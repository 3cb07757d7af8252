/*
 * Text prompt shown after a failed score upload, and promptMode drives it. In mode 1 it asks
 * whether to upload again, offering OK and Cancel; in mode 2 it returns to the menu. Each return
 * to the menu takes the same steps on the owner's game screen: the menu becomes the controller,
 * the scores view is cleared, the game screen is shown, one tick draws, and the timer restarts.
 */
package brisavo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

class UploadPromptCanvas extends Canvas implements CommandListener {

	public int promptMode = 0;
	public static ScreenManager owner = null;

	public Command okCommand = new Command("确定", Command.OK, 1);
	public Command cancelCommand = new Command("取消", Command.CANCEL, 1);

	public UploadPromptCanvas(ScreenManager theOwner) {
		setCommandListener(this);
		owner = theOwner;
	}

	public void removeCommands() {
		removeCommand(okCommand);
		removeCommand(cancelCommand);
	}

	public void commandAction(Command c, Displayable d) {
		switch (promptMode) {
		case 1:
			if (c == okCommand) {
				// A retry starts score entry with the board's current total points.
				GameAppBase.screenManager.startAction(owner.gameScreen.gameScene.board.totalPoints, 1, 0, 1, 5);
			} else if (c == cancelCommand) {
				owner.gameScreen.controller = owner.gameScreen.menu;
				owner.gameScreen.menu.inScores = false;
				Display.getDisplay(owner.midlet).setCurrent(owner.gameScreen);
				owner.gameScreen.onTimerTick();
				owner.gameScreen.stopTimer();
				owner.gameScreen.startTimer(100);
			}
			break;
		case 2:
			if (c == okCommand) {
				owner.gameScreen.controller = owner.gameScreen.menu;
				owner.gameScreen.menu.inScores = false;
				Display.getDisplay(owner.midlet).setCurrent(owner.gameScreen);
				owner.gameScreen.onTimerTick();
				owner.gameScreen.stopTimer();
				owner.gameScreen.startTimer(100);
			}
			break;
		}
	}

	public void paint(Graphics g) {
		// Draws the two message lines centred horizontally, with the first one 30 pixels above the
		// middle.
		g.setFont(Console.smallFont);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());

		g.setColor(255, 255, 255);
		switch (promptMode) {
		case 1:
			g.drawString("网络连接出错，积分上传失败。", (getWidth() >> 1), (getHeight() >> 1) - 30, Graphics.TOP | Graphics.HCENTER);
			g.drawString("您要重新上传积分吗？", (getWidth() >> 1), (getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);

			break;
		case 2:
			// Mode 2 shows no text, because painting hands the display straight back to the menu.
			owner.gameScreen.controller = owner.gameScreen.menu;
			owner.gameScreen.menu.inScores = false;
			Display.getDisplay(owner.midlet).setCurrent(owner.gameScreen);
			owner.gameScreen.onTimerTick();
			owner.gameScreen.stopTimer();
			owner.gameScreen.startTimer(100);
			break;
		}
	}

	public void keyPressed(int keyCode) {

	}
}
