/*
 * Stateless static helpers share one Random to pick animation symbols and decide a flip against a
 * percentage.
 */
package fr.jalravik.cf.utils;

import java.util.Random;

public class CoinFlipAnimation {
    private static final String[] ANIMATIONS = {"⛅", "🪙", "🔄"};
    private static final Random random = new Random();

    public static String getAnimationFrame(int frame) {
        // Cycles by modulo, so frame 4 gives index 1; a negative frame throws.
        return ANIMATIONS[frame % ANIMATIONS.length];
    }

    public static boolean flipCoin(int winChance) {
        // Draws from 0 to 99, so winChance 30 is true for 30 of 100 values; 0 never and 100
        // always.
        return random.nextInt(100) < winChance;
    }

    public static String formatCoinFlip() {
        return ANIMATIONS[random.nextInt(ANIMATIONS.length)];
    }
}
