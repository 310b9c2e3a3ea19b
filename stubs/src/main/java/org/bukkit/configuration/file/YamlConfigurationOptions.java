// Stand-in of the Paper 1.21 API for the CoinFlips stand-in server: only the members that are called.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    String header;
    boolean copyDefaults;

    public YamlConfigurationOptions header(String value) { header = value; return this; }
    public YamlConfigurationOptions copyDefaults(boolean value) { copyDefaults = value; return this; }
}
