/*
 * MIDlet entry point that shows a loading canvas on first start, builds the game screen and screen
 * manager, then hands the display to the game screen. The static fields share these objects with
 * the rest of the program. Pause and resume forward to the game screen's stop and start hooks.
 * Exit saves the volume before releasing the select sound.
 */
package brisavo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameAppBase
    extends
    MIDlet {

  public static GameScreen gameCanvas = null;
  public static LoadingCanvas loadingCanvas = null;
  public static GameAppBase instance = null;
  public static ScreenManager screenManager = null;

  public GameAppBase() {

    instance = this;
    loadingCanvas = new LoadingCanvas();
  }

  protected void pauseApp() {
    if (gameCanvas != null)
      gameCanvas.onStop();
  }

  /**
   * Entries must be loaded before the scores are handed to the game screen. serviceRepaints forces
   * the completed loading frame to paint before the display switches.
   */
  public void initGame() {
    gameCanvas = new GameScreen(this);
    screenManager = new ScreenManager(gameCanvas);
    screenManager.loadEntries();

    gameCanvas.scores = screenManager.getEntries();
    loadingCanvas.complete = true;
    loadingCanvas.repaint();
    loadingCanvas.serviceRepaints();

    screenManager.switchScreen(0, true);

    Display.getDisplay(this).setCurrent(gameCanvas);

    gameCanvas.onStart();
    // Dropped once the game screen is current, so only the first start ever shows it.
    loadingCanvas = null;
    System.gc();
  }

  protected void startApp() throws MIDletStateChangeException {
    Displayable currentScreen = Display.getDisplay(this).getCurrent();
    if (currentScreen == null) {
      Display.getDisplay(this).setCurrent(loadingCanvas);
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
