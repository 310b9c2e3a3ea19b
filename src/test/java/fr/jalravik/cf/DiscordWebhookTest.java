/*
 * Runs a local HTTP server whose /hook endpoint queues each request body and answers 204. The
 * strings given to start switch the Discord section from its disabled default to that URL and
 * raise win-chance from 50 to 100. Each test then checks which embed bodies arrive.
 */
package fr.jalravik.cf;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DiscordWebhookTest extends ServerTest {

    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    private HttpServer discord;

    @BeforeEach
    void startDiscord() throws Exception {
        // Port 0 binds any free port; hook reads the bound one back when building the URL.
        discord = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        discord.createContext("/hook", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // 204 with length -1 sends no body, which keeps the status below the 300 the plugin
            // warns on.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        discord.start();
    }

    @AfterEach
    void stopDiscord() {
        discord.stop(0);
    }

    private String hook(boolean enabled) {
        return "enabled: " + enabled + "\n  webhook-url: \"http://127.0.0.1:" + discord.getAddress().getPort() + "/hook\"";
    }

    @Test
    void publicBetAndFinishedGamePostEmbeds() throws Exception {
        start("enabled: false\n  webhook-url: \"\"", hook(true), "win-chance: 50", "win-chance: 100");
        run("join Alice 100000", "join Bob 100000");
        playGame();
        run("cmd Alice coinflips private 3000");
        List<String> bodies = new ArrayList<>();
        // Posts are sent asynchronously, so each one is awaited for up to 10 seconds; containsAll
        // ignores the order they arrive in.
        for (int i = 0; i < 3; i++) bodies.add(posts.poll(10, TimeUnit.SECONDS));
        assertTrue(bodies.containsAll(List.of(
                "{\"embeds\":[{\"title\":\"New coin flip\",\"description\":\"Alice opened a coin flip of 5,000 coins.\",\"color\":16766720}]}",
                "{\"embeds\":[{\"title\":\"Coin flip won\",\"description\":\"Alice won a coin flip of 5,000 coins.\",\"color\":5763719}]}",
                "{\"embeds\":[{\"title\":\"Coin flip lost\",\"description\":\"Bob lost a coin flip of 5,000 coins.\",\"color\":15548997}]}")), bodies.toString());
        // The private bet made after the game posts nothing, so no fourth body arrives within a
        // second.
        assertNull(posts.poll(1, TimeUnit.SECONDS));
    }

    @Test
    void disabledWebhookPostsNothing() throws Exception {
        start("enabled: false\n  webhook-url: \"\"", hook(false));
        run("join Alice 100000", "join Bob 100000");
        playGame();
        // With enabled set to false, nothing is posted even though the URL is set.
        assertNull(posts.poll(1, TimeUnit.SECONDS));
    }
}
