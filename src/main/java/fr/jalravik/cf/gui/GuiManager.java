/*
 * Builds and opens the coin-flip chest menus from the guis.yml file in the plugin's data folder.
 * Each public open method gathers placeholder values, such as bet limits, a rank or a player's
 * stats, and passes a menu key to openGui. openGui lays items out row by row from the configured
 * pattern and fills repeated pattern characters from amount lists, waiting games or top players.
 * buildItemFromSection turns one item definition into an ItemStack and stores its action string in
 * the item's persistent data. After the inventory opens, the menu type is recorded in the plugin's
 * GuiTracker.
 */
package fr.jalravik.cf.gui;

import fr.jalravik.cf.CoinFlip;
import fr.jalravik.cf.listeners.PatternGuiBuilder;
import fr.jalravik.cf.models.CoinFlipGame;
import fr.jalravik.cf.models.PlayerStats;
import fr.jalravik.cf.utils.MessageUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public class GuiManager {

    private final CoinFlip plugin;

    public GuiManager(CoinFlip plugin) {
        this.plugin = plugin;
    }

    public PatternGuiBuilder getBuilder() {
        return new PatternGuiBuilder(plugin);
    }

    public void openMainMenu(Player player) {
        openGui("main", player);
    }

    public void openCreateMenu(Player player) {
        Map<String, String> ph = new HashMap<>();
        // Bet limits are formatted by the config manager so the create menu can show them through
        // %min-bet% and %max-bet%.
        ph.put("%min-bet%", plugin.getConfigManager().formatAmount(plugin.getConfigManager().getMinBet()));
        ph.put("%max-bet%", plugin.getConfigManager().formatAmount(plugin.getConfigManager().getMaxBet()));
        openGui("create", player, ph);
    }

    public void openJoinMenu(Player player) {
        openGui("join", player);
    }

    public void openStatsMenu(Player player) {
        openStatsMenu(player, player.getName());
    }

    public void openTopMenu(Player player) {
        int rank = plugin.getStatsManager().getPlayerRank(player.getUniqueId());
        Map<String, String> ph = new HashMap<>();
        // A rank of -1 means the player has no ranking, which is shown as N/A.
        ph.put("%position%", rank == -1 ? "N/A" : String.valueOf(rank));
        ph.put("%player%", player.getName());
        openGui("top", player, ph);
    }

    public void openHistoryMenu(Player player) {
        openGui("history", player);
    }

    public void openAnimationMenu(Player player, String creatorName, String opponentName) {
        Map<String, String> ph = new HashMap<>();
        // %player% is set to the creator because buildItemFromSection uses it to choose the owner
        // of player heads that have no HeadTexture, so those heads start as the creator's head.
        ph.put("%player%", creatorName);
        ph.put("%creator%", creatorName);
        ph.put("%opponent%", opponentName);
        openGui("animation", player, ph);
    }

    /**
     * Sets the owner of every player head in the viewer's top inventory to headOwner, so repeated
     * calls switch the shown head between players; other slots are left untouched, and
     * updateInventory then sends the changed items to the client.
     */
    public void updateAnimationFrame(Player player, String headOwner) {
        if (player.getOpenInventory() == null) return;
        Inventory inv = player.getOpenInventory().getTopInventory();
        if (inv == null) return;
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item != null && item.getType() == Material.PLAYER_HEAD) {
                ItemMeta meta = item.getItemMeta();
                if (meta instanceof SkullMeta) {
                    SkullMeta skullMeta = (SkullMeta) meta;
                    skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(headOwner));
                    item.setItemMeta(skullMeta);
                    inv.setItem(i, item);
                }
            }
        }
        player.updateInventory();
    }

    public void openStatsMenu(Player viewer, String targetPlayerName) {
        // Only online players are looked up; when no online player has that name, the viewer's own
        // stats are shown instead, and the rank below follows whichever stats were chosen.
        Player target = Bukkit.getPlayer(targetPlayerName);
        PlayerStats stats = (target != null)
                ? plugin.getStatsManager().getStats(target)
                : plugin.getStatsManager().getStats(viewer);

        int rank = plugin.getStatsManager().getPlayerRank(stats.getPlayerId());

        Map<String, String> ph = new HashMap<>();
        ph.put("%player%", stats.getPlayerName());
        ph.put("%wins%", String.valueOf(stats.getWins()));
        ph.put("%losses%", String.valueOf(stats.getLosses()));
        // Two decimals in the default locale, e.g. a ratio of 0.6667 becomes 0.67.
        ph.put("%ratio%", String.format("%.2f", stats.getWinRatio()));
        // Casting to long drops the fraction toward zero, e.g. 12.9 shows as 12 and -3.7 as -3.
        ph.put("%total-bet%", String.valueOf((long) stats.getTotalBet()));
        ph.put("%profit%", String.valueOf((long) stats.getProfit()));
        ph.put("%position%", rank == -1 ? "N/A" : String.valueOf(rank));

        openGui("stats", viewer, ph);
    }

    private void openGui(String key, Player player) {
        openGui(key, player, Collections.emptyMap());
    }

    private void openGui(String key, Player player, Map<String, String> placeholders) {
        try {
            // The file is read again on every open, so edits to guis.yml apply to the next menu
            // opened; the bundled copy is written out first only when no file exists.
            File guiFile = new File(plugin.getDataFolder(), "guis.yml");
            if (!guiFile.exists()) {
                plugin.saveResource("guis.yml", false);
            }
            FileConfiguration guis = YamlConfiguration.loadConfiguration(guiFile);
            String path = "guis.coinflips." + key;
            // A missing menu section returns quietly: no inventory is opened and the tracker is
            // not updated.
            if (!guis.isConfigurationSection(path)) {
                return;
            }

            String title = guis.getString(path + ".title", key);
            List<String> pattern = guis.getStringList(path + ".pattern");
            ConfigurationSection itemsSec = guis.getConfigurationSection(path + ".items");

            // Rows are clamped to 1..6 to fit a chest: a pattern of 8 lines gives 6 rows (54
            // slots), and an empty pattern gives one empty row of 9 slots.
            int rows = Math.max(1, Math.min(pattern.size(), 6));
            Inventory inv = Bukkit.createInventory(null, rows * 9, MessageUtils.colorize(title));

            // How many slots of each repeated pattern key have been filled so far
            Map<String, Integer> multiCounters = new HashMap<>();

            for (int r = 0; r < rows && r < pattern.size(); r++) {
                // Spaces are removed so pattern rows can be written spaced out, e.g. "# G G #"
                // becomes "#GG#"; characters past the ninth are ignored.
                String row = pattern.get(r).replace(" ", "");
                int columns = Math.min(9, row.length());
                for (int c = 0; c < columns; c++) {
                    String keyChar = String.valueOf(row.charAt(c));
                    // Characters with no matching item section leave their slot empty.
                    if (itemsSec == null || !itemsSec.isConfigurationSection(keyChar)) continue;
                    ConfigurationSection itemDef = itemsSec.getConfigurationSection(keyChar);
                    String dynamic = itemDef.getString("dynamic", "");

                    // Each occurrence of a repeated key takes the next list entry, and the counter
                    // keeps growing past the end, so extra slots stay empty; with amounts [10,
                    // 100] and three slots for the key, the third slot gets nothing.
                    if (itemDef.contains("amounts")) {
                        List<?> amounts = itemDef.getList("amounts");
                        int idx = multiCounters.getOrDefault(keyChar, 0);
                        if (idx < amounts.size()) {
                            Map<String, String> ctx = new HashMap<>(placeholders);
                            ctx.put("%amount%", String.valueOf(amounts.get(idx)));
                            // The slot index is row times nine plus column, e.g. row 2, column 4
                            // is slot 22.
                            inv.setItem(r * 9 + c, buildItemFromSection(itemDef, player, ctx));
                        }
                        multiCounters.put(keyChar, idx + 1);
                    } else if (dynamic.equalsIgnoreCase("join")) {
                        // Waiting games fill this key's slots in list order; once they run out,
                        // the optional not-player section fills the remaining slots using only the
                        // menu-wide placeholders.
                        List<CoinFlipGame> games = plugin.getGameManager().getWaitingGames();
                        int idx = multiCounters.getOrDefault(keyChar, 0);
                        if (idx < games.size()) {
                            CoinFlipGame game = games.get(idx);
                            // The name can be null for a player the server has never seen, hence
                            // the N/A fallback.
                            String creatorName = Bukkit.getOfflinePlayer(game.getCreator()).getName();
                            Map<String, String> ctx = new HashMap<>(placeholders);
                            ctx.put("%id%", game.getGameId());
                            ctx.put("%creator%", creatorName != null ? creatorName : "N/A");
                            ctx.put("%amount%", plugin.getConfigManager().formatAmount(game.getBet()));
                            inv.setItem(r * 9 + c, buildItemFromSection(itemDef, player, ctx));
                        } else {
                            ConfigurationSection notPlayer = itemDef.getConfigurationSection("not-player");
                            if (notPlayer != null) {
                                inv.setItem(r * 9 + c, buildItemFromSection(notPlayer, player, placeholders));
                            }
                        }
                        multiCounters.put(keyChar, idx + 1);
                    } else if (dynamic.equalsIgnoreCase("top")) {
                        // The list is requested again for each slot of this key and sized to the
                        // whole inventory so it can cover every slot; position is idx + 1, so the
                        // key's first slot shows rank 1.
                        List<PlayerStats> top = plugin.getStatsManager().getTopPlayers(rows * 9);
                        int idx = multiCounters.getOrDefault(keyChar, 0);
                        if (idx < top.size()) {
                            PlayerStats stats = top.get(idx);
                            Map<String, String> ctx = new HashMap<>(placeholders);
                            ctx.put("%position%", String.valueOf(idx + 1));
                            ctx.put("%player%", stats.getPlayerName());
                            ctx.put("%wins%", String.valueOf(stats.getWins()));
                            ctx.put("%losses%", String.valueOf(stats.getLosses()));
                            ctx.put("%ratio%", String.format("%.2f", stats.getWinRatio()));
                            ctx.put("%profit%", String.valueOf((long) stats.getProfit()));
                            inv.setItem(r * 9 + c, buildItemFromSection(itemDef, player, ctx));
                        } else {
                            ConfigurationSection notPlayer = itemDef.getConfigurationSection("not-player");
                            if (notPlayer != null) {
                                inv.setItem(r * 9 + c, buildItemFromSection(notPlayer, player, placeholders));
                            }
                        }
                        multiCounters.put(keyChar, idx + 1);
                    } else {
                        inv.setItem(r * 9 + c, buildItemFromSection(itemDef, player, placeholders));
                    }
                }
            }

            // GuiType.valueOf needs the key to match a constant name once upper-cased, e.g. "top"
            // gives TOP; an unknown key throws after the inventory is already open and ends in the
            // catch below.
            player.openInventory(inv);
            plugin.getGuiTracker().setGuiType(player, GuiTracker.GuiType.valueOf(key.toUpperCase()));
        } catch (Exception e) {
            plugin.getMessageManager().sendMessage(player, "gui.open-failed");
            e.printStackTrace();
        }
    }

    /**
     * Builds one item from a definition section, replacing each placeholder key with its value in
     * the name, lore and action by plain text substitution.
     */
    private ItemStack buildItemFromSection(ConfigurationSection section, Player viewer, Map<String, String> placeholders) {
        String materialStr = section.getString("material", "STONE");
        Material mat = Material.matchMaterial(materialStr);
        // An unknown or misspelled material falls back to STONE instead of failing the whole menu.
        if (mat == null) mat = Material.STONE;
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // Materials without metadata, such as AIR, are returned bare, skipping name, lore, head,
        // glow and action.
        if (meta == null) return item;

        String name = section.getString("name", null);
        if (name != null) {
            for (Map.Entry<String, String> e : placeholders.entrySet())
                name = name.replace(e.getKey(), e.getValue());
            meta.setDisplayName(MessageUtils.colorize(name));
        }

        if (section.isList("lore")) {
            List<String> lore = new ArrayList<>();
            for (String line : section.getStringList("lore")) {
                String l = line;
                for (Map.Entry<String, String> e : placeholders.entrySet())
                    l = l.replace(e.getKey(), e.getValue());
                lore.add(MessageUtils.colorize(l));
            }
            meta.setLore(lore);
        }

        if (mat == Material.PLAYER_HEAD && meta instanceof SkullMeta) {
            SkullMeta skullMeta = (SkullMeta) meta;
            String texture = section.getString("HeadTexture", null);
            if (texture != null && !texture.isEmpty()) {
                // A fresh random UUID gives each textured head its own profile, not tied to any
                // real account.
                PlayerProfile profile = Bukkit.createPlayerProfile(UUID.randomUUID(), "custom");
                PlayerTextures textures = profile.getTextures();
                try {
                    // The texture value is base64 JSON; extract the skin URL from it
                    String decoded = new String(Base64.getDecoder().decode(texture));
                    // The regex keeps only the value of the url field; if no url field is found,
                    // the whole decoded text remains, the URL constructor throws, and the ignored
                    // exception leaves the head without a skin.
                    String url = decoded.replaceAll(".*\"url\":\"([^\"]+)\".*", "$1");
                    textures.setSkin(new URL(url));
                    profile.setTextures(textures);
                    skullMeta.setOwnerProfile(profile);
                } catch (Exception ignored) {}
            } else {
                // Without a texture, the head owner comes from the %player% placeholder, falling
                // back to the viewer's name.
                String target = placeholders.getOrDefault("%player%", viewer.getName());
                if (target != null && !target.isEmpty()) skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(target));
            }
        }

        if (section.contains("custom-model-data")) {
            meta.setCustomModelData(section.getInt("custom-model-data"));
        }

        // The glow comes from a Mending enchantment whose listing is hidden, so the item shows the
        // enchantment shimmer without enchantment text.
        if (section.getBoolean("glow", false)) {
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            meta.addEnchant(Enchantment.MENDING, 1, true);
        }

        // The action is stored under the plugin's cf_action key after substitution, e.g. "join
        // %id%" with %id% set to abc is stored as "join abc".
        if (section.isString("action")) {
            String action = section.getString("action");
            for (Map.Entry<String, String> e : placeholders.entrySet()) {
                if (action != null) action = action.replace(e.getKey(), e.getValue());
            }
            NamespacedKey key = new NamespacedKey(plugin, "cf_action");
            if (action != null) {
                meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, action);
            }
        }

        item.setItemMeta(meta);
        return item;
    }
}
