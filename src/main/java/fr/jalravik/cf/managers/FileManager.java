package fr.jalravik.cf.managers;

import fr.jalravik.cf.CoinFlip;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Writes the bundled config.yml, messages.yml and guis.yml into the data folder when they are
 * absent. config.yml is the plugin's own config, so plugin.getConfig() reads the same file.
 */
public class FileManager {

    private final CoinFlip plugin;
    private FileConfiguration messages;

    public FileManager(CoinFlip plugin) {
        this.plugin = plugin;
        plugin.saveDefaultConfig();
        if (!new File(plugin.getDataFolder(), "guis.yml").exists()) {
            plugin.saveResource("guis.yml", false);
        }
        reloadMessages();
    }

    public FileConfiguration getConfig() {
        return plugin.getConfig();
    }

    public FileConfiguration getMessages() {
        return messages;
    }

    public void reloadConfig() {
        plugin.reloadConfig();
    }

    public void reloadMessages() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }
}
