package brisavo;

import javax.microedition.lcdui.Display;

/**
 * 根据状态在高分界面与上传提示界面之间切换.
 * 
 * 
 */
public class ScreenManager extends HighScoreStore {

	static GameScreen gameScreen = null;
	static UploadPromptCanvas menuScreen = null;

	public ScreenManager(GameScreen gameView) {
		super(GameAppBase.instance);
		gameScreen = gameView;
		menuScreen = new UploadPromptCanvas(this);

	}

	public void switchScreen(int state, boolean switchFrom) {
		switch (state) {
		case STATE_PRIMARY:
			menuScreen.promptMode = 1;
			if (!switchFrom) {

				if (menuScreen.promptMode == 2) {
					menuScreen.removeCommands();
					menuScreen.addCommand(menuScreen.okCommand);
				} else if (menuScreen.promptMode == 1) {
					menuScreen.removeCommands();
					menuScreen.addCommand(menuScreen.okCommand);
					menuScreen.addCommand(menuScreen.cancelCommand);
				}

				Display.getDisplay(midlet).setCurrent(menuScreen);
			}

			break;

		case STATE_SECONDARY:
			if (switchFrom) {
				gameScreen.scores = getEntries();
				gameScreen.menuBoard.openRanking();
				Display.getDisplay(midlet).setCurrent(gameScreen);
				gameScreen.onTimerTick();
				gameScreen.stopTimer();
				gameScreen.startTimer(100);
			} else {
				if (menuScreen.promptMode == 2) {
					menuScreen.removeCommands();
					menuScreen.addCommand(menuScreen.okCommand);
				} else if (menuScreen.promptMode == 1) {
					menuScreen.removeCommands();
					menuScreen.addCommand(menuScreen.okCommand);
					menuScreen.addCommand(menuScreen.cancelCommand);
				}
				Display.getDisplay(midlet).setCurrent(menuScreen);
			}
			break;

		}
	}
}
