package fr.jalravik.cf.models;

import java.util.UUID;

/**
 * Counts and totals of one player. A win adds its bet to the total bet and the total won, a loss
 * to the total bet only.
 */
public class PlayerStats {
    private final UUID playerId;
    private String playerName;
    private int wins;
    private int losses;
    private double totalBet;
    private double totalWon;

    public PlayerStats(UUID playerId, String playerName) {
        this.playerId = playerId;
        this.playerName = playerName;
    }

    public UUID getPlayerId() { return playerId; }
    public String getPlayerName() { return playerName; }
    public void setPlayerName(String playerName) { this.playerName = playerName; }
    public int getWins() { return wins; }
    public int getLosses() { return losses; }
    public double getTotalBet() { return totalBet; }
    public void setTotalBet(double totalBet) { this.totalBet = totalBet; }
    public double getTotalWon() { return totalWon; }
    public void setTotalWon(double totalWon) { this.totalWon = totalWon; }

    /**
     * Wins per loss; with no losses, the number of wins.
     */
    public double getWinRatio() {
        return losses == 0 ? wins : (double) wins / losses;
    }

    /**
     * The bets won less the bets lost.
     */
    public double getProfit() {
        return totalWon - (totalBet - totalWon);
    }

    public void recordWin(double amount, String opponentName) {
        wins++;
        totalBet += amount;
        totalWon += amount;
    }

    public void recordLoss(double amount, String opponentName) {
        losses++;
        totalBet += amount;
    }
}
