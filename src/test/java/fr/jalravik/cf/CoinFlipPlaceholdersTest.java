/*
 * Plays one game, then expands the placeholders for the winner and the loser with papi commands.
 * The unknown key nope stays literal, and Bob's lost 5000 bet shows as profit -5000.0 and position
 * 2.
 */
package fr.jalravik.cf;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CoinFlipPlaceholdersTest extends ServerTest {

    @Test
    void placeholdersShowTheRequestingPlayersStats() throws Exception {
        startWithPlayers(true);
        playGame();
        String out = run("papi Alice %coinflips_wins% %coinflips_losses% %coinflips_ratio% %coinflips_total_bet% %coinflips_profit% %coinflips_position% %coinflips_nope%",
                "papi Bob %coinflips_wins% %coinflips_losses% %coinflips_profit% %coinflips_position%");
        assertTrue(out.contains("[papi] 1 0 1.00 5000.0 5000.0 1 %coinflips_nope%\n"), out);
        assertTrue(out.contains("[papi] 0 1 -5000.0 2\n"), out);
    }
}
