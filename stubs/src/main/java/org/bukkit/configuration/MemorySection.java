// Stand-in of the Paper 1.21 API for the CoinFlips stand-in server: only the members that are called.
// Values live in nested maps; a dotted path walks them. Defaults (addDefault) sit in a second tree
// that is read only where the path has no value and no default is passed.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    /**
     * Only the section that addDefault was called on reads this tree; sections made by set have
     * none, whereas Bukkit's child sections look up the root defaults by full path.
     */
    protected MemorySection defaults;

    @Override public boolean contains(String path) { return get(path) != null; }
    @Override public boolean isSet(String path) { return get(path, null) != null; }
    @Override public Object get(String path) { return get(path, defaults == null ? null : defaults.get(path, null)); }

    @Override
    public Object get(String path, Object def) {
        Object value = this;
        for (String part : path.split("\\.")) {
            if (!(value instanceof MemorySection s)) return def;
            value = s.map.get(part);
        }
        return value == null ? def : value;
    }

    @Override
    public void set(String path, Object value) {
        MemorySection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);
            if (!(next instanceof MemorySection)) section.map.put(parts[i], next = new MemorySection());
            section = (MemorySection) next;
        }
        if (value instanceof Map<?, ?> m) {
            MemorySection child = new MemorySection();
            m.forEach((k, v) -> child.set(String.valueOf(k), v));
            value = child;
        }
        if (value == null) section.map.remove(parts[parts.length - 1]); else section.map.put(parts[parts.length - 1], value);
    }

    @Override
    public void addDefault(String path, Object value) {
        if (defaults == null) defaults = new MemorySection();
        defaults.set(path, value);
    }

    @Override public String getString(String path) { return getString(path, null); }
    @Override public String getString(String path, String def) { Object v = get(path, def); return v == null || v instanceof MemorySection ? def : String.valueOf(v); }
    @Override public boolean isString(String path) { return get(path) instanceof String; }
    @Override public int getInt(String path) { return getInt(path, 0); }
    @Override public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }
    @Override public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }
    @Override public double getDouble(String path, double def) { return get(path, def) instanceof Number n ? n.doubleValue() : def; }
    @Override public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }
    @Override public boolean isList(String path) { return get(path) instanceof List; }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Any element, null or nested ones included, becomes text here; Bukkit keeps only strings
        // and primitive wrappers.
        if (getList(path) != null) getList(path).forEach(v -> out.add(String.valueOf(v)));
        return out;
    }

    @Override public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof MemorySection s ? s : null; }
    @Override public boolean isConfigurationSection(String path) { return get(path) instanceof MemorySection; }

    /** Plain nested maps, for writing out. */
    protected Map<String, Object> toMap(boolean withDefaults) {
        Map<String, Object> out = new LinkedHashMap<>();
        // Merges only top-level keys: a section set in map replaces the whole default section of
        // that key, where Bukkit fills in nested defaults.
        if (withDefaults && defaults != null) out.putAll(defaults.toMap(false));
        map.forEach((k, v) -> out.put(k, v instanceof MemorySection s ? s.toMap(false) : v));
        return out;
    }
}
