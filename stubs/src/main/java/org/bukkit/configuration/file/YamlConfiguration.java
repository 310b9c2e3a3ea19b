// Stand-in of the Paper 1.21 API for the CoinFlips stand-in server: only the members that are called.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    /** A missing or unreadable file gives an empty configuration, as on a real server. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                Object root = new Yaml().load(in);
                // A root that is not a map, such as a top-level list, leaves this configuration
                // empty with no message, whereas Bukkit's loader reports such a file as an invalid
                // configuration.
                if (root instanceof Map<?, ?> m) m.forEach((k, v) -> config.set(String.valueOf(k), v));
            } catch (IOException | RuntimeException e) {
                // Load errors go to standard error in this stub, whereas Bukkit logs them at
                // SEVERE through its own logger.
                System.err.println("Cannot load " + file + ": " + e);
            }
        }
        return config;
    }

    public YamlConfigurationOptions options() { return options; }

    public void save(File file) throws IOException {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String text = new Yaml(dump).dump(toMap(options.copyDefaults));
        if (options.header != null) text = "# " + options.header.replace("\n", "\n# ") + "\n" + text;
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }
}
