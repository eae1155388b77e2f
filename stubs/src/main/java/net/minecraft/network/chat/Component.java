// Stand-in for Minecraft (the game, not available here): a chat text, literal or translatable.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text, without styles. */
    String getString();

    /** A copy that can be styled and appended to without changing this one. */
    MutableComponent m_6881_();

    /** A literal text. */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    /** An empty text. */
    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    /** A translatable text: the translation of the key where one is known, else the key. */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, null, new Object[0]);
    }

    /** A translatable text whose %s (or %n$s) take the args. */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, null, args == null ? new Object[0] : args.clone());
    }

    /** A translatable text shown as {@code fallback} where no translation is known. */
    static MutableComponent m_264642_(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args == null ? new Object[0] : args.clone());
    }
}
