/*
 * Holds pending coinflip challenges in memory, keyed by the challenged player's id, each carrying
 * the challenger and amount. Challenges expire 60 seconds after creation, checked only when one is
 * read.
 */
package fr.jalravik.cf.managers;

import fr.jalravik.cf.CoinFlip;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ChallengeManager {

    private final CoinFlip plugin;
    private final Map<UUID, Challenge> challenges;

    private static class Challenge {
        UUID challenger;
        UUID target;
        double amount;
        long createdAt;

        Challenge(UUID challenger, UUID target, double amount) {
            this.challenger = challenger;
            this.target = target;
            this.amount = amount;
            this.createdAt = System.currentTimeMillis();
        }

        boolean isExpired() {
            return System.currentTimeMillis() - createdAt > 60000L; // 60 secondes
        }
    }

    public ChallengeManager(CoinFlip plugin) {
        this.plugin = plugin;
        this.challenges = new ConcurrentHashMap<>();
    }

    public void sendChallenge(UUID challenger, UUID target, double amount) {
        // Keying by target means a player holds at most one pending challenge; a newer one
        // replaces the older.
        challenges.put(target, new Challenge(challenger, target, amount));
    }

    public Challenge getChallenge(UUID playerId) {
        Challenge challenge = challenges.get(playerId);
        // An expired challenge is removed on first read, so stale entries stay in the map until
        // someone asks for them.
        if (challenge != null && challenge.isExpired()) {
            challenges.remove(playerId);
            return null;
        }
        return challenge;
    }

    public void removeChallenge(UUID playerId) {
        challenges.remove(playerId);
    }

    public void clearAll() {
        challenges.clear();
    }

}
