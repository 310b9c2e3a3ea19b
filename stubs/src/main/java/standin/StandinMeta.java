// Stand-in server for trying CoinFlips (not the real Paper): item meta with its persistent data; the
// nested Skull is the meta of a PLAYER_HEAD. Also the player profile with its textures.
package standin;

import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/**
 * One object serves as both the item meta and its persistent data container, and clone copies
 * every collection so that copies do not share state. The nested Skull keeps either an owning
 * player or a profile, never both.
 */
class StandinMeta implements ItemMeta, PersistentDataContainer {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Map<NamespacedKey, Object> data = new LinkedHashMap<>();
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

    @Override public String getDisplayName() { return displayName; }
    @Override public void setDisplayName(String name) { displayName = name; }
    @Override public List<String> getLore() { return lore; }
    @Override public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    @Override public void setCustomModelData(Integer data) { customModelData = data; }
    /**
     * The ignoreLevelRestriction argument has no effect in this stub, so any level is stored,
     * unlike a real server, which refuses a level above the maximum unless the restriction is
     * ignored.
     */
    @Override public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) { return enchants.put(ench, level) == null; }
    @Override public void addItemFlags(ItemFlag... add) { flags.addAll(List.of(add)); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return this; }
    @Override public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { data.put(key, value); }
    /**
     * Both has and get ignore the data type and look only at the key, unlike a real container,
     * which checks that the stored value has the requested type.
     */
    @Override public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return data.containsKey(key); }
    @SuppressWarnings("unchecked")
    @Override public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) { return (C) data.get(key); }
    @Override public Set<NamespacedKey> getKeys() { return data.keySet(); }

    @Override
    public StandinMeta clone() {
        try {
            StandinMeta copy = (StandinMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.flags = EnumSet.copyOf(flags);
            copy.data = new LinkedHashMap<>(data);
            copy.enchants = new LinkedHashMap<>(enchants);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    static final class Skull extends StandinMeta implements SkullMeta {
        private OfflinePlayer owner;
        private PlayerProfile profile;

        @Override public OfflinePlayer getOwningPlayer() { return owner; }
        @Override public boolean setOwningPlayer(OfflinePlayer owner) { this.owner = owner; profile = null; return true; }
        @Override public PlayerProfile getOwnerProfile() { return profile; }
        @Override public void setOwnerProfile(PlayerProfile profile) { this.profile = profile; owner = null; }
        @Override public Skull clone() { return (Skull) super.clone(); }
    }

    static final class Profile implements PlayerProfile, PlayerTextures {
        private final String name;
        private URL skin;

        Profile(String name) { this.name = name; }

        @Override public String getName() { return name; }
        @Override public PlayerTextures getTextures() { return this; }
        @Override public void setTextures(PlayerTextures textures) { skin = textures == null ? null : textures.getSkin(); }
        @Override public URL getSkin() { return skin; }
        @Override public void setSkin(URL skinUrl) { skin = skinUrl; }
    }
}
