// Stand-in for Minecraft's Component: a translatable text, rendered through the loaded mods' en_us language files.
package net.minecraft.network.chat;

import java.util.HashMap;
import java.util.Map;

public final class Component {
    /** Minecraft's language table: every loaded mod's assets/MODID/lang/en_us.json, filled by the host. */
    public static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String key;
    private final Object[] args;

    private Component(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    /** translatable(key, args) */
    public static Component m_237110_(String key, Object... args) {
        return new Component(key, args);
    }

    public String getString() {
        Object[] strings = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(args[i]);
        }
        return String.format(LANGUAGE.getOrDefault(key, key), strings);
    }
}
