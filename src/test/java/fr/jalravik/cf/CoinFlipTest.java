/*
 * Starts the server once and checks the start-up log lines and the three files written into the
 * plugin folder. It then checks that the console is refused a player-only command, and that after
 * the plugin disables Alice's balance is back at 100000.
 */
package fr.jalravik.cf;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class CoinFlipTest extends ServerTest {

    @Test
    void enablesHooksAndFilesThenDisables() throws Exception {
        start();
        String log = String.join("\n", server.output());
        for (String line : List.of("✓ Database initialized (h2)", "✓ Vault economy hook enabled",
                "✓ bStats metrics enabled", "✓ PlaceholderAPI hook enabled")) {
            assertTrue(log.contains(line), log);
        }
        for (String file : List.of("config.yml", "messages.yml", "guis.yml")) {
            assertTrue(Files.exists(dir.resolve("plugins/CoinFlips/" + file)), file);
        }

        // The 5000 bet made here is still open when the server stops; the balance check after the
        // stop expects Alice to hold her full 100000 again.
        String out = run("cmd console coinflips", "join Alice 100000", "cmd Alice coinflips create 5000");
        assertTrue(out.contains("[console] [CoinFlips] This command can only be used by players."), out);

        server.stop();
        assertTrue(server.output().contains("[CoinFlips] CoinFlips Plugin disabled!"), String.join("\n", server.output()));
        out = run("balance Alice");
        assertTrue(out.contains("[balance] Alice 100000.0"), out);
    }
}
