// Stand-in for the host (Minecraft 1.21.1): chat text; translatable text resolves from assets/<namespace>/lang/en_us.json.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Component {
    private static final Map<String, JsonObject> LANG = new HashMap<>();
    private final String text; private final boolean translate;
    private Component(String text, boolean translate) { this.text = text; this.translate = translate; }
    public static Component literal(String text) { return new Component(text, false); }
    public static Component translatable(String key) { return new Component(key, true); }
    /** A key is looked up in the language file of each of its dot-separated parts, as a namespace. */
    public String getString() {
        // The game merges all namespaces' language files into one table; here only files named by
        // a part of the key are searched, so other keys stay untranslated.
        if (translate) for (String namespace : text.split("\\.")) {
            JsonObject lang = LANG.computeIfAbsent(namespace, Component::load);
            if (lang.has(text)) return lang.get(text).getAsString();
        }
        return text;
    }
    private static JsonObject load(String namespace) {
        try (InputStream in = Component.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            return in == null ? new JsonObject() : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) { return new JsonObject(); }
    }
    @Override public String toString() { return getString(); }
}
