// Stand-in for Minecraft (the game, not available here): a chat text that holds its style.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final String text;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private ChatFormatting color;
    private final Set<ChatFormatting> formats = new LinkedHashSet<>();
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, String fallback, Object[] args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    /** Applies a colour (replacing the one held) or a format. */
    public MutableComponent m_130940_(ChatFormatting formatting) {
        if (formatting.isFormat()) {
            formats.add(formatting);
        } else {
            color = formatting;
        }
        return this;
    }

    /** Applies each colour or format in turn. */
    public MutableComponent m_130944_(ChatFormatting... formattings) {
        for (ChatFormatting f : formattings) {
            m_130940_(f);
        }
        return this;
    }

    /** Appends the text after this one (and after what was appended before). */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, key, fallback, args);
        copy.color = color;
        copy.formats.addAll(formats);
        for (Component sibling : siblings) {
            copy.siblings.add(sibling.m_6881_());
        }
        return copy;
    }

    /** The colour and formats held, colour first. */
    public List<ChatFormatting> getStyle() {
        List<ChatFormatting> style = new ArrayList<>();
        if (color != null) {
            style.add(color);
        }
        style.addAll(formats);
        return Collections.unmodifiableList(style);
    }

    /** This text and then the ones appended to it. */
    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(ownString());
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    private String ownString() {
        if (key == null) {
            return text;
        }
        // The translation is the pattern where the language in use has one (a server's has none); else the
        // fallback, else the key. %s and %n$s take the args.
        String translated = Language.get(key);
        String pattern = translated != null ? translated : fallback != null ? fallback : key;
        StringBuilder out = new StringBuilder();
        Matcher m = ARG.matcher(pattern);
        int next = 0;
        int last = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            if (m.group(2).equals("%")) {
                out.append('%');
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index >= 0 && index < args.length) {
                Object arg = args[index];
                out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
            } else {
                out.append(m.group());
            }
        }
        return out.append(pattern.substring(last)).toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
