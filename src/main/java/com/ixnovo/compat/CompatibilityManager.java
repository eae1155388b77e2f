/*
 * Detects known mod conflicts once per run by merging the built-in rules from ConflictDatabase
 * with user rules from config/ixnovo-conflicts.json and checking each rule against the mods the
 * running loader reports. Loaded mods, versions and the mod count are read through reflection,
 * trying Forge and NeoForge ModList first, then Fabric, then legacy Forge. scanOnce stores the
 * results in static volatile fields and a concurrent set, logs them, and writes an
 * English-then-Arabic report to logs/ixnovo-compatibility.txt. The query methods read that state,
 * so before a scan finishes they see an empty match list and a mod count of -1. isYielded answers
 * from the feature keys of matched rules, gated by the autoFixEnabled switch.
 */
package com.ixnovo.compat;

import com.google.gson.JsonArray;

import com.google.gson.JsonElement;

import com.google.gson.JsonObject;

import com.google.gson.JsonParser;

import java.io.File;

import java.io.FileInputStream;

import java.io.FileOutputStream;

import java.io.InputStreamReader;

import java.io.OutputStreamWriter;

import java.io.Reader;

import java.io.Writer;

import java.nio.charset.StandardCharsets;

import java.util.ArrayList;

import java.util.Collection;

import java.util.Collections;

import java.util.Comparator;

import java.util.LinkedHashSet;

import java.util.List;

import java.util.Locale;

import java.util.Map;

import java.util.Optional;

import java.util.Set;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;

import org.apache.logging.log4j.Logger;

/**

 * Detects known mod conflicts once and tells the rest of the mod which

 * features it should yield to other mods.

 */

public final class CompatibilityManager {

    public static final Logger LOGGER = LogManager.getLogger("ixnovo");

    // Stable feature keys consumed by the rest of the mod.

    public static final String ENTITY_OCCLUSION = "entity_occlusion";

    public static final String CAMERA_CULLING = "camera_culling";

    public static final String BLOCK_ENTITY_CULLING = "block_entity_culling";

    public static final String FOG = "fog";

    public static final String PARTICLES = "particles";

    public static final String UNFOCUSED_FPS = "unfocused_fps";

    public static final String NETTY = "netty";

    public static final String XP_CLUMPING = "xp_clumping";

    public static final String AI_THROTTLE = "ai_throttle";

    public static final String SHADER_AWARE = "shader_aware";

    public static final String RENDERER_WRAPPING = "renderer_wrapping";

    /** One triggered conflict. {@code mods} is the evidence found at runtime. */

    public static final class Match {

        public final ConflictRule rule;

        /**
         * One mod ID per required group: the first loaded ID in that group, in group order, with
         * repeats dropped.
         */
        public final List<String> mods;

        Match(ConflictRule rule, List<String> mods) {

            this.rule = rule;

            // evaluate builds a fresh evidence list for each match and keeps no other reference to
            // it, so this read-only view does not change afterwards.
            this.mods = Collections.unmodifiableList(mods);

        }

    }

    /**
     * Filled only during scanOnce and never cleared, so a key stays yielded for the rest of the
     * run; the concurrent set lets render or tick threads call isYielded while the scan writes.
     */
    private static final Set<String> YIELDED = ConcurrentHashMap.newKeySet();

    /**
     * Replaced once with an unmodifiable sorted list; volatile so other threads see the finished
     * list and not a half-built one.
     */
    private static volatile List<Match> matches = Collections.emptyList();

    private static volatile boolean scanned = false;

    /**
     * -1 means the count is unknown, either before the scan or when no supported loader answered;
     * the reports print it as "?".
     */
    private static volatile int installedModCount = -1;

    private static volatile int ruleCount = 0;

    private static volatile int userRuleCount = 0;

    /**
     * Only gates isYielded; switching it off leaves YIELDED intact, so switching it back on
     * restores the same yielded features.
     */
    private static volatile boolean autoFixEnabled = true;

    private CompatibilityManager() {}

    /** Scan once. Safe to call from any entry point / any number of times. */

    public static synchronized void scanOnce() {

        // The flag is set before the try, so a scan that throws is not retried, and synchronized
        // makes concurrent callers wait for the first scan and then return.
        if (scanned) return;

        scanned = true;

        try {

            List<ConflictRule> rules = new ArrayList<ConflictRule>(ConflictDatabase.builtIn());

            // The path is relative to the working directory; if the file is missing a template is
            // written and no user rules are added.
            List<ConflictRule> userRules = loadUserRules(new File("config", "ixnovo-conflicts.json"));

            rules.addAll(userRules);

            // Set before evaluation, so if a later step throws, these counts remain while matches
            // stays empty, and any keys already added to YIELDED remain too.
            ruleCount = rules.size();

            userRuleCount = userRules.size();

            installedModCount = countInstalledMods();

            List<Match> found = new ArrayList<Match>();

            for (ConflictRule rule : rules) {

                Match m = evaluate(rule);

                if (m == null) continue;

                found.add(m);

                if (rule.autoFix != null) {

                    // For example an autoFix of "fog, particles,," yields "fog" and "particles";
                    // blanks and surrounding spaces are dropped.
                    for (String key : rule.autoFix.split(",")) {

                        String k = key.trim();

                        if (!k.isEmpty()) YIELDED.add(k);

                    }

                }

            }

            // Most dangerous first.

            Collections.sort(found, new Comparator<Match>() {

                @Override

                public int compare(Match a, Match b) {

                    // Lower ordinal means more severe, so CRITICAL (0) sorts before INFO (3);
                    // Collections.sort is stable, so equal severities keep rule order, with
                    // built-in rules before user rules.
                    return a.rule.severity.ordinal() - b.rule.severity.ordinal();

                }

            });

            matches = Collections.unmodifiableList(found);

            logAndWriteReport();

        } catch (Throwable t) {

            // Never let the scanner take the mod down.

            LOGGER.warn("[IxnoVo Compatibility] Scan failed safely: {}", t.toString());

        }

    }

    // ===================================================================

    // Rule evaluation

    // ===================================================================

    private static Match evaluate(ConflictRule rule) {

        // A rule without groups can never match.
        if (rule.requiredGroups == null || rule.requiredGroups.length == 0) return null;

        List<String> evidence = new ArrayList<String>();

        for (String[] group : rule.requiredGroups) {

            String present = null;

            for (String id : group) {

                // Null or empty IDs are skipped, and the first loaded ID in a group stands for the
                // whole group.
                if (id != null && !id.isEmpty() && isModLoaded(id)) { present = id; break; }

            }

            if (present == null) return null; // a required group is missing

            // Example: groups ["a|b"] and ["b|c"] with only b loaded give evidence [b], which the
            // two-mod check below then rejects.
            if (!evidence.contains(present)) evidence.add(present);

        }

        // Rules with two or more groups need at least 2 distinct mods present.

        if (rule.requiredGroups.length >= 2 && evidence.size() < 2) return null;

        if (rule.absentAnyOf != null) {

            // Any one listed mod being loaded cancels the rule, for example a compatibility
            // add-on.
            for (String id : rule.absentAnyOf) if (isModLoaded(id)) return null;

        }

        // The version gate applies only when both fields are set; an unknown version means no
        // match, and otherwise the version must start with one of the prefixes, such as "1.2" for
        // "1.2.3".
        if (rule.versionModId != null && rule.versionPrefixes != null) {

            String v = getModVersion(rule.versionModId);

            if (v == null) return null;

            boolean ok = false;

            for (String p : rule.versionPrefixes) {

                if (v.startsWith(p)) { ok = true; break; }

            }

            if (!ok) return null;

        }

        return new Match(rule, evidence);

    }

    // ===================================================================

    // Auto-tuning

    // ===================================================================

    public static void setAutoFixEnabled(boolean enabled) { autoFixEnabled = enabled; }

    /** True if IxnoVo should yield the given feature to another mod. */

    public static boolean isYielded(String featureKey) {

        // Both conditions are required, so a yielded key is ignored while auto-fix is disabled.
        return autoFixEnabled && YIELDED.contains(featureKey);

    }

    // ===================================================================

    // Query API

    // ===================================================================

    public static List<Match> getMatches() { return matches; }

    /** Number of matches at or above the given severity (CRITICAL < HIGH < MEDIUM < INFO). */

    public static int countAtLeast(ConflictRule.Severity severity) {

        int n = 0;

        // Counts by ordinal, so MEDIUM counts CRITICAL, HIGH and MEDIUM matches but not INFO.
        for (Match m : matches) if (m.rule.severity.ordinal() <= severity.ordinal()) n++;

        return n;

    }

    public static int getInstalledModCount() { return installedModCount; }

    public static int getRuleCount() { return ruleCount; }

    public static int getUserRuleCount() { return userRuleCount; }

    /** Plain-text report in English or Arabic. */

    public static String buildPlainReport(boolean arabic) {

        StringBuilder sb = new StringBuilder();

        // Each label switches on the same flag, so both languages share one layout.
        sb.append(arabic ? "تقرير توافق IxnoVo" : "IxnoVo Compatibility Report").append('\n');

        sb.append(arabic ? "المودات المثبتة: " : "Installed mods: ")

          .append(installedModCount < 0 ? "?" : String.valueOf(installedModCount))

          .append(arabic ? " | القواعد المفحوصة: " : " | Rules checked: ")

          .append(ruleCount).append('\n');

        // Returns early with only the header and the no-conflicts line.
        if (matches.isEmpty()) {

            sb.append(arabic ? "لم يتم العثور على أي تعارض معروف." : "No known conflicts found.").append('\n');

            return sb.toString();

        }

        // Each match adds a blank line, then "[SEVERITY] title  (mod ids)", then the advice,
        // indented by two spaces.
        for (Match m : matches) {

            sb.append('\n')

              .append('[').append(m.rule.severity.name()).append("] ")

              .append(m.rule.title(arabic))

              .append("  (").append(String.join(", ", m.mods)).append(")\n")

              .append("  ").append(m.rule.advice(arabic)).append('\n');

        }

        return sb.toString();

    }

    // ===================================================================

    // Mod detection by stable ID (never by display name)

    // ===================================================================

    private static final Map<String, Boolean> LOADED_CACHE = new ConcurrentHashMap<String, Boolean>();



    /**

     * True if a mod is loaded, detected by its stable id.

     *

     * OptiFine is a special case: it is also detected through its Config class.

     */

    public static boolean isModLoaded(String modId) {

        if (modId == null || modId.isEmpty()) return false;

        // Lowercased so "OptiFine" and "optifine" share one cache entry; the lowercased ID is also
        // what the loader is asked about.
        String id = modId.toLowerCase(Locale.ROOT);

        Boolean cached = LOADED_CACHE.get(id);

        if (cached != null) return cached.booleanValue();

        boolean result;

        if ("optifine".equals(id)) {

            result = isOptiFinePresent();

        } else {

            result = queryLoaded(id);

        }

        // Both true and false results are kept for the life of the class, so later calls never ask
        // the loader again for this ID.
        LOADED_CACHE.put(id, result);

        return result;

    }



    private static boolean isOptiFinePresent() {

        // Look for the OptiFine Config class first, then ask the loader.

        try {

            // The false argument loads the class without running its static initializers, which is
            // enough to prove it exists.
            Class.forName("net.optifine.Config", false, CompatibilityManager.class.getClassLoader());

            return true;

        } catch (Throwable ignored) { /* not there */ }

        // When the class is not found, OptiFine still counts if the loader lists it under the ID
        // "optifine".
        return queryLoaded("optifine");

    }



    private static boolean queryLoaded(String id) {

        // Forge's ModList is tried first and NeoForge's second; any reflective failure moves on to
        // the next loader.
        for (String cls : new String[]{ "net.minecraftforge.fml.ModList", "net.neoforged.fml.ModList" }) {

            try {

                Class<?> c = Class.forName(cls);

                Object list = c.getMethod("get").invoke(null);

                // A null instance means this ModList gave no answer, so the next loader is tried.
                if (list == null) continue;

                Object res = c.getMethod("isLoaded", String.class).invoke(list, id);

                // The first ModList that answers decides, even when it answers false; the Fabric
                // and legacy checks are then skipped.
                return Boolean.TRUE.equals(res);

            } catch (Throwable ignored) { /* try next loader */ }

        }

        // Fabric is reached only when neither ModList class answered.
        try {

            Class<?> c = Class.forName("net.fabricmc.loader.api.FabricLoader");

            Object loader = c.getMethod("getInstance").invoke(null);

            Object res = c.getMethod("isModLoaded", String.class).invoke(loader, id);

            return Boolean.TRUE.equals(res);

        } catch (Throwable ignored) { /* not fabric */ }

        try {

            Class<?> c = Class.forName("net.minecraftforge.fml.common.Loader");

            // Legacy Forge exposes isModLoaded as a static method, hence the null receiver.
            Object res = c.getMethod("isModLoaded", String.class).invoke(null, id);

            return Boolean.TRUE.equals(res);

        } catch (Throwable ignored) { /* not forge */ }

        // With no supported loader, every mod counts as absent.
        return false;

    }

    /** Version string of a loaded mod, or null if unknown. Used for version gating. */

    public static String getModVersion(String id) {

        for (String cls : new String[]{ "net.minecraftforge.fml.ModList", "net.neoforged.fml.ModList" }) {

            try {

                Class<?> c = Class.forName(cls);

                Object list = c.getMethod("get").invoke(null);

                Object opt = c.getMethod("getModContainerById", String.class).invoke(list, id);

                // An empty Optional moves on to the next ModList class instead of giving up,
                // unlike the Fabric branch below.
                if (!(opt instanceof Optional) || !((Optional<?>) opt).isPresent()) continue;

                Object container = ((Optional<?>) opt).get();

                // Method lookups go through findNoArg because the container and info objects are
                // loader implementation classes.
                Object info = findNoArg(container, "getModInfo").invoke(container);

                Object ver = findNoArg(info, "getVersion").invoke(info);

                return ver != null ? ver.toString() : null;

            } catch (Throwable ignored) { /* try next loader */ }

        }

        try {

            Class<?> c = Class.forName("net.fabricmc.loader.api.FabricLoader");

            Object loader = c.getMethod("getInstance").invoke(null);

            Object opt = c.getMethod("getModContainer", String.class).invoke(loader, id);

            if (!(opt instanceof Optional) || !((Optional<?>) opt).isPresent()) return null;

            Object container = ((Optional<?>) opt).get();

            Object meta = findNoArg(container, "getMetadata").invoke(container);

            Object ver = findNoArg(meta, "getVersion").invoke(meta);

            // Fabric's Version object is turned into text through getFriendlyString rather than
            // toString.
            Object friendly = findNoArg(ver, "getFriendlyString").invoke(ver);

            return friendly != null ? friendly.toString() : null;

        } catch (Throwable ignored) { return null; }

    }

    private static int countInstalledMods() {

        for (String cls : new String[]{ "net.minecraftforge.fml.ModList", "net.neoforged.fml.ModList" }) {

            try {

                Class<?> c = Class.forName(cls);

                Object list = c.getMethod("get").invoke(null);

                Object size = c.getMethod("size").invoke(list);

                // A non-numeric result falls through to the next loader.
                if (size instanceof Number) return ((Number) size).intValue();

            } catch (Throwable ignored) { /* try next */ }

        }

        try {

            Class<?> c = Class.forName("net.fabricmc.loader.api.FabricLoader");

            Object loader = c.getMethod("getInstance").invoke(null);

            Object all = c.getMethod("getAllMods").invoke(loader);

            if (all instanceof Collection) return ((Collection<?>) all).size();

        } catch (Throwable ignored) { /* unknown */ }

        // -1 when no loader could report a count; the reports show it as "?".
        return -1;

    }

    private static java.lang.reflect.Method findNoArg(Object target, String name) throws NoSuchMethodException {

        // Looks up a public method on the runtime class; setAccessible is needed because calling
        // even a public method through a non-public class's Method object fails without it.
        java.lang.reflect.Method m = target.getClass().getMethod(name);

        m.setAccessible(true);

        return m;

    }

    // ===================================================================

    // User-defined rules (config/ixnovo-conflicts.json)

    // ===================================================================

    private static List<ConflictRule> loadUserRules(File file) {

        List<ConflictRule> out = new ArrayList<ConflictRule>();

        try {

            // A missing file gets a template so users can see the format, and no user rules are
            // returned on that run.
            if (!file.exists()) { writeUserRulesTemplate(file); return out; }

            Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);

            try {

                JsonElement root = new JsonParser().parse(reader);

                // Anything other than an object with a "rules" key gives no user rules.
                if (!root.isJsonObject() || !root.getAsJsonObject().has("rules")) return out;

                JsonArray arr = root.getAsJsonObject().getAsJsonArray("rules");

                for (JsonElement el : arr) {

                    // Entries that are not JSON objects are skipped one by one rather than failing
                    // the whole file.
                    if (!el.isJsonObject()) continue;

                    ConflictRule r = parseUserRule(el.getAsJsonObject());

                    if (r != null) out.add(r);

                }

            } finally {

                // Closed in finally so the file handle is released even when parsing throws.
                reader.close();

            }

        } catch (Throwable t) {

            // Any failure, such as malformed JSON or a field of the wrong type, is logged; rules
            // parsed before the failure are still returned.
            LOGGER.warn("[IxnoVo Compatibility] Could not read {}: {}", file.getPath(), t.toString());

        }

        return out;

    }

    private static ConflictRule parseUserRule(JsonObject o) {

        // id, mods and title are mandatory; a rule missing any of them is dropped without a
        // warning.
        if (!o.has("id") || !o.has("mods") || !o.has("title")) return null;

        ConflictRule.Severity sev = ConflictRule.Severity.MEDIUM;

        if (o.has("severity")) {

            // An unknown or non-string severity leaves the MEDIUM default in place.
            try { sev = ConflictRule.Severity.valueOf(o.get("severity").getAsString().toUpperCase(Locale.ROOT)); }

            catch (Throwable ignored) { /* default */ }

        }

        JsonArray modsArr = o.getAsJsonArray("mods");

        String[][] groups = new String[modsArr.size()][];

        for (int i = 0; i < modsArr.size(); i++) {

            // Each entry becomes one OR-group: "modB|modC" becomes ["modb", "modc"], lowercased to
            // match how isModLoaded caches IDs.
            groups[i] = modsArr.get(i).getAsString().toLowerCase(Locale.ROOT).split("\\|");

        }

        String[] absent = null;

        if (o.has("absent")) {

            JsonArray a = o.getAsJsonArray("absent");

            absent = new String[a.size()];

            for (int i = 0; i < a.size(); i++) absent[i] = a.get(i).getAsString().toLowerCase(Locale.ROOT);

        }

        String title = o.get("title").getAsString();

        String advice = o.has("advice") ? o.get("advice").getAsString() : "";

        String titleAr = o.has("title_ar") ? o.get("title_ar").getAsString() : null;

        String adviceAr = o.has("advice_ar") ? o.get("advice_ar").getAsString() : null;

        // The "user:" prefix keeps user IDs apart from built-in ones; no version gate and no
        // autoFix are passed, so user rules only report and never yield features.
        return new ConflictRule("user:" + o.get("id").getAsString(), sev, groups, absent, null, null,

            title, advice, titleAr, adviceAr, null);

    }

    private static void writeUserRulesTemplate(File file) {

        try {

            File dir = file.getParentFile();

            // Creates the config directory if needed so the FileOutputStream below can open the
            // file.
            if (dir != null && !dir.exists()) dir.mkdirs();

            Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);

            try {

                w.write("{\n");

                // The _help and _example keys are ignored by loadUserRules, which reads only
                // "rules", so the example never becomes an active rule.
                w.write("  \"_help\": \"Add your own conflict rules here. 'mods' lists groups that must ALL be present; use | for alternatives. " +

                        "Severity: CRITICAL, HIGH, MEDIUM, INFO. Restart the game after editing.\",\n");

                w.write("  \"_example\": {\"id\": \"my_rule\", \"severity\": \"MEDIUM\", \"mods\": [\"modA\", \"modB|modC\"], " +

                        "\"absent\": [\"compat_addon\"], \"title\": \"Mod A + Mod B\", \"advice\": \"What to do\", " +

                        "\"title_ar\": \"...\", \"advice_ar\": \"...\"},\n");

                w.write("  \"rules\": []\n");

                w.write("}\n");

            } finally {

                w.close();

            }

        } catch (Throwable ignored) { /* non-critical */ }

    }

    // ===================================================================

    // Report output

    // ===================================================================

    private static void logAndWriteReport() {

        // Findings needing attention are the CRITICAL, HIGH and MEDIUM matches.
        int serious = countAtLeast(ConflictRule.Severity.MEDIUM);

        LOGGER.info("[IxnoVo Compatibility] Checked {} rules against {} mods: {} finding(s), {} needing attention.",

            ruleCount, installedModCount < 0 ? "?" : installedModCount, matches.size(), serious);

        Set<String> printed = new LinkedHashSet<String>();

        for (Match m : matches) {

            String line = "[IxnoVo Compatibility] [" + m.rule.severity.name() + "] " + m.rule.titleEn

                + " (" + String.join(", ", m.mods) + ") -> " + m.rule.adviceEn;

            // Uses English text only; an identical line from another match is logged once.
            if (!printed.add(line)) continue;

            // INFO findings are logged at info level and every other severity as a warning.
            if (m.rule.severity == ConflictRule.Severity.INFO) {

                LOGGER.info(line);

            } else {

                LOGGER.warn(line);

            }

        }

        try {

            File logs = new File("logs");

            if (!logs.exists()) logs.mkdirs();

            // Opening the stream without append overwrites the previous run's report.
            Writer w = new OutputStreamWriter(

                new FileOutputStream(new File(logs, "ixnovo-compatibility.txt")), StandardCharsets.UTF_8);

            try {

                // English report first, then a separator line, then the Arabic report.
                w.write(buildPlainReport(false));

                w.write("\n----------------------------------------\n");

                w.write(buildPlainReport(true));

            } finally {

                w.close();

            }

        } catch (Throwable ignored) { /* report file is optional */ }

    }

}
