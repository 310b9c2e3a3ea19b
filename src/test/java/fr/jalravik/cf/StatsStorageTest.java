/*
 * Checks that coin-flip statistics persist in the database across a server stop and start, with H2
 * and with SQLite, and that players already online when the plug-in loads keep their stored stats.
 * Each run reuses the temporary folder from ServerTest, so config.yml and the database carry over,
 * and a second start with no edits keeps the type and win chance written the first time.
 */
package fr.jalravik.cf;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.StandinServer;

class StatsStorageTest extends ServerTest {

    @ParameterizedTest
    @ValueSource(strings = {"h2", "sqlite"})
    void statsAndTotalsSurviveARestart(String type) throws Exception {
        // A win chance of 100 makes the creator win each game, so Alice, who creates, always wins.
        start("type: h2", "type: " + type, "win-chance: 50", "win-chance: 100");
        run("join Alice 100000", "join Bob 100000");
        playGame();
        server.stop();

        start();
        String out = run("join Alice", "join Bob", "cmd Alice coinflips stats");
        assertTrue(server.output().contains("[CoinFlips] ✓ Database initialized (" + type + ")"));
        assertTrue(out.contains("Wins: 1, losses: 0, ratio: 1.00"), out);
        assertTrue(out.contains("Total bet: 5000.0, profit: 5000.0"), out);

        // A second game of 1000 must add to the stored totals: 5000 + 1000 gives 6000 bet and
        // profit, and two wins with no losses give a ratio of 2.00.
        out = run("balance Alice", "join Alice 100000", "join Bob 100000", "cmd Alice coinflips create 1000",
                "cmd Bob coinflips join GAME-1", "tick 200", "cmd Alice coinflips stats");
        assertTrue(out.contains("Wins: 2, losses: 0, ratio: 2.00"), out);
        assertTrue(out.contains("Total bet: 6000.0, profit: 6000.0"), out);
    }

    @Test
    void playersOnlineBeforeTheEnableKeepTheirStoredStats() throws Exception {
        startWithPlayers(true);
        playGame();
        server.stop();

        // Alice and Bob join this new server before the plug-in is loaded, so the plug-in finds
        // them already online when it enables.
        server = new StandinServer(dir.toFile(), new PrintStream(OutputStream.nullOutputStream()));
        run("join Alice 100000", "join Bob 100000");
        server.load(new File("target/classes"));
        // A second game of 5000 doubles the totals to 10000 and -10000, which holds only if the
        // first game's stats were loaded for these players.
        String out = playGame() + run("cmd Alice coinflips stats", "cmd Bob coinflips stats");
        assertTrue(out.contains("[Alice] [CoinFlips] Wins: 2, losses: 0, ratio: 2.00"), out);
        assertTrue(out.contains("[Alice] [CoinFlips] Total bet: 10000.0, profit: 10000.0"), out);
        assertTrue(out.contains("[Bob] [CoinFlips] Wins: 0, losses: 2, ratio: 0.00"), out);
        assertTrue(out.contains("[Bob] [CoinFlips] Total bet: 10000.0, profit: -10000.0"), out);
    }
}
