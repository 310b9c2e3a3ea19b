/*
 * Drives the menus by slot clicks and reads them back with view, which prints the menu title, its
 * slot items and their actions. The tests cover navigation from the main menu, creating and
 * joining bets from menus, opening stats from the top list, and the flip animation's frames and
 * locked slots.
 */
package fr.jalravik.cf;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MenusTest extends ServerTest {

    @Test
    void mainMenuOpensEachMenuAndBackComesBack() throws Exception {
        startWithPlayers(true);
        run("cmd Alice coinflips");
        // Each row is the main-menu slot, the title it opens and that menu's back-button slot;
        // e.g. 12 opens Join a coin flip, whose back button is slot 31.
        String[][] menus = {{"11", "Create a coin flip", "22"}, {"12", "Join a coin flip", "31"}, {"13", "Stats", "22"},
            {"14", "Top players", "30"}, {"15", "History", "4"}};
        for (String[] menu : menus) {
            String out = run("click Alice " + menu[0], "view Alice");
            assertTrue(out.contains("[view] " + menu[1] + "\n"), out);
            out = run("click Alice " + menu[2], "view Alice");
            assertTrue(out.contains("[view] CoinFlips\n"), out);
        }
    }

    @Test
    void createMenuMakesABetOnClick() throws Exception {
        startWithPlayers(true);
        // The first click on 11 opens the create menu; the second clicks its own slot 11, which
        // places a 5000 bet and closes the menu.
        String out = run("cmd Alice coinflips", "click Alice 11", "click Alice 11", "balance Alice", "view Alice");
        assertTrue(out.contains("[Alice] [CoinFlips] Coin flip of 5,000 coins created; waiting for an opponent."), out);
        assertTrue(out.contains("[balance] Alice 95000.0"), out);
        assertTrue(out.contains("[view] Alice has no menu open"), out);
    }

    @Test
    void joinMenuJoinsOnClickAndPlaysTheFlip() throws Exception {
        startWithPlayers(true);
        String out = run("cmd Alice coinflips create 5000", "cmd Bob coinflips", "click Bob 12", "view Bob", "click Bob 11");
        assertTrue(out.contains("[view] slot 10: SUNFLOWER \"Alice\" | Bet: 5,000 / Id: GAME-1 / Click to join | action=JOIN_GAME GAME-1"), out);
        // Opening the join menu and clicking slot 11 beside the bet sends no chat; only the bet's
        // own item, in slot 10, joins it.
        assertFalse(out.contains("[Bob] [CoinFlips]"), out);

        out = run("click Bob 10", "view Bob", "tick 200", "balance Alice");
        assertTrue(out.contains("[Bob] [CoinFlips] You joined the coin flip of Alice for 5,000 coins."), out);
        assertTrue(out.contains("[view] Flipping the coin..."), out);
        assertTrue(out.contains("[Alice] [CoinFlips] You won 10,000 coins!"), out);
        assertTrue(out.contains("[balance] Alice 105000.0"), out);
    }

    @Test
    void topMenuHeadOpensThatPlayersStats() throws Exception {
        startWithPlayers(false);
        playGame();
        String out = run("cmd Alice coinflips", "click Alice 14", "view Alice");
        // The top list's head carries OPEN_STATS with the name, so clicking it opens that player's
        // stats rather than the clicker's.
        assertTrue(out.contains("[view] slot 10: PLAYER_HEAD \"#1 Bob\""), out);
        assertTrue(out.contains("action=OPEN_STATS Bob | head=Bob"), out);

        out = run("click Alice 10", "view Alice");
        assertTrue(out.contains("[view] Stats\n"), out);
        assertTrue(out.contains("[view] slot 12: PLAYER_HEAD \"Bob\" | Position: 1 | head=Bob"), out);
        // The stats menu prints amounts without decimals, unlike the 5000.0 in the chat stats.
        assertTrue(out.contains("Wins: 1 / Losses: 0 / Ratio: 1.00 / Total bet: 5000 / Profit: 5000"), out);
    }

    @Test
    void animationAlternatesHeadsEndsOnTheWinnerAndKeepsItsItems() throws Exception {
        startWithPlayers(false);
        run("cmd Alice coinflips create 5000", "cmd Bob coinflips join GAME-1");
        // A frame every 4 ticks from the creator's head; the winner's frame follows at tick 61.
        assertTrue(run("tick 5", "view Alice").contains("slot 10: PLAYER_HEAD \"Alice vs Bob\" | head=Bob"));
        // After 57 ticks the head is back on Alice; four ticks later the last frame shows Bob, the
        // winner.
        assertTrue(run("tick 52", "view Alice").contains("slot 10: PLAYER_HEAD \"Alice vs Bob\" | head=Alice"));
        String out = run("tick 4", "view Alice", "drag Alice 11", "click Alice 10", "view Alice");
        assertTrue(out.contains("slot 10: PLAYER_HEAD \"Alice vs Bob\" | head=Bob"), out);
        // Both the drag and the click in the animation menu are cancelled, and no item leaves it.
        assertTrue(out.contains("[server] drag on slot 11 cancelled"), out);
        assertTrue(out.contains("[server] click on slot 10 cancelled"), out);
        assertFalse(out.contains("item taken"), out);

        // Twenty ticks after the last frame, the payout message is sent and both players' menus
        // are closed.
        out = run("tick 20", "view Alice", "view Bob");
        assertTrue(out.contains("[Bob] [CoinFlips] You won 10,000 coins!"), out);
        assertTrue(out.contains("[view] Alice has no menu open"), out);
        assertTrue(out.contains("[view] Bob has no menu open"), out);
    }
}
