package brisavo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameAppBase
    extends
    MIDlet {

  public static GameScreen gameCanvas = null;
  public static LoadingCanvas mainView = null;
  public static GameAppBase instance = null;
  public static ScreenManager engine = null;

  public GameAppBase() {

    instance = this;
    mainView = new LoadingCanvas();
  }

  protected void pauseApp() {
    if (gameCanvas != null)
      gameCanvas.onStop();
  }

  public void initGame() {
    gameCanvas = new GameScreen(this);
    engine = new ScreenManager(gameCanvas);
    engine.loadEntries();

    gameCanvas.scores = engine.getEntries();
    mainView.complete = true;
    mainView.repaint();
    mainView.serviceRepaints();

    engine.switchScreen(0, true);

    Display.getDisplay(this).setCurrent(gameCanvas);

    gameCanvas.onStart();
    mainView = null;
    System.gc();
  }

  protected void startApp() throws MIDletStateChangeException {
    Displayable currentScreen = Display.getDisplay(this).getCurrent();
    if (currentScreen == null) {
      Display.getDisplay(this).setCurrent(mainView);
      this.initGame();
    }
    else {
      if (gameCanvas != null)
        gameCanvas.onStart();
      Display.getDisplay(this).setCurrent(currentScreen);
    }
  }

  public void destroyApp(boolean unconditional) {
    VolumeStore.openStore();
    VolumeStore.saveVolume(VolumeStore.volume);
    VolumeStore.closeStore();
    try {
      gameCanvas.selectSound.close();
      gameCanvas.selectSound.release();

    } catch (Exception e) {

    }
    gameCanvas = null;
  }

  public static void shutdown() {
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
    System.gc();
  }

}// class
