// Stand-in for the host (Minecraft 1.21.1): a named-value tag for saving; missing values read as 0, "" or an empty tag.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Numeric getters here return 0 unless the stored value has exactly that Java type, whereas the
 * game's convert any numeric tag, so a long read with getInt gives 0 here.
 */
public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();
    public Set<String> getAllKeys() { return values.keySet(); }
    public void remove(String key) { values.remove(key); }
    public void putUUID(String key, UUID v) { values.put(key, v); }
    public boolean hasUUID(String key) { return values.get(key) instanceof UUID; }
    public UUID getUUID(String key) { return (UUID) values.get(key); }
    public void putLong(String key, long v) { values.put(key, v); }
    public long getLong(String key) { return values.get(key) instanceof Long v ? v : 0L; }
    public void putInt(String key, int v) { values.put(key, v); }
    public int getInt(String key) { return values.get(key) instanceof Integer v ? v : 0; }
    public void putFloat(String key, float v) { values.put(key, v); }
    public float getFloat(String key) { return values.get(key) instanceof Float v ? v : 0f; }
    public void putDouble(String key, double v) { values.put(key, v); }
    public double getDouble(String key) { return values.get(key) instanceof Double v ? v : 0d; }
    public void putBoolean(String key, boolean v) { values.put(key, v); }
    public boolean getBoolean(String key) { return values.get(key) instanceof Boolean v && v; }
    public void putString(String key, String v) { values.put(key, v); }
    public String getString(String key) { return values.get(key) instanceof String v ? v : ""; }
    public void put(String key, CompoundTag v) { values.put(key, v); }
    public CompoundTag getCompound(String key) { return values.get(key) instanceof CompoundTag v ? v : new CompoundTag(); }
    public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        values.forEach((k, v) -> out.values.put(k, v instanceof CompoundTag t ? t.copy() : v));
        return out;
    }
}
