/*
 * One ranking row, a player name with its score, as HighScoreStore persists it.
 */
package brisavo;

/**
 * 得分对象
 * 
 * 
 */
public class ScoreEntry {

	/** 积分排名玩家的姓名 */
	public String name;

	/** 积分排名玩家的得分 */
	public int score;

	/** 根据姓名、积分生成得分对象*/
	public ScoreEntry(String playerName, int playerScore) {
		name = playerName;
		score = playerScore;
	}
}
