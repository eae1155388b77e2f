/*
 * Builds chat messages for server commands from two fixed string tables, English and Arabic,
 * choosing one on every call from the configured server language. tr finds a template by key,
 * fills it through safeFormat, and passes the key, the filled text and the raw arguments to
 * Component.m_264642_. Both tables are filled once in the static initializer and then wrapped
 * read-only, so all calls share the same maps and nothing writes to them afterwards.
 */
package com.ixnovo.util;

import com.ixnovo.config.IxnoVoConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class ServerI18n {

    /**
     * English templates, which are also the second lookup for any key missing from the Arabic
     * table.
     */
    private static final Map<String, String> EN_US;
    /**
     * Arabic templates, used only when the configured language equals "ar_sa" ignoring case.
     */
    private static final Map<String, String> AR_SA;

    static {
        Map<String, String> en = new HashMap<>();
        en.put("ixnovo.command.stats.header", "=== IxnoVo: Ultimate Performance & Chunk Diagnostics ===");
        // Every placeholder here is %s, so arguments of any type print through their string form,
        // and null prints as "null".
        en.put("ixnovo.command.stats.summary", "Sweep Timer: %s (Next: %ss) | Ground Stacks: %s (%s items) | XP Orbs: %s | AI Throttled/s: %s");
        en.put("ixnovo.command.stats.top_entities_header", "Top 5 Chunks by Entities:");
        en.put("ixnovo.command.stats.entity_chunk_entry", "#%s [%s] Chunk (%s, %s) @ [%s, ~, %s] -> Entities: %s (Monsters: %s, Animals: %s, Items: %s)");
        en.put("ixnovo.command.stats.no_entity_chunks", "No active chunks with entities found.");
        en.put("ixnovo.command.stats.top_block_entities_header", "Top 5 Chunks by BlockEntities (TileEntities):");
        en.put("ixnovo.command.stats.block_entity_chunk_entry", "#%s [%s] Chunk (%s, %s) @ [%s, ~, %s] -> BlockEntities: %s (Entities: %s)");
        en.put("ixnovo.command.stats.no_block_entity_chunks", "No active chunks with block entities found.");
        en.put("ixnovo.command.clear.success", "[IxnoVo] Sweep completed: removed %s item stacks (%s total items) across all dimensions (%s protected/recent items spared).");
        en.put("ixnovo.command.toggle.paused", "[IxnoVo] Automatic ground item sweep timer is now PAUSED.");
        en.put("ixnovo.command.toggle.resumed", "[IxnoVo] Automatic ground item sweep timer is now RESUMED (next sweep in %s seconds).");
        EN_US = Collections.unmodifiableMap(en);

        Map<String, String> ar = new HashMap<>();
        ar.put("ixnovo.command.stats.header", "=== IxnoVo: تشخيص الأداء الفائق والشنكات ===");
        ar.put("ixnovo.command.stats.summary", "المؤقت: %s (القادم: %sث) | مجموعات العناصر: %s (%s عنصر) | الخبرة: %s | ذكاء اصطناعي مخفف/ث: %s");
        ar.put("ixnovo.command.stats.top_entities_header", "أعلى 5 شنكات من حيث الكائنات (Entities):");
        ar.put("ixnovo.command.stats.entity_chunk_entry", "#%s [%s] شنك (%s, %s) @ [%s, ~, %s] -> الكائنات: %s (وحوش: %s، حيوانات: %s، عناصر: %s)");
        ar.put("ixnovo.command.stats.no_entity_chunks", "لا توجد شنكات نشطة تحتوي على كائنات.");
        ar.put("ixnovo.command.stats.top_block_entities_header", "أعلى 5 شنكات من حيث البلوكات الوظيفية (BlockEntities):");
        ar.put("ixnovo.command.stats.block_entity_chunk_entry", "#%s [%s] شنك (%s, %s) @ [%s, ~, %s] -> البلوكات الوظيفية: %s (الكائنات: %s)");
        ar.put("ixnovo.command.stats.no_block_entity_chunks", "لا توجد شنكات نشطة تحتوي على بلوكات وظيفية.");
        // Each Arabic entry keeps the same count and order of %s placeholders as its English twin,
        // because tr passes one argument array to whichever table is chosen.
        ar.put("ixnovo.command.clear.success", "[IxnoVo] اكتمل المسح: تمت إزالة %s مجموعة عناصر (إجمالي %s عنصر) واستثناء %s عنصر محمي/حديث.");
        ar.put("ixnovo.command.toggle.paused", "[IxnoVo] تم إيقاف مؤقت المسح التلقائي مؤقتاً.");
        ar.put("ixnovo.command.toggle.resumed", "[IxnoVo] تم استئناف المسح التلقائي (المسح القادم خلال %s ثانية).");
        AR_SA = Collections.unmodifiableMap(ar);
    }

    private ServerI18n() {
    }

    public static MutableComponent tr(String key, Object... args) {
        String lang = IxnoVoConfig.SERVER_LANGUAGE.get();
        // A null language or any other value, such as "en_us" or "fr_fr", selects English.
        Map<String, String> table = (lang != null && lang.equalsIgnoreCase("ar_sa")) ? AR_SA : EN_US;

        // Lookup goes from the chosen table to English to the key itself; an unknown key with no
        // placeholders comes back unchanged, because String.format ignores extra arguments.
        String template = table.containsKey(key) ? table.get(key) : (EN_US.containsKey(key) ? EN_US.get(key) : key);

        // Format substitutions safely (bad placeholders fall back instead of throwing)
        String formatted = safeFormat(template, args);

        // Translatable component carrying the server-side formatted text as fallback
        // for clients that have no translation for the key.
        return Component.m_264642_(key, formatted, args);
    }

    /**
     * A null template yields an empty string, and with no arguments the template is returned as
     * is, so a literal percent sign is never read as a format code. Locale.ROOT keeps number
     * output the same whatever the host locale is.
     */
    public static String safeFormat(String template, Object... args) {
        if (template == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return template;
        }
        try {
            return String.format(Locale.ROOT, template, args);
        } catch (IllegalFormatException e) {
            // If the placeholders don't match the arguments, append the arguments to the raw template
            StringBuilder fallback = new StringBuilder(template);
            // Too few arguments throws, while extra ones do not. For example, "%s of %s" with only
            // "5" ends up as "%s of %s [5]".
            for (int i = 0; i < args.length; i++) {
                fallback.append(" [").append(args[i]).append("]");
            }
            return fallback.toString();
        }
    }
}
