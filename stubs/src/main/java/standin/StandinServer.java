// Stand-in Paper 1.21 server for trying CoinFlips (not the real Paper). It loads a plug-in jar, or a
// classes folder, in its own class loader as a server does, with plugins/<name>/ as data folder,
// registers an in-memory Vault economy, lists Vault and PlaceholderAPI as present, and drives the
// plug-in with one action a line from standard input:
//   join <name> [balance] | op <name> | quit <name> | cmd <name|console> <command line without />
//   tab <name> <command line> | click <name> <slot> | drag <name> <slot> | close <name> | view <name>
//   tick [n] | balance <name> | papi <name> <text> | stop          ("#" starts a comment)
// It prints "[<name>] <text>" for every message, "[broadcast] <text>" for broadcasts, colours removed,
// and the plug-in's log.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;
import org.yaml.snakeyaml.Yaml;

/**
 * Acts as the server, plugin manager, services manager and item factory at once, and is reached
 * through Bukkit once the constructor sets it. run takes each input line, strips any comment,
 * splits it into a verb, a name and the rest, and passes these to act. act either changes the
 * server's state or fires an event. fire delivers an event through reflection to the handlers that
 * registerEvents recorded. Each printed line also goes into output under that list's lock, so run
 * can return exactly the lines printed since it started, async ones included.
 */
public final class StandinServer implements Server, PluginManager, ServicesManager, ItemFactory {
    private final File workDir;
    private final PrintStream out;
    private final List<String> output = new ArrayList<>();
    private final Map<UUID, StandinPlayer> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Object[]> handlers = new ArrayList<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
    private final StandinScheduler scheduler = new StandinScheduler();
    private final StandinEconomy economy = new StandinEconomy();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { emit("[console] " + message); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String name) { return true; }
    };
    private boolean running = true;

    public StandinServer(File workDir, PrintStream out) throws IOException {
        this.workDir = workDir;
        this.out = out;
        Bukkit.setServer(this);
        File bStats = new File(workDir, "plugins/bStats/config.yml");
        if (!bStats.exists()) {
            bStats.getParentFile().mkdirs();
            Files.writeString(bStats.toPath(), "enabled: false\n");
        }
        for (String name : List.of("Vault", "PlaceholderAPI")) plugins.put(name, new Present(name));
        register(Economy.class, economy, plugins.get("Vault"), ServicePriority.Normal);
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        if (args.length != 1) {
            out.println("usage: java -jar paper-standin-1.21-all.jar <plug-in jar>   (actions on standard input)");
            System.exit(2);
        }
        StandinServer server = new StandinServer(new File("."), out);
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; server.running && (line = in.readLine()) != null; ) server.run(line);
        server.stop();
        System.exit(0);
    }

    /** Loads and enables the plug-in found in a jar or a classes folder. */
    public JavaPlugin load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        byte[] yml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml = in.readAllBytes();
        }
        PluginDescriptionFile description = new PluginDescriptionFile(new ByteArrayInputStream(yml));
        Map<String, Object> raw = new Yaml().load(new ByteArrayInputStream(yml));
        if (raw.get("permissions") instanceof Map<?, ?> perms) {
            perms.forEach((k, v) -> permissionDefaults.put(String.valueOf(k), v instanceof Map<?, ?> m ? String.valueOf(m.get("default")) : "op"));
        }
        description.getCommands().forEach((name, options) -> {
            PluginCommand command = new PluginCommand(name);
            commands.put(name.toLowerCase(Locale.ROOT), command);
            if (options != null && options.get("aliases") instanceof List<?> aliases) {
                aliases.forEach(a -> commands.put(String.valueOf(a).toLowerCase(Locale.ROOT), command));
            }
        });
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(workDir, "plugins/" + description.getName()), logger(description.getName()));
        plugins.put(description.getName(), plugin);
        emit("[server] Enabling " + description.getName() + " v" + description.getVersion());
        plugin.setEnabled(true);
        return plugin;
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                emit("[" + name + "] " + (r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ") + r.getMessage());
                if (r.getThrown() != null) r.getThrown().printStackTrace();
            }

            @Override public void flush() {}
            @Override public void close() {}
        });
        return logger;
    }

    /** Prints a line without colour codes and keeps it for {@link #output()}. */
    void emit(String line) {
        String plain = line.replaceAll("§[0-9a-fk-orxA-FK-ORX]", "");
        synchronized (output) {
            output.add(plain);
            out.println(plain);
        }
    }

    /** Every line printed so far, the plug-in's asynchronous answers included. */
    public List<String> output() {
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    /** Runs one action and returns the lines it printed. */
    public List<String> run(String line) {
        int from = output().size();
        String action = line.contains("#") ? line.substring(0, line.indexOf('#')) : line;
        String[] words = action.stripLeading().split(" +", 3);
        if (words[0].isEmpty()) return List.of();
        emit("> " + action.trim());
        try {
            act(words[0], words.length > 1 ? words[1] : "", words.length > 2 ? words[2] : "");
        } catch (RuntimeException e) {
            emit("[server] " + e);
            e.printStackTrace();
        }
        List<String> all = output();
        return all.subList(Math.min(from, all.size()), all.size());
    }

    private void act(String verb, String name, String rest) {
        StandinPlayer player = "console".equals(name) || name.isEmpty() ? null : known(name);
        switch (verb) {
            case "join" -> {
                player = player != null ? player : new StandinPlayer(this, name, offlineId(name));
                synchronized (players) {
                    players.put(player.getUniqueId(), player);
                }
                if (!rest.isEmpty()) economy.setBalance(player, Double.parseDouble(rest));
                player.online = true;
                emit("[server] " + name + " joined the game");
                fire(new PlayerJoinEvent(player));
            }
            case "op" -> {
                ops.add(name.toLowerCase(Locale.ROOT));
                emit("[server] Made " + name + " a server operator");
            }
            case "quit" -> {
                online(player).closeInventory();
                fire(new PlayerQuitEvent(player));
                player.online = false;
                emit("[server] " + name + " left the game");
            }
            case "cmd", "tab" -> command(verb.equals("tab"), player == null ? console : online(player), rest);
            case "click", "drag" -> {
                StandinInventory open = online(player).open;
                if (open == null) {
                    emit("[server] " + name + " has no menu open");
                    return;
                }
                int slot = Integer.parseInt(rest.trim());
                InventoryInteractEvent event = verb.equals("click") ? new InventoryClickEvent(open, player, slot) : new InventoryDragEvent(open, player);
                fire(event);
                boolean takes = !event.isCancelled() && verb.equals("click") && open.getItem(slot) != null;
                if (takes) open.setItem(slot, null);
                emit("[server] " + verb + " on slot " + slot + (event.isCancelled() ? " cancelled" : takes ? ": item taken" : " allowed"));
            }
            case "close" -> online(player).closeInventory();
            case "view" -> view(online(player));
            case "tick" -> {
                for (int i = name.isEmpty() ? 1 : Integer.parseInt(name); i > 0; i--) scheduler.tick();
            }
            case "balance" -> emit("[balance] " + name + " " + economy.getBalance(online(player)));
            case "papi" -> emit("[papi] " + PlaceholderAPI.setPlaceholders(online(player), rest));
            case "stop" -> stop();
            default -> emit("[server] Unknown action: " + verb);
        }
    }

    private StandinPlayer online(StandinPlayer player) {
        if (player == null || !player.online) throw new IllegalArgumentException("no such player online");
        return player;
    }

    /**
     * Unlike a real server, this checks no command permission from plugin.yml and ignores what
     * onCommand returns, so a false result sends no usage message. For tab, splitting with limit
     * -1 keeps a trailing empty argument, so "cf " completes an empty first argument.
     */
    private void command(boolean tab, CommandSender sender, String line) {
        String[] parts = tab ? line.split(" ", -1) : line.trim().split(" +");
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        if (tab) {
            List<String> options = command.getTabCompleter().onTabComplete(sender, command, parts[0], args);
            emit("[tab] " + String.join(", ", options));
        } else {
            command.getExecutor().onCommand(sender, command, parts[0], args);
        }
    }

    private void view(StandinPlayer player) {
        if (player.open == null) {
            emit("[view] " + player.getName() + " has no menu open");
            return;
        }
        emit("[view] " + player.open.getTitle());
        for (int i = 0; i < player.open.getSize(); i++) {
            ItemStack item = player.open.getItem(i);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            StringBuilder line = new StringBuilder("[view] slot " + i + ": " + item.getType());
            if (meta.getDisplayName() != null) line.append(" \"").append(meta.getDisplayName()).append('"');
            if (meta.getLore() != null) line.append(" | ").append(String.join(" / ", meta.getLore()));
            for (NamespacedKey key : meta.getPersistentDataContainer().getKeys()) {
                String name = key.getKey().equals("cf_action") ? "action" : key.getKey();
                line.append(" | ").append(name).append('=').append(meta.getPersistentDataContainer().get(key, org.bukkit.persistence.PersistentDataType.STRING));
            }
            if (meta instanceof SkullMeta skull && (skull.getOwningPlayer() != null || skull.getOwnerProfile() != null)) {
                line.append(" | head=").append(skull.getOwningPlayer() != null ? skull.getOwningPlayer().getName() : skull.getOwnerProfile().getName());
            }
            emit(line.toString());
        }
    }

    /** Disables the plug-ins and stops the async threads; later actions are refused. */
    public void stop() {
        if (!running) return;
        running = false;
        for (Plugin plugin : plugins.values()) disablePlugin(plugin);
        scheduler.shutdown();
        emit("[server] Stopped");
    }

    /**
     * Differs from Bukkit, where a "not op" default grants only to players who are not operators
     * and a "false" default grants to nobody. Here an operator passes every check, and "not op"
     * grants to everyone. Child and wildcard permissions are not resolved.
     */
    boolean hasPermission(String name, String permission) {
        String def = permissionDefaults.getOrDefault(permission, "op");
        return ops.contains(name.toLowerCase(Locale.ROOT)) || def.equalsIgnoreCase("true") || def.equalsIgnoreCase("not op");
    }

    /**
     * Handlers run in the order they were registered, with no event priorities and no
     * ignoreCancelled filtering, unlike Bukkit.
     */
    void fire(Event event) {
        for (Object[] handler : new ArrayList<>(handlers)) {
            Method method = (Method) handler[1];
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                method.invoke(handler[0], event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                System.err.println("Could not pass event " + event.getClass().getSimpleName() + " to " + ((Plugin) handler[2]).getName());
                (e.getCause() != null ? e.getCause() : e).printStackTrace();
            }
        }
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private StandinPlayer known(String name) {
        synchronized (players) {
            return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
        }
    }

    // Server
    @Override public PluginManager getPluginManager() { return this; }
    @Override public StandinScheduler getScheduler() { return scheduler; }
    @Override public ServicesManager getServicesManager() { return this; }
    @Override public ItemFactory getItemFactory() { return this; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    /**
     * Matches only a whole name, ignoring case, unlike Bukkit, which falls back to the best match
     * on a name prefix.
     */
    @Override
    public Player getPlayer(String name) {
        StandinPlayer player = known(name);
        return player != null && player.online ? player : null;
    }

    @Override
    public Player getPlayer(UUID id) {
        synchronized (players) {
            StandinPlayer player = players.get(id);
            return player != null && player.online ? player : null;
        }
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandinPlayer player = known(name);
        return player != null ? player : new StandinPlayer(this, name, offlineId(name));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        synchronized (players) {
            return players.getOrDefault(id, new StandinPlayer(this, null, id));
        }
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            return players.values().stream().filter(p -> p.online).toList();
        }
    }

    /**
     * The holder is dropped, and the size is not checked to be a multiple of 9 up to 54 as Bukkit
     * requires.
     */
    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) { return new StandinInventory(size, title); }
    /**
     * The UUID is ignored, and nothing rejects a call where both arguments are null.
     */
    @Override public PlayerProfile createPlayerProfile(UUID uniqueId, String name) { return new StandinMeta.Profile(name); }

    /**
     * Only prints the one line and sends nothing to players, but still returns the count of
     * players online.
     */
    @Override
    public int broadcastMessage(String message) {
        emit("[broadcast] " + message);
        return getOnlinePlayers().size();
    }

    // ItemFactory
    @Override public ItemMeta getItemMeta(Material material) { return material == Material.PLAYER_HEAD ? new StandinMeta.Skull() : new StandinMeta(); }

    // PluginManager
    @Override public Plugin getPlugin(String name) { return plugins.get(name); }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Object[] {listener, method, plugin});
            }
        }
    }

    /**
     * Services that the plug-in registered stay in place, unlike on a real server, which
     * unregisters them when the plug-in is disabled.
     */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (!(plugin instanceof JavaPlugin javaPlugin) || !javaPlugin.isEnabled()) return;
        emit("[server] Disabling " + plugin.getName());
        javaPlugin.setEnabled(false);
        scheduler.cancelTasks(plugin);
        handlers.removeIf(h -> h[2] == plugin);
    }

    // ServicesManager
    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        services.put(service, new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }

    /** Vault and PlaceholderAPI, present as plug-ins so that the plug-in hooks into them. */
    private record Present(String getName) implements Plugin {
        @Override public File getDataFolder() { return null; }
        @Override public PluginDescriptionFile getDescription() { return null; }
        @Override public Logger getLogger() { return Logger.getLogger(getName); }
        @Override public boolean isEnabled() { return true; }
    }
}
