/*
 * Models one coin-flip match between a creator and an opponent who joins later, with a fixed bet
 * and an optional password. A new game starts WAITING and stamps its creation time, and callers
 * then fill in the opponent, state, start time and outcome through setters. The winner and loser
 * come from creatorWon only once the state is FINISHED. Until setCreatorWon(true) is called, the
 * default false makes the opponent the winner.
 */
package fr.jalravik.cf.models;

import java.util.UUID;

public class CoinFlipGame {
    private final String gameId;
    private final UUID creator;
    private UUID opponent;
    private final double bet;
    private final boolean isPrivate;
    private final String password;
    /**
     * Moves through WAITING, RUNNING and FINISHED only by setState; nothing here checks the order
     * of those moves.
     */
    private State state;
    private boolean creatorWon;
    private long createdAt;
    /**
     * Stays 0 until setStartedAt is called.
     */
    private long startedAt;

    public enum State {
        WAITING,
        RUNNING,
        FINISHED
    }

    public CoinFlipGame(String gameId, UUID creator, double bet, boolean isPrivate, String password) {
        this.gameId = gameId;
        this.creator = creator;
        this.bet = bet;
        this.isPrivate = isPrivate;
        this.password = password;
        this.state = State.WAITING;
        this.createdAt = System.currentTimeMillis();
    }

    public String getGameId() { return gameId; }
    public UUID getCreator() { return creator; }
    public UUID getOpponent() { return opponent; }
    public void setOpponent(UUID opponent) { this.opponent = opponent; }
    public double getBet() { return bet; }
    public boolean isPrivate() { return isPrivate; }
    public String getPassword() { return password; }
    public State getState() { return state; }
    public void setState(State state) { this.state = state; }
    public boolean isCreatorWon() { return creatorWon; }
    public void setCreatorWon(boolean creatorWon) { this.creatorWon = creatorWon; }
    public long getCreatedAt() { return createdAt; }
    public long getStartedAt() { return startedAt; }
    public void setStartedAt(long startedAt) { this.startedAt = startedAt; }

    public boolean isReady() {
        // Turns false once the state leaves WAITING, even though an opponent is set.
        return opponent != null && state == State.WAITING;
    }

    public UUID getWinner() {
        // Before the game finishes there is no result, so this returns null instead of reading
        // creatorWon.
        if (state != State.FINISHED) return null;
        return creatorWon ? creator : opponent;
    }

    public UUID getLoser() {
        if (state != State.FINISHED) return null;
        // If the game was marked FINISHED without an opponent, this can return null when the
        // creator won.
        return creatorWon ? opponent : creator;
    }
}
