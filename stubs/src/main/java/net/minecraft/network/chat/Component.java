// Stand-in for Minecraft (the game, not available here): a chat text, literal or translatable.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text, without styles. */
    String getString();

    /** A literal text. */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    /** An empty text. */
    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    /** A translatable text shown as {@code fallback} where no translation is known. */
    static MutableComponent m_264642_(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args == null ? new Object[0] : args.clone());
    }
}
