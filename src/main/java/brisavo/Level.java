/*
 * Plain holder for a grid width, height and its score entries.
 */
package brisavo;

public class Level {
  public Level() {
  }

  public ScoreEntry units[];
  public int width, height;
}
