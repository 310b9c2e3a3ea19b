/*
 * Holds two plain data types with public fields and no logic. GameData names players by string and
 * stamps its creation time. PlayerGameData keeps per-player counters that start at zero, and other
 * code updates them by assigning fields directly.
 */
package fr.jalravik.cf.utils;

public class CoinFlipData {
    public static class GameData {
        public String gameId;
        public String creatorName;
        /**
         * Not set by the constructor, so it stays null until assigned.
         */
        public String opponentName;
        public double bet;
        public long createdAt;
        /**
         * Stays 0 until assigned, unlike createdAt, which the constructor sets.
         */
        public long startedAt;
        public boolean creatorWon;

        public GameData(String gameId, String creatorName, double bet) {
            this.gameId = gameId;
            this.creatorName = creatorName;
            this.bet = bet;
            this.createdAt = System.currentTimeMillis();
        }
    }

    public static class PlayerGameData {
        public String playerId;
        public int totalGames;
        public int wins;
        public int losses;
        /**
         * Summed as a double across games.
         */
        public double totalBet;

        public PlayerGameData(String playerId) {
            this.playerId = playerId;
            this.totalGames = 0;
            this.wins = 0;
            this.losses = 0;
            this.totalBet = 0;
        }
    }
}
