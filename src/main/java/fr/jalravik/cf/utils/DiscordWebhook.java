/*
 * Builds a webhook body of the form {"embeds":[{title, description, color}]} on the calling
 * thread. The texts come from messages.yml; %player%, %amount% (formatted by ConfigManager) and
 * %currency% are filled in the description. The finished bytes and the URL are captured by an
 * async task that does the POST, so messages are read before the thread switch and the network
 * wait never blocks the caller.
 */
package fr.jalravik.cf.utils;

import fr.jalravik.cf.CoinFlip;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Posts one embed, built from messages.yml "embed.create", "embed.win" or "embed.lose", to
 * discord.webhook-url, off the main thread. Nothing is sent while Discord is disabled or no URL is
 * set, and a failed post is only logged.
 */
public class DiscordWebhook {

    private final CoinFlip plugin;

    public DiscordWebhook(CoinFlip plugin) {
        this.plugin = plugin;
    }

    public void send(String embedKey, String playerName, double amount, String currency) {
        String url = plugin.getConfigManager().getDiscordWebhookUrl();
        if (!plugin.getConfigManager().isDiscordEnabled() || url == null || url.isEmpty()) return;

        FileConfiguration messages = plugin.getFileManager().getMessages();
        JsonObject embed = new JsonObject();
        // Missing keys give an empty title or description and colour 0 rather than null.
        embed.addProperty("title", messages.getString(embedKey + ".title", ""));
        embed.addProperty("description", messages.getString(embedKey + ".description", "")
                .replace("%player%", playerName)
                .replace("%amount%", plugin.getConfigManager().formatAmount(amount))
                .replace("%currency%", currency));
        // Discord takes the embed colour as a decimal RGB integer, e.g. 16766720.
        embed.addProperty("color", messages.getInt(embedKey + ".color", 0));
        JsonArray embeds = new JsonArray();
        embeds.add(embed);
        JsonObject body = new JsonObject();
        body.add("embeds", embeds);
        byte[] json = body.toString().getBytes(StandardCharsets.UTF_8);

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("User-Agent", "CoinFlips");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json);
                }
                // Reading the response code completes the request. Any status of 300 or more is
                // logged as a warning; a 2xx such as 204 is not.
                int status = connection.getResponseCode();
                connection.disconnect();
                if (status >= 300) {
                    plugin.getLogger().warning("Discord webhook answered HTTP " + status);
                }
            } catch (IOException | RuntimeException e) {
                plugin.getLogger().warning("Discord webhook failed: " + e);
            }
        });
    }
}
