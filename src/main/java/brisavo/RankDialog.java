/*
 * Modal prompt drawn over the game-over scene that becomes the screen's input controller while
 * active. begin takes control, and update paints the prompt and soft buttons each frame. A soft
 * key release clears active and either returns to the menu or starts an action with the board's
 * total points. Taps on the top corner buttons are routed as those soft keys.
 */
package brisavo;

import javax.microedition.lcdui.Graphics;

public class RankDialog
    extends
    GameListener {

  private GameScreen screen;

  int timer;
  boolean active = false;
  Point cursor;
  int lineHeight;
  String separator;
  char[] buffer;
  GameScene gameScene;
  GameBoard board;

  MenuScreen menu;
  public SpriteImage subScreen;

  /**
   * Re-attaching the same screen returns early, so cursor and buffer are only rebuilt when the
   * screen changes.
   */
  public void attach(GameScreen screen) {
    if (this.screen == screen)
      return;
    this.screen = screen;

    cursor = new Point(0, 0);
    cursor.x = 0;
    cursor.y = this.screen.screenHeight - 45;

    separator = " ";
    buffer = new char[1];

    lineHeight = 10;
  }

  /**
   * Ignored while already active, so a repeated call keeps the first scene and board.
   */
  public void begin(GameScene gameScene) {
    if (this.active)
      return;
    this.gameScene = gameScene;
    this.board = gameScene.board;
    timer = 9;
    active = true;
    this.screen.controller = this;
  }

  public void onShow() {
    subScreen = null;
  }

  public void onPointerPressed(int x, int y) {
    if (screen.isInTopLeftButton(x, y)) {
      this.onKeyReleased(Console.KEY_LEFT_SOFT);
      return;
    }
    if (screen.isInTopRightButton(x, y)) {
      this.onKeyReleased(Console.KEY_RIGHT_SOFT);
      return;
    }
  }

  public void onKeyPressed(int key) {
    if (!active)
      return;
  }

  public void onKeyReleased(int key) {
    if (!active)
      return;

    switch (key) {
      case Console.KEY_RIGHT_SOFT:
        active = false;
        gameScene.returnToMenu();
        break;
      case Console.KEY_LEFT_SOFT:
        GameAppBase.screenManager.promptScreen.promptMode = 1;
        GameAppBase.screenManager
            .startAction(board.totalPoints, 1, 0, 1, 5);
        active = false;
        break;
      default:
        break;
    }
  }

  public void update() {
    if (!active)
      return;
    screen.gameScene.drawGameOver();

    screen.graphics.setColor(199, 189, 186);
    // The outer strip is 55 pixels tall and inset 2; the inner one is inset 4 and 53 tall, leaving
    // a 2-pixel border on the left, right and top.
    screen.graphics.fillRect(2, 0 + screen.screenHeight - 55, screen.screenWidth - 4, 55);

    screen.graphics.setColor(128, 128, 128);
    screen.graphics.fillRect(4, 0 + screen.screenHeight - 53, screen.screenWidth - 8, 53);

    screen.graphics.setColor(255, 255, 255);
    screen.graphics.drawString("\u662F\u5426\u5237\u65B0\u6392\u884C\u699C?", 10, 0
        + screen.screenHeight - 43, Graphics.LEFT | Graphics.TOP);

    screen.drawButtons(false, 1);
    screen.drawButtons(true, 0);

  }

  public void openRanking() {
    menu = screen.menu;
    screen.controller = menu;
    menu.inScores = true;
  }

}
