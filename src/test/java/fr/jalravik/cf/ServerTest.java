package fr.jalravik.cf;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinServer;

/**
 * Runs the stand-in server in a temporary folder with the plug-in loaded from target/classes. The
 * update check points at a closed local port unless a test says otherwise.
 */
abstract class ServerTest {

    @TempDir
    Path dir;
    StandinServer server;

    /** Starts the server; each pair of strings is a text replacement in config.yml. */
    void start(String... configEdits) throws Exception {
        Path config = dir.resolve("plugins/CoinFlips/config.yml");
        if (!Files.exists(config)) {
            Files.createDirectories(config.getParent());
            Files.writeString(config, Files.readString(Path.of("src/main/resources/config.yml"))
                    .replace("https://api.modrinth.com/v2", "http://127.0.0.1:1"));
        }
        String text = Files.readString(config);
        for (int i = 0; i < configEdits.length; i += 2) {
            text = text.replace(configEdits[i], configEdits[i + 1]);
        }
        Files.writeString(config, text);
        server = new StandinServer(dir.toFile(), new PrintStream(OutputStream.nullOutputStream()));
        server.load(new File("target/classes"));
    }

    /** Alice and Bob online with 100000 each; the creator of a bet always wins, or never. */
    void startWithPlayers(boolean creatorWins) throws Exception {
        start("win-chance: 50", "win-chance: " + (creatorWins ? 100 : 0));
        run("join Alice 100000", "join Bob 100000");
    }

    /** Alice bets 5000, Bob joins, and the flip plays out. */
    String playGame() {
        return run("cmd Alice coinflips create 5000", "cmd Bob coinflips join GAME-1", "tick 200");
    }

    String run(String... actions) {
        StringBuilder out = new StringBuilder();
        for (String action : actions) {
            server.run(action).forEach(line -> out.append(line).append('\n'));
        }
        return out.toString();
    }

    /** Waits for a line, printed by the plug-in off the main thread, that contains the text. */
    void await(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<String> output = server.output();
            if (output.stream().anyMatch(line -> line.contains(text))) return;
            Thread.sleep(100);
        }
        fail("no line contains \"" + text + "\" in:\n" + String.join("\n", server.output()));
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.stop();
    }
}
