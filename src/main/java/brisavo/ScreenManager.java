/*
 * Links the high-score store to the display. switchScreen either shows the upload prompt with its
 * commands, or hands the stored table to the game screen's ranking dialog and resumes the frame
 * loop.
 */
package brisavo;

import javax.microedition.lcdui.Display;

/**
 * 根据状态在高分界面与上传提示界面之间切换.
 * 
 * 
 */
public class ScreenManager extends HighScoreStore {

	static GameScreen gameScreen = null;
	static UploadPromptCanvas promptScreen = null;

	public ScreenManager(GameScreen gameView) {
		super(GameAppBase.instance);
		gameScreen = gameView;
		promptScreen = new UploadPromptCanvas(this);

	}

	public void switchScreen(int state, boolean switchFrom) {
		switch (state) {
		case STATE_PRIMARY:
			promptScreen.promptMode = 1;
			if (!switchFrom) {

				if (promptScreen.promptMode == 2) {
					promptScreen.removeCommands();
					promptScreen.addCommand(promptScreen.okCommand);
				} else if (promptScreen.promptMode == 1) {
					promptScreen.removeCommands();
					promptScreen.addCommand(promptScreen.okCommand);
					promptScreen.addCommand(promptScreen.cancelCommand);
				}

				Display.getDisplay(midlet).setCurrent(promptScreen);
			}

			break;

		case STATE_SECONDARY:
			if (switchFrom) {
				gameScreen.scores = getEntries();
				gameScreen.rankDialog.openRanking();
				Display.getDisplay(midlet).setCurrent(gameScreen);
				// After the ranking is shown, one tick draws a frame immediately, and the timer
				// then restarts at 100 ms.
				gameScreen.onTimerTick();
				gameScreen.stopTimer();
				gameScreen.startTimer(100);
			} else {
				// Commands are removed before being added so that repeated calls do not stack
				// them; mode 1 gets OK and Cancel, and mode 2 gets OK only.
				if (promptScreen.promptMode == 2) {
					promptScreen.removeCommands();
					promptScreen.addCommand(promptScreen.okCommand);
				} else if (promptScreen.promptMode == 1) {
					promptScreen.removeCommands();
					promptScreen.addCommand(promptScreen.okCommand);
					promptScreen.addCommand(promptScreen.cancelCommand);
				}
				Display.getDisplay(midlet).setCurrent(promptScreen);
			}
			break;

		}
	}
}
