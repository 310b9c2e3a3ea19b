/*
 * Checks the update command and the startup check against a local HTTP server that answers the
 * Modrinth version path with a one-element JSON array. serve starts that server on a free port and
 * returns its base URL, which start swaps into config.yml in place of the closed-port address
 * ServerTest writes, and stopModrinth shuts it down after each test.
 */
package fr.jalravik.cf;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UpdateCheckerTest extends ServerTest {

    private HttpServer modrinth;

    /** A version API on this machine that answers with one version. */
    private String serve(String version) throws Exception {
        byte[] body = ("[{\"version_number\":\"" + version + "\"}]").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back in the returned URL.
        modrinth = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        modrinth.createContext("/project/YOUR_MODRINTH_PROJECT_ID/version", exchange -> {
            // The length given must equal the body's byte count, since a positive length fixes the
            // Content-Length header.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        modrinth.start();
        return "http://127.0.0.1:" + modrinth.getAddress().getPort();
    }

    @AfterEach
    void stopModrinth() {
        if (modrinth != null) modrinth.stop(0);
    }

    @Test
    void newerVersionIsToldOnUpdateAndToAdminsWhoJoin() throws Exception {
        start("http://127.0.0.1:1", serve("9.9.9"));
        // The startup check prints off the main thread, so the console line is polled for, not
        // read from run's output.
        await("[CoinFlips] CoinFlips 9.9.9 is out; this server runs 1.0.0");
        String out = run("op Alice", "join Alice", "join Bob", "cmd Bob coinflips update", "cmd Alice coinflips update");
        assertTrue(out.contains("[Alice] CoinFlips 9.9.9 is out; this server runs 1.0.0."), out);
        assertFalse(out.contains("[Bob] CoinFlips 9.9.9"), out);
        assertTrue(out.contains("[Bob] [CoinFlips] You do not have permission to do that."), out);
        // The reply to Alice's update command arrives off the main thread, so it is polled for
        // too.
        await("[Alice] [CoinFlips] CoinFlips 9.9.9 is out; this server runs 1.0.0.");
    }

    @Test
    void sameVersionIsCurrent() throws Exception {
        start("http://127.0.0.1:1", serve("1.0.0"));
        run("op Alice", "join Alice", "cmd Alice coinflips update");
        await("[Alice] [CoinFlips] CoinFlips 1.0.0 is the latest version.");
    }

    @Test
    void unreachableServerIsAFailedCheck() throws Exception {
        start();
        run("op Alice", "join Alice", "cmd Alice coinflips update");
        // With the URL left at port 1 the connection is refused, and the message names the
        // exception class.
        await("[Alice] [CoinFlips] The update check failed: java.net.ConnectException");
    }
}
