/*
 * Drives the coinflips command through text commands on a test server. Each test starts fresh,
 * runs player commands, and checks chat lines, balances and tab completions. The balances show the
 * stake rule: create takes the bet at once, a win pays twice the bet, and cancelling or quitting
 * before anyone joins returns it. Game ids count up from GAME-1 within one test.
 */
package fr.jalravik.cf;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTest {

    @Test
    void helpListsTheCommands() throws Exception {
        startWithPlayers(true);
        String out = run("cmd Alice coinflips help");
        assertTrue(out.contains("[Alice] [CoinFlips] CoinFlips commands"), out);
        assertTrue(out.contains("/coinflips create [bet] - open a public coin flip"), out);
    }

    @Test
    void createTakesTheStakeAndListsTheBet() throws Exception {
        startWithPlayers(true);
        // The empty last argument asks for completions of join, which lists the ids of open public
        // bets.
        String out = run("cmd Alice coinflips create 5000", "balance Alice", "tab Bob coinflips join ");
        assertTrue(out.contains("[Alice] [CoinFlips] Coin flip of 5,000 coins created; waiting for an opponent."), out);
        assertTrue(out.contains("[balance] Alice 95000.0"), out);
        assertTrue(out.contains("[tab] GAME-1"), out);
    }

    @Test
    void createAndJoinRefuseWhatTheRulesForbid() throws Exception {
        startWithPlayers(true);
        // Carol has 2000: 10 is below the 1000 minimum, 5000 is more than she holds, abc is not a
        // number and 0 is not positive. GAME-9 does not exist and join without an id is
        // incomplete. None of these takes money, so her balance stays 2000.
        String out = run("join Carol 2000",
                "cmd Carol coinflips create 10",
                "cmd Carol coinflips create 5000",
                "cmd Carol coinflips create abc",
                "cmd Carol coinflips create 0",
                "cmd Alice coinflips create 5000",
                "cmd Alice coinflips create 5000",
                "cmd Alice coinflips join GAME-1",
                "cmd Carol coinflips join GAME-1",
                "cmd Carol coinflips join GAME-9",
                "cmd Carol coinflips join",
                "balance Carol");
        // The limits print as raw doubles, so 100000000 reads 1.0E8, while stakes in other
        // messages use the grouped 5,000 form.
        assertTrue(out.contains("[Carol] [CoinFlips] A bet of 10.0 is out of range: from 1000.0 to 1.0E8."), out);
        assertTrue(out.contains("[Carol] [CoinFlips] You need 5,000 coins for this bet."), out);
        assertTrue(out.contains("[Carol] [CoinFlips] abc is not a number."), out);
        assertTrue(out.contains("[Carol] [CoinFlips] The bet must be more than 0."), out);
        assertTrue(out.contains("[Alice] [CoinFlips] You are already in a coin flip."), out);
        assertTrue(out.contains("[Alice] [CoinFlips] You cannot join your own coin flip."), out);
        assertTrue(out.contains("[Carol] [CoinFlips] No coin flip has that id."), out);
        assertTrue(out.contains("[Carol] [CoinFlips] Unknown or incomplete command. See /coinflips help."), out);
        assertTrue(out.contains("[balance] Carol 2000.0"), out);
    }

    @Test
    void privateBetIsHiddenButJoinableByIdUnlessDisabled() throws Exception {
        startWithPlayers(true);
        // Bob's 10 is refused, so GAME-1 stays Alice's private bet. The empty tab line shows it is
        // not listed, yet joining it by id works.
        String out = run("cmd Alice coinflips private 2000", "cmd Bob coinflips private 10", "tab Bob coinflips join ", "cmd Bob coinflips join GAME-1");
        assertTrue(out.contains("[Alice] [CoinFlips] Private coin flip of 2,000 coins created. Its id: GAME-1"), out);
        assertTrue(out.contains("[Bob] [CoinFlips] A bet of 10.0 is out of range: from 1000.0 to 1.0E8."), out);
        assertTrue(out.contains("[tab] \n"), out);
        assertTrue(out.contains("[Bob] [CoinFlips] You joined the coin flip of Alice for 2,000 coins."), out);

        Path config = dir.resolve("plugins/CoinFlips/config.yml");
        // The reload below rereads config.yml, so private-games turns off without a restart; op is
        // needed for that reload.
        Files.writeString(config, Files.readString(config).replace("private-games:\n  enabled: true", "private-games:\n  enabled: false"));
        out = run("op Alice", "cmd Alice coinflips reload", "join Carol 5000", "cmd Carol coinflips private");
        assertTrue(out.contains("[Carol] [CoinFlips] Private coin flips are disabled."), out);
    }

    @Test
    void joinPlaysTheFlipAndPaysTheWinner() throws Exception {
        startWithPlayers(true);
        // Alice stakes 5000, Bob matches it and the winner receives both stakes: 95000 + 10000 =
        // 105000 for Alice, 95000 for Bob.
        String out = playGame() + run("balance Alice", "balance Bob");
        assertTrue(out.contains("[Bob] [CoinFlips] You joined the coin flip of Alice for 5,000 coins."), out);
        assertTrue(out.contains("[broadcast] Alice won a coin flip of 10,000 coins!"), out);
        assertTrue(out.contains("[Alice] [CoinFlips] You won 10,000 coins!"), out);
        assertTrue(out.contains("[Bob] [CoinFlips] You lost 5,000 coins."), out);
        assertTrue(out.contains("[balance] Alice 105000.0"), out);
        assertTrue(out.contains("[balance] Bob 95000.0"), out);

        // Alice quits 10 ticks into the flip. After 200 more ticks she rejoins with 110000, so the
        // 10000 win was paid while she was offline.
        out = run("cmd Alice coinflips create 5000", "cmd Bob coinflips join GAME-2", "tick 10", "quit Alice", "tick 200",
                "join Alice", "balance Alice");
        assertTrue(out.contains("[balance] Alice 110000.0"), out);
    }

    @Test
    void cancelRefundsAWaitingBetOnly() throws Exception {
        startWithPlayers(true);
        // Cancel works only before anyone joins: Bob has no bet, Alice's first bet returns 5000,
        // and once Bob joins GAME-2 her cancel is refused.
        String out = run("cmd Bob coinflips cancel", "cmd Alice coinflips create 5000", "cmd Alice coinflips cancel",
                "balance Alice", "cmd Alice coinflips create 5000", "cmd Bob coinflips join GAME-2", "cmd Alice coinflips cancel");
        assertTrue(out.contains("[Bob] [CoinFlips] You have no coin flip to cancel."), out);
        assertTrue(out.contains("[Alice] [CoinFlips] Coin flip cancelled: 5,000 coins refunded."), out);
        assertTrue(out.contains("[balance] Alice 100000.0"), out);
        assertTrue(out.contains("[Alice] [CoinFlips] Your coin flip has already started."), out);
    }

    @Test
    void statsOfSelfAndOfAnOnlinePlayer() throws Exception {
        startWithPlayers(true);
        playGame();
        String out = run("cmd Bob coinflips stats", "cmd Bob coinflips stats Alice", "cmd Bob coinflips stats Nobody");
        // Bob has 0 wins over 1 loss, giving 0.00; Alice has no losses, so her ratio is her win
        // count, 1.00.
        assertTrue(out.contains("[Bob] [CoinFlips] Wins: 0, losses: 1, ratio: 0.00"), out);
        assertTrue(out.contains("[Bob] [CoinFlips] Total bet: 5000.0, profit: -5000.0"), out);
        assertTrue(out.contains("[Bob] [CoinFlips] Stats of Alice"), out);
        assertTrue(out.contains("[Bob] [CoinFlips] Wins: 1, losses: 0, ratio: 1.00"), out);
        assertTrue(out.contains("[Bob] [CoinFlips] Total bet: 5000.0, profit: 5000.0"), out);
        assertTrue(out.contains("[Bob] [CoinFlips] Nobody is not online."), out);
    }

    @Test
    void topListsPlayersByProfit() throws Exception {
        // With this start-up setting Bob wins the one game, so he ranks first at profit 5000 and
        // Alice second at -5000.
        startWithPlayers(false);
        playGame();
        String out = run("cmd Alice coinflips top");
        assertTrue(out.contains("[Alice] [CoinFlips] Top 10 by profit\n"
                + "[Alice] [CoinFlips] 1. Bob - 1 wins, profit 5000.0\n"
                + "[Alice] [CoinFlips] 2. Alice - 0 wins, profit -5000.0"), out);
    }

    @Test
    void reloadPicksUpEditedMessagesForOpsOnly() throws Exception {
        startWithPlayers(true);
        Path messages = dir.resolve("plugins/CoinFlips/messages.yml");
        // Only the file on disk changes here. The new text shows after the op's reload; Bob's
        // reload is refused for lack of permission.
        Files.writeString(messages, Files.readString(messages).replace("<red>No coin flip has that id.", "<red>Never heard of it."));
        String out = run("cmd Bob coinflips reload", "op Alice", "cmd Alice coinflips reload", "cmd Alice coinflips join GAME-7");
        assertTrue(out.contains("[Bob] [CoinFlips] You do not have permission to do that."), out);
        assertTrue(out.contains("[Alice] [CoinFlips] config.yml and messages.yml reloaded."), out);
        assertTrue(out.contains("[Alice] [CoinFlips] Never heard of it."), out);
    }

    @Test
    void tabCompletesSubCommandsIdsNamesAndBetLimits() throws Exception {
        startWithPlayers(true);
        run("cmd Alice coinflips create 5000");
        String out = run("tab Bob coinflips ", "tab Bob coinflips st", "tab Bob coinflips join G",
                "tab Bob coinflips stats a", "tab Bob coinflips create ");
        // Sub-commands come in this fixed order. A prefix such as st keeps only the matches, and
        // create offers the minimum and maximum bet.
        assertTrue(out.contains("[tab] help, create, join, stats, top, private, reload, cancel, update\n"), out);
        assertTrue(out.contains("[tab] stats\n"), out);
        assertTrue(out.contains("[tab] GAME-1\n"), out);
        assertTrue(out.contains("[tab] Alice\n"), out);
        // The bounds print as whole numbers here, unlike the 1.0E8 in the range error.
        assertTrue(out.contains("[tab] 1000, 100000000\n"), out);
    }

    @Test
    void quitCancelsAndRefundsAWaitingBet() throws Exception {
        startWithPlayers(true);
        // Quitting with an open bet removes it from the join list and returns the 5000 stake.
        String out = run("cmd Alice coinflips create 5000", "quit Alice", "tab Bob coinflips join ", "join Alice", "balance Alice");
        assertTrue(out.contains("[tab] \n"), out);
        assertTrue(out.contains("[balance] Alice 100000.0"), out);
    }
}
