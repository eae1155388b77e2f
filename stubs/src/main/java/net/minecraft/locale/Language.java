// Stand-in for Minecraft (the game, not available here): the translation table translatable texts are shown with.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    /** Empty until a client loads its language: a server shows fallbacks and keys. */
    private static volatile Map<String, String> table = Collections.emptyMap();

    private Language() {
    }

    /** The translation of the key, null if there is none. */
    public static String get(String key) {
        return table.get(key);
    }

    /**
     * Loads the language {@code code} (e.g. en_us) from every {@code assets/<namespace>/lang/<code>.json} the class
     * loader holds for the namespaces, later namespaces overriding earlier ones, and makes it the table in use.
     */
    public static void load(ClassLoader classLoader, String code, Iterable<String> namespaces) {
        Map<String, String> loaded = new HashMap<>();
        for (String namespace : namespaces) {
            URL url = classLoader.getResource("assets/" + namespace + "/lang/" + code + ".json");
            if (url == null) {
                continue;
            }
            try (InputStream in = url.openStream()) {
                JsonObject json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    loaded.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read " + url, e);
            }
        }
        table = Collections.unmodifiableMap(loaded);
    }
}
