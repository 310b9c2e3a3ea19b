package fr.jalravik.cf.managers;

import fr.jalravik.cf.CoinFlip;
import fr.jalravik.cf.utils.MessageUtils;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Sends messages.yml texts behind the configured prefix. Placeholders come as pairs, e.g.
 * "%amount%", "100"; a key missing from messages.yml shows the key itself.
 */
public class MessageManager {

    private final CoinFlip plugin;

    public MessageManager(CoinFlip plugin) {
        this.plugin = plugin;
    }

    public void sendMessage(CommandSender sender, String key, String... placeholders) {
        send(sender, getMessageWithPlaceholders(key, placeholders));
    }

    /** Sends each line of a list key as sendMessage does; a key that holds no list goes to sendMessage. */
    public void sendListMessage(CommandSender sender, String key, String... placeholders) {
        if (!plugin.getFileManager().getMessages().isList(key)) {
            sendMessage(sender, key, placeholders);
            return;
        }
        for (String line : plugin.getFileManager().getMessages().getStringList(key)) {
            send(sender, replace(line, placeholders));
        }
    }

    public void sendHelp(Player player) {
        sendListMessage(player, "help");
    }

    public String getMessageWithPlaceholders(String key, String... placeholders) {
        return replace(plugin.getFileManager().getMessages().getString(key, key), placeholders);
    }

    private void send(CommandSender sender, String text) {
        sender.sendMessage(MessageUtils.colorize(plugin.getConfigManager().getPrefix() + text));
    }

    private String replace(String text, String... placeholders) {
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            text = text.replace(placeholders[i], placeholders[i + 1]);
        }
        return text;
    }
}
