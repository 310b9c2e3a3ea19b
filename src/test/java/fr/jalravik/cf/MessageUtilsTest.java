/*
 * Checks MessageUtils: mode 1 shortens large numbers with K or M (1500 gives 1.5K, 2000000 gives
 * 2M), other modes apply the given DecimalFormat pattern, and colorize turns MiniMessage tags and
 * ampersand codes into section-sign codes, which stripColor removes.
 */
package fr.jalravik.cf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.jalravik.cf.utils.MessageUtils;

import org.junit.jupiter.api.Test;

class MessageUtilsTest {

    @Test
    void shortModeAbbreviatesAndOtherModesUseThePattern() {
        assertEquals("999", MessageUtils.formatNumber(999, 1, "#,###.##"));
        assertEquals("1.5K", MessageUtils.formatNumber(1500, 1, "#,###.##"));
        assertEquals("2M", MessageUtils.formatNumber(2000000, 1, "#,###.##"));
        assertEquals("1,234.5", MessageUtils.formatNumber(1234.5, 0, "#,###.##"));
        // With the "0.00" pattern the value keeps two decimals and has no grouping comma.
        assertEquals("1234.50", MessageUtils.formatNumber(1234.5, 2, "0.00"));
    }

    @Test
    void colorizeTakesMiniMessageAndAmpersandCodes() {
        assertEquals("§7[CoinFlips] §r§aHi", MessageUtils.colorize("<gray>[CoinFlips] </gray>&aHi"));
        assertEquals("[CoinFlips] Hi", MessageUtils.stripColor("<gray>[CoinFlips] </gray>&aHi"));
    }
}
