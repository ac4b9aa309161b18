// Stand-in for Minecraft's Language (stubs/): the en_us strings read from assets/<namespace>/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> strings = new HashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    /** A missing key shows as the key itself. */
    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }

    /** Loads the namespace's en_us.json from the class path, if it has one. */
    public void load(ClassLoader loader, String namespace) throws IOException {
        try (InputStream in = loader.getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            Map<String, String> read = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
            strings.putAll(read);
        }
    }
}
