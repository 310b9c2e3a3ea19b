/*
 * Starts up and shuts down the coin flip betting plugin. onEnable builds each manager with a
 * reference back to the plugin and starts the update checker. It then opens the database and
 * registers the coinflips command, three event listeners, the Vault economy hook, metrics and an
 * optional PlaceholderAPI expansion. The managers are handed out through getters, and a static
 * instance lets code without a plugin reference reach the same objects. onDisable stops update
 * checks, cancels games and closes the database, and each step is guarded against a field left
 * null by a failed start.
 */
package fr.jalravik.cf;

import org.bstats.bukkit.Metrics;
import fr.jalravik.cf.commands.CoinFlipCommand;
import fr.jalravik.cf.gui.GuiManager;
import fr.jalravik.cf.gui.GuiTracker;
import fr.jalravik.cf.listeners.AnimationListener;
import fr.jalravik.cf.listeners.GuiListener;
import fr.jalravik.cf.listeners.PlayerListener;
import fr.jalravik.cf.managers.BroadcastManager;
import fr.jalravik.cf.managers.ChallengeManager;
import fr.jalravik.cf.managers.ConfigManager;
import fr.jalravik.cf.managers.CooldownManager;
import fr.jalravik.cf.managers.DatabaseManager;
import fr.jalravik.cf.managers.FileManager;
import fr.jalravik.cf.managers.GameManager;
import fr.jalravik.cf.managers.MessageManager;
import fr.jalravik.cf.managers.StatsManager;
import fr.jalravik.cf.managers.UpdateChecker;
import fr.jalravik.cf.utils.CoinFlipPlaceholders;
import fr.jalravik.cf.utils.DiscordWebhook;
import fr.jalravik.cf.utils.EconomyUtils;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * CoinFlips - Main Plugin Class
 * Coin flip betting system
 */
public class CoinFlip extends JavaPlugin {

    /**
     * Assigned as the very first step of onEnable, so managers constructed afterwards can already
     * call getInstance; it is null until the plugin has been enabled.
     */
    private static CoinFlip instance;

    private ConfigManager configManager;
    private MessageManager messageManager;
    private GameManager gameManager;
    private StatsManager statsManager;
    private CooldownManager cooldownManager;
    private FileManager fileManager;
    private UpdateChecker updateChecker;
    private BroadcastManager broadcastManager;
    private ChallengeManager challengeManager;
    private GuiTracker guiTracker;
    private DatabaseManager databaseManager;
    private GuiManager guiManager;
    private DiscordWebhook discordWebhook;

    @Override
    public void onEnable() {
        instance = this;

        // Initialize configurations and managers first
        try {
            // Managers are built in this order inside one try block; if any constructor throws,
            // every later field stays null and the outer catch disables the plugin.
            this.fileManager = new FileManager(this);
            this.configManager = new ConfigManager(this);
            this.messageManager = new MessageManager(this);
            this.gameManager = new GameManager(this);
            this.statsManager = new StatsManager(this);
            this.cooldownManager = new CooldownManager(this);
            this.broadcastManager = new BroadcastManager(this);
            this.challengeManager = new ChallengeManager(this);
            this.updateChecker = new UpdateChecker(this);
            this.updateChecker.start();

            // Initialize database; a failure here is logged but does not disable the plugin
            this.databaseManager = new DatabaseManager(this);
            // This inner try keeps a database failure from reaching the outer catch, so the plugin
            // keeps running with a database manager whose init did not complete.
            try {
                databaseManager.init();
                getLogger().info("✓ Database initialized (" + configManager.getDatabaseType() + ")");
            } catch (Exception e) {
                getLogger().severe("Failed to initialize database: " + e.getMessage());
                e.printStackTrace();
            }

            this.guiTracker = new GuiTracker(this);
            this.guiManager = new GuiManager(this);
            this.discordWebhook = new DiscordWebhook(this);

            // Register commands
            CoinFlipCommand cmd = new CoinFlipCommand(this);
            // Bukkit's getCommand returns null for a command that plugin.yml does not declare,
            // which would throw here and be handled by the outer catch as a failed start.
            getCommand("coinflips").setExecutor(cmd);
            getCommand("coinflips").setTabCompleter(cmd);

            // Register listeners
            Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);
            Bukkit.getPluginManager().registerEvents(new GuiListener(this), this);
            Bukkit.getPluginManager().registerEvents(new AnimationListener(this), this);

            // Initialize Vault economy
            EconomyUtils.initialize();
            getLogger().info("✓ Vault economy hook enabled");

            // Initialize bStats metrics (ID: 32030)
            new Metrics(this, 32030);
            getLogger().info("✓ bStats metrics enabled");

            // Initialize PlaceholderAPI hook if available
            if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
                // The expansion is only constructed and registered when the PlaceholderAPI plugin
                // is loaded, so servers without it skip this class entirely.
                new CoinFlipPlaceholders(this).register();
                getLogger().info("✓ PlaceholderAPI hook enabled");
            }
        } catch (Exception e) {
            getLogger().severe("Failed to initialize CoinFlips!");
            e.printStackTrace();
            // Disabling an enabled plugin makes Bukkit call onDisable, so shutdown can run on a
            // half-built plugin; this is why each step there checks its field for null.
            Bukkit.getPluginManager().disablePlugin(this);
        }

    }

    @Override
    public void onDisable() {
        // Stop update checks, cancel active games and close the database
        if (updateChecker != null) {
            updateChecker.stop();
        }

        // Games are cancelled before the database is closed, so whatever cancelAllGames does still
        // runs while the database manager is open.
        if (gameManager != null) {
            gameManager.cancelAllGames();
        }

        if (databaseManager != null) {
            databaseManager.close();
        }

        getLogger().info("CoinFlips Plugin disabled!");
    }


    /**
     * Returns the plugin stored during onEnable; the getters below just return their fields and
     * can yield null before enable or after a start that failed partway through.
     */
    public static CoinFlip getInstance() {
        return instance;
    }

    public GuiTracker getGuiTracker() {
        return guiTracker;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public GameManager getGameManager() {
        return gameManager;
    }

    public StatsManager getStatsManager() {
        return statsManager;
    }

    public CooldownManager getCooldownManager() {
        return cooldownManager;
    }

    public FileManager getFileManager() {
        return fileManager;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    public BroadcastManager getBroadcastManager() {
        return broadcastManager;
    }

    public ChallengeManager getChallengeManager() {
        return challengeManager;
    }

    public DiscordWebhook getDiscordWebhook() {
        return discordWebhook;
    }

    public GuiManager getGuiManager() {
        return guiManager;
    }
}
