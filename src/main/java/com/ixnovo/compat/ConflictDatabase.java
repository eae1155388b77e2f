/*
 * Builds a fixed, ordered list of ConflictRule entries once, during class initialization, and
 * hands it out through builtIn(). Each rule's mod-id groups are written as pipe-delimited strings
 * that g() splits into arrays, so one argument such as SODIUM_FAMILY becomes a group of four
 * alternative ids. The helper rule() builds plain conflicts at a chosen severity with no auto-fix,
 * and fix() builds INFO entries that carry an auto-fix key string. Two entries call the
 * ConflictRule constructor directly to fill its extra id-array, mod-id and prefix arguments, which
 * both helpers leave null. BUILT_IN is assigned only in the static block, so the JVM finishes
 * filling it before any builtIn() call can return.
 */
package com.ixnovo.compat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The built-in conflict knowledge base. Every rule matches installed mod ids.
 */
public final class ConflictDatabase {

    /**
     * Shared id shorthand is kept in constants so several rules reuse the same spelling. Each
     * string is later split on the pipe character by g(). A single id with no pipe, like this one,
     * becomes a one-element group.
     */
    private static final String OPTIFINE = "optifine";
    /**
     * Splits into four alternative ids. Rules that need only some of these ids, such as
     * sodium_embeddium or sodium_magnesium, spell their subset inline instead of using this
     * constant.
     */
    private static final String SODIUM_FAMILY = "sodium|embeddium|rubidium|magnesium";
    private static final String SHADER_LOADERS = "iris|oculus";
    /**
     * Three alternative ids for the same mod family. The renderer-wrapping fix rule near the end
     * repeats these three ids inline inside a longer literal instead of concatenating this
     * constant, so a change here does not reach that rule.
     */
    private static final String IMM_PORTALS = "immersive_portals|imm_ptl_core|immersive_portals_core";
    /**
     * Two spellings of one id. yield_dynamicfps appends "|fpsreducer" to this constant, which
     * turns it into a single group of three ids rather than two groups.
     */
    private static final String DYNAMIC_FPS = "dynamic_fps|dynamicfps";

    /**
     * Assigned exactly once, at the end of the static block, to an unmodifiable view over the
     * staging list. Insertion order is kept, so callers iterate rules in the order they were added
     * below. Any add or remove through the view throws UnsupportedOperationException.
     */
    private static final List<ConflictRule> BUILT_IN;

    static {
        // Mutable staging list, local to the static block. No reference to it leaves the block
        // except through the unmodifiable wrapper, so the rule set cannot change after
        // initialization.
        List<ConflictRule> r = new ArrayList<>();

        // ---------------------------------------------------------------- CRITICAL
        r.add(rule("optifine_sodium", ConflictRule.Severity.CRITICAL,
                g(OPTIFINE, SODIUM_FAMILY),
                "OptiFine + Sodium/Embeddium/Rubidium",
                "Both replace the chunk renderer: crash or black world. Remove OptiFine "
                        + "(Sodium/Embeddium + Iris/Oculus cover its features).",
                "OptiFine مع Sodium/Embeddium/Rubidium",
                "كلاهما يستبدل نظام رسم الشانكات: كراش أو عالم أسود. احذف OptiFine (لأن Sodium/Embeddium مع Iris/Oculus يغطّون ميزاته)."));

        // g(OPTIFINE, SHADER_LOADERS) yields two groups: {"optifine"} and {"iris","oculus"}. A
        // group's length comes only from the number of pipe-separated ids in its argument.
        r.add(rule("optifine_shaders", ConflictRule.Severity.CRITICAL,
                g(OPTIFINE, SHADER_LOADERS),
                "OptiFine + Iris/Oculus",
                "Two shader loaders at once. Keep Iris/Oculus (with Sodium/Embeddium) or OptiFine alone, not both.",
                "OptiFine مع Iris/Oculus",
                "محمّلان للشيدر معاً. أبقِ Iris/Oculus (مع Sodium/Embeddium) أو OptiFine وحده، وليس الاثنين."));

        r.add(rule("optifine_immersive_portals", ConflictRule.Severity.CRITICAL,
                g(OPTIFINE, IMM_PORTALS),
                "OptiFine + Immersive Portals",
                "Immersive Portals does not support OptiFine. Remove OptiFine.",
                "OptiFine مع Immersive Portals",
                "مود Immersive Portals لا يدعم OptiFine. احذف OptiFine."));

        // A bare literal such as "canvas" passed to g() contains no pipe, so it becomes a
        // one-element group exactly like the OPTIFINE constant does.
        r.add(rule("canvas_sodium", ConflictRule.Severity.CRITICAL,
                g("canvas", SODIUM_FAMILY),
                "Canvas + Sodium family",
                "Canvas and Sodium both replace the renderer. Keep only one.",
                "Canvas مع عائلة Sodium",
                "كلاهما يستبدل نظام الرسم بالكامل. أبقِ واحداً فقط."));

        r.add(rule("canvas_shaders", ConflictRule.Severity.CRITICAL,
                g("canvas", SHADER_LOADERS),
                "Canvas + Iris/Oculus",
                "Canvas has its own shader pipeline; Iris/Oculus cannot run with it.",
                "Canvas مع Iris/Oculus",
                "Canvas له نظام شيدر خاص به ولا يمكن تشغيل Iris/Oculus معه."));

        r.add(rule("vulkanmod_sodium", ConflictRule.Severity.CRITICAL,
                g("vulkanmod", SODIUM_FAMILY),
                "VulkanMod + Sodium family",
                "VulkanMod replaces OpenGL rendering; Sodium-family mods cannot run with it.",
                "VulkanMod مع عائلة Sodium",
                "VulkanMod يستبدل OpenGL بالكامل؛ مودات عائلة Sodium لا تعمل معه."));

        r.add(rule("vulkanmod_shaders", ConflictRule.Severity.CRITICAL,
                g("vulkanmod", SHADER_LOADERS),
                "VulkanMod + Iris/Oculus",
                "Iris/Oculus require OpenGL and do not work with VulkanMod.",
                "VulkanMod مع Iris/Oculus",
                "Iris/Oculus يحتاجان OpenGL ولا يعملان مع VulkanMod."));

        r.add(rule("vulkanmod_optifine", ConflictRule.Severity.CRITICAL,
                g("vulkanmod", OPTIFINE),
                "VulkanMod + OptiFine",
                "Both rewrite the rendering engine. Keep one.",
                "VulkanMod مع OptiFine",
                "كلاهما يعيد كتابة محرك الرسم. أبقِ واحداً."));

        // Each of these two inline literals produces a single-id group:
        // {{"sodium"},{"embeddium"}}. This narrows the rule to those two ids, whereas
        // SODIUM_FAMILY would also have matched rubidium and magnesium.
        r.add(rule("sodium_embeddium", ConflictRule.Severity.CRITICAL,
                g("sodium", "embeddium"),
                "Sodium + Embeddium",
                "Embeddium is a fork of Sodium; both loaded (e.g. via Sinytra Connector) crash. Keep one.",
                "Sodium مع Embeddium",
                "Embeddium نسخة معدّلة من Sodium؛ تحميلهما معاً (مثلاً عبر Sinytra Connector) يسبب كراش. أبقِ واحداً."));

        r.add(rule("embeddium_rubidium", ConflictRule.Severity.CRITICAL,
                g("embeddium", "rubidium"),
                "Embeddium + Rubidium",
                "Embeddium replaces Rubidium. Remove Rubidium.",
                "Embeddium مع Rubidium",
                "Embeddium هو بديل Rubidium. احذف Rubidium."));

        r.add(rule("rubidium_magnesium", ConflictRule.Severity.CRITICAL,
                g("rubidium", "magnesium"),
                "Rubidium + Magnesium",
                "Two Forge ports of Sodium. Keep one (Embeddium is the maintained one).",
                "Rubidium مع Magnesium",
                "نسختان من Sodium لفورج. أبقِ واحدة (Embeddium هو المحدَّث حالياً)."));

        r.add(rule("iris_oculus", ConflictRule.Severity.CRITICAL,
                g("iris", "oculus"),
                "Iris + Oculus",
                "Iris and its Forge port loaded together (via Sinytra Connector). Keep one.",
                "Iris مع Oculus",
                "Iris ونسخته لفورج محمّلان معاً (عبر Sinytra Connector). أبقِ واحداً."));

        r.add(rule("starlight_phosphor", ConflictRule.Severity.CRITICAL,
                g("starlight", "phosphor"),
                "Starlight + Phosphor",
                "Two lighting-engine rewrites. Keep Starlight.",
                "Starlight مع Phosphor",
                "تعديلان لمحرك الإضاءة. أبقِ Starlight."));

        r.add(rule("moonrise_starlight", ConflictRule.Severity.CRITICAL,
                g("moonrise", "starlight"),
                "Moonrise + Starlight",
                "Moonrise already contains Starlight's lighting engine. Remove Starlight.",
                "Moonrise مع Starlight",
                "Moonrise يحتوي محرك إضاءة Starlight بالفعل. احذف Starlight."));

        // The second argument expands to one group of two alternatives, {"canary","radium"},
        // beside the one-id group {"lithium"}. The following canary_radium rule uses the same two
        // ids as separate single-id groups.
        r.add(rule("lithium_ports", ConflictRule.Severity.CRITICAL,
                g("lithium", "canary|radium"),
                "Lithium + Canary/Radium",
                "Lithium and its Forge port loaded together. Keep one.",
                "Lithium مع Canary/Radium",
                "Lithium ونسخته لفورج محمّلان معاً. أبقِ واحداً."));

        r.add(rule("canary_radium", ConflictRule.Severity.CRITICAL,
                g("canary", "radium"),
                "Canary + Radium",
                "Both are Forge ports of Lithium. Keep Canary.",
                "Canary مع Radium",
                "كلاهما نسخة فورج من Lithium. أبقِ Canary."));

        // The first group {"sodium","embeddium"} is a two-id subset of SODIUM_FAMILY. Magnesium is
        // left out of it so that the id does not appear in both groups of the same rule.
        r.add(rule("sodium_magnesium", ConflictRule.Severity.CRITICAL,
                g("sodium|embeddium", "magnesium"),
                "Sodium/Embeddium + Magnesium",
                "Magnesium is an old Sodium port; loading it alongside Sodium or Embeddium crashes at startup. Remove Magnesium.",
                "Sodium/Embeddium مع Magnesium",
                "Magnesium نسخة قديمة من Sodium؛ تحميله مع Sodium أو Embeddium يسبب كراش عند الإقلاع. احذف Magnesium."));

        // The inline literal expands to a three-id group {"canary","radium","lithium"}. No
        // constant exists for this family, so the same three-id string is repeated in the next
        // rule.
        r.add(rule("radium_roadrunner", ConflictRule.Severity.CRITICAL,
                g("canary|radium|lithium", "roadrunner"),
                "Lithium/Canary/Radium + RoadRunner",
                "RoadRunner and Lithium-family mods apply duplicate server/physics mixins and crash. Keep one.",
                "Lithium/Canary/Radium مع RoadRunner",
                "كلاهما يطبّق تعديلات متطابقة على الفيزياء والسيرفر ويسبب كراش. أبقِ واحداً."));

        // The level is taken from the Severity argument and not from the section banner above it.
        // This entry is HIGH even though it sits among the CRITICAL entries; pluto_krypton and
        // rubidium_extra_embeddium below are also placed away from their level's banner.
        r.add(rule("performant_modernfix_ai", ConflictRule.Severity.HIGH,
                g("performant", "canary|radium|lithium"),
                "Performant + Lithium/Canary/Radium",
                "Performant's entity/AI hooks conflict with Lithium-family tick optimizations and break mob pathfinding or crash.",
                "Performant مع Lithium/Canary/Radium",
                "تحسينات Performant تتعارض مع عائلة Lithium وتفسد حركة الموبات أو تسبب كراش."));

        // ---------------------------------------------------------------- HIGH
        r.add(rule("immersive_portals_sodium", ConflictRule.Severity.HIGH,
                g(IMM_PORTALS, SODIUM_FAMILY),
                "Immersive Portals + Sodium family",
                "Only specific version pairs work; otherwise portals render invisible or the game crashes. "
                        + "Check Immersive Portals' compatibility notes for your versions.",
                "Immersive Portals مع عائلة Sodium",
                "تعمل فقط نسخ محددة معاً؛ غير ذلك تظهر البوابات مخفية أو يحدث كراش. راجع صفحة توافق Immersive Portals لنسختك."));

        r.add(rule("immersive_portals_shaders", ConflictRule.Severity.HIGH,
                g(IMM_PORTALS, SHADER_LOADERS),
                "Immersive Portals + Iris/Oculus",
                "Shaders are not supported through portals: expect broken rendering or crashes near portals. "
                        + "Turn shaders off or remove one.",
                "Immersive Portals مع Iris/Oculus",
                "الشيدرات غير مدعومة عبر البوابات: توقع رسماً خاطئاً أو كراش قرب البوابات. أطفئ الشيدر أو احذف أحدهما."));

        // "distanthorizons" is spelled inline in every rule that uses it, here and in several
        // MEDIUM and fix rules below. Changing the id therefore means editing each of those
        // literals separately.
        r.add(rule("optifine_distant_horizons", ConflictRule.Severity.HIGH,
                g(OPTIFINE, "distanthorizons"),
                "OptiFine + Distant Horizons",
                "Distant Horizons does not support OptiFine. Use Sodium/Embeddium (+ Iris/Oculus) instead.",
                "OptiFine مع Distant Horizons",
                "Distant Horizons لا يدعم OptiFine. استخدم Sodium/Embeddium (مع Iris/Oculus) بدلاً منه."));

        // The second group {"create","flywheel"} lists two alternative ids. The same "flywheel" id
        // also appears as the single-id group and as the fifth constructor argument of
        // flywheel_shaders_no_compat.
        r.add(rule("optifine_create", ConflictRule.Severity.HIGH,
                g(OPTIFINE, "create|flywheel"),
                "OptiFine + Create/Flywheel",
                "Create contraptions and Flywheel rendering break with OptiFine. Use Embeddium + Oculus instead.",
                "OptiFine مع Create/Flywheel",
                "آلات Create ونظام Flywheel تتعطل مع OptiFine. استخدم Embeddium مع Oculus بدلاً منه."));

        // Built with the constructor directly instead of rule(), because rule() passes null for
        // the fourth through sixth arguments. Here they are set to the id array {"indium"}, the
        // mod id "sodium" and the prefix strings {"0.4","0.5"}. The final argument, the auto-fix
        // key, stays null as in any rule() entry. How ConflictRule tests these extra values is not
        // decided here.
        r.add(new ConflictRule("sodium_continuity_no_indium",
                ConflictRule.Severity.HIGH,
                g("sodium", "continuity"), new String[]{"indium"},
                "sodium", new String[]{"0.4", "0.5"},
                "Continuity on Sodium 0.5 without Indium",
                "Sodium 0.5 and older need Indium for Continuity's connected textures. Install Indium (not needed on Sodium 0.6+).",
                "Continuity على Sodium 0.5 بدون Indium",
                "Sodium 0.5 وما قبله يحتاج Indium لتعمل الإطارات المتصلة في Continuity. ثبّت Indium (غير مطلوب في Sodium 0.6+).",
                null));

        // Same direct-constructor form as the entry above. The id array holds three alternatives,
        // the mod id is "flywheel", and the prefix array holds the single string "0.". The groups
        // are two: {"flywheel"} and {"iris","oculus"}. The last argument is null, so no auto-fix
        // key is attached.
        r.add(new ConflictRule("flywheel_shaders_no_compat",
                ConflictRule.Severity.HIGH,
                g("flywheel", "iris|oculus"), new String[]{
                        "irisflw", "oculusflywheelcompat", "oculus_flywheel_compat"},
                "flywheel", new String[]{"0."},
                "Flywheel 0.x + shaders without compat addon",
                "With a shader pack, Flywheel 0.x falls back to slow rendering or Create contraptions render wrong. "
                        + "Install the Iris/Oculus Flywheel Compat addon (ignore this if you already use it).",
                "Flywheel 0.x مع الشيدر بدون إضافة التوافق",
                "مع الشيدر يتحول Flywheel 0.x لرسم بطيء أو تظهر آلات Create بشكل خاطئ. ثبّت إضافة Iris/Oculus Flywheel Compat (تجاهل هذا إن كانت مثبتة).",
                null));

        // ---------------------------------------------------------------- MEDIUM
        r.add(rule("immersive_portals_distant_horizons", ConflictRule.Severity.MEDIUM,
                g(IMM_PORTALS, "distanthorizons"),
                "Immersive Portals + Distant Horizons",
                "Distant Horizons LODs are not drawn through portals and may flicker around them.",
                "Immersive Portals مع Distant Horizons",
                "مناطق Distant Horizons البعيدة لا تُرسم عبر البوابات وقد تومض حولها."));

        r.add(rule("immersive_portals_entityculling", ConflictRule.Severity.MEDIUM,
                g(IMM_PORTALS, "entityculling"),
                "Immersive Portals + Entity Culling",
                "Entities seen through a portal may vanish, because Entity Culling checks visibility from your real position.",
                "Immersive Portals مع Entity Culling",
                "قد تختفي الكائنات التي تراها عبر البوابة لأن Entity Culling يفحص الرؤية من موقعك الحقيقي."));

        // The first group is a single inline id and the second is the two-id SHADER_LOADERS group.
        // This entry is the same two-group, plain-rule form as the HIGH entries, differing only in
        // its Severity argument.
        r.add(rule("distant_horizons_shaders", ConflictRule.Severity.MEDIUM,
                g("distanthorizons", SHADER_LOADERS),
                "Distant Horizons + shaders",
                "Only shader packs with Distant Horizons support draw far terrain correctly. "
                        + "Use a DH-compatible shader pack.",
                "Distant Horizons مع الشيدر",
                "فقط حزم الشيدر التي تدعم Distant Horizons ترسم التضاريس البعيدة بشكل صحيح. استخدم حزمة شيدر متوافقة معه."));

        r.add(rule("optifine_continuity", ConflictRule.Severity.MEDIUM,
                g(OPTIFINE, "continuity"),
                "OptiFine + Continuity",
                "Both add connected textures. Keep one.",
                "OptiFine مع Continuity",
                "كلاهما يضيف الإطارات المتصلة. أبقِ واحداً."));

        // The second group holds two alternative ids split from one literal; the same two ids
        // reappear inside the long renderer-wrapping literal at the end of the block.
        r.add(rule("optifine_etf_emf", ConflictRule.Severity.MEDIUM,
                g(OPTIFINE, "entity_texture_features|entity_model_features"),
                "OptiFine + ETF/EMF",
                "ETF/EMF re-implement OptiFine's random/custom entity textures and models. Keep one side.",
                "OptiFine مع ETF/EMF",
                "ETF/EMF يعيدان تنفيذ ميزات OptiFine للكائنات. أبقِ جهة واحدة."));

        r.add(rule("optifine_dynamic_lights", ConflictRule.Severity.MEDIUM,
                g(OPTIFINE, "lambdynlights"),
                "OptiFine + LambDynamicLights",
                "OptiFine already has dynamic lights. Disable one of them.",
                "OptiFine مع LambDynamicLights",
                "OptiFine يحتوي الإضاءة المتحركة بالفعل. عطّل أحدهما."));

        // The first group takes both spellings from DYNAMIC_FPS. The same ids, plus "fpsreducer",
        // are reused later as a single group by the yield_dynamicfps fix rule, so they appear in
        // two separate list entries.
        r.add(rule("dynamicfps_fpsreducer", ConflictRule.Severity.MEDIUM,
                g(DYNAMIC_FPS, "fpsreducer"),
                "Dynamic FPS + FPS Reducer",
                "Both lower FPS when idle and fight over the FPS limit. Keep one.",
                "Dynamic FPS مع FPS Reducer",
                "كلاهما يخفض الفريمات عند الخمول ويتعارضان على حد الفريمات. أبقِ واحداً."));

        r.add(rule("zoom_mods", ConflictRule.Severity.MEDIUM,
                g("zoomify", "ok_zoomer"),
                "Zoomify + Ok Zoomer",
                "Two zoom mods on the same key. Keep one.",
                "Zoomify مع Ok Zoomer",
                "مودان للتقريب على نفس الزر. أبقِ واحداً."));

        r.add(rule("third_person_mods", ConflictRule.Severity.MEDIUM,
                g("betterthirdperson", "shouldersurfing"),
                "Better Third Person + Shoulder Surfing",
                "Both override the third-person camera. Keep one.",
                "Better Third Person مع Shoulder Surfing",
                "كلاهما يتحكم بكاميرا الشخص الثالث. أبقِ واحداً."));

        // The second group has three alternatives split from one literal,
        // {"ryoamiclights","dynamiclightsreforged","magnesium_extras"}. The first group is the
        // single id {"lambdynlights"}.
        r.add(rule("dynamic_lights_dup", ConflictRule.Severity.MEDIUM,
                g("lambdynlights", "ryoamiclights|dynamiclightsreforged|magnesium_extras"),
                "Duplicate Dynamic Lights mods",
                "Two dynamic-lighting mods update lightmaps every frame and cause stutter or flicker. Keep only one.",
                "تكرار مودات الإضاءة المتحركة",
                "مودان للإضاءة المتحركة يحدّثان الإضاءة كل إطار ويسببان تقطيعاً أو ومضاً. أبقِ واحداً فقط."));

        r.add(rule("cullleaves_moreculling", ConflictRule.Severity.MEDIUM,
                g("cullleaves", "moreculling"),
                "Cull Leaves + MoreCulling",
                "MoreCulling already includes leaf culling; running both duplicates baked-model leaf checks. Keep MoreCulling.",
                "Cull Leaves مع MoreCulling",
                "MoreCulling يتضمن إخفاء الأوراق بالفعل؛ تشغيلهما معاً يكرر الفحص. أبقِ MoreCulling."));

        r.add(rule("fastload_ksyxis", ConflictRule.Severity.MEDIUM,
                g("fastload", "ksyxis"),
                "FastLoad + Ksyxis",
                "Both alter world-spawn chunk loading on world join and can stall the loading screen together. Keep one.",
                "FastLoad مع Ksyxis",
                "كلاهما يعدّل تحميل شانكات البداية عند دخول العالم وقد يعلّق شاشة التحميل. أبقِ واحداً."));

        // Added under the MEDIUM banner but created with Severity.CRITICAL, which is the value the
        // rule carries. The ids "krypton" and "pluto" also form a single group in the
        // yield_krypton fix rule, so both entries are in the list.
        r.add(rule("pluto_krypton", ConflictRule.Severity.CRITICAL,
                g("krypton", "pluto"),
                "Krypton + Pluto",
                "Pluto is a Forge port of Krypton; loading both patches the Netty pipeline twice and crashes.",
                "Krypton مع Pluto",
                "Pluto هو نسخة فورج من Krypton؛ تحميلهما معاً يعدّل الشبكة مرتين ويسبب كراش."));

        // A HIGH rule placed in the MEDIUM block. Its two single-id groups are "embeddium" and
        // "rubidium_extra". "rubidium_extra" is a separate id string from "rubidium", so it is not
        // covered by SODIUM_FAMILY.
        r.add(rule("rubidium_extra_embeddium", ConflictRule.Severity.HIGH,
                g("embeddium", "rubidium_extra"),
                "Embeddium + old Rubidium Extra",
                "Old Rubidium Extra versions crash with newer Embeddium releases; replace Rubidium Extra "
                        + "with Embeddium Extra (Magnesium/Rubidium Extras fork).",
                "Embeddium مع Rubidium Extra القديم",
                "نسخ Rubidium Extra القديمة تسبب كراش مع تحديثات Embeddium؛ استبدله بـ Embeddium Extra."));

        r.add(rule("physicsmod_shaders", ConflictRule.Severity.MEDIUM,
                g("physicsmod", SHADER_LOADERS),
                "Physics Mod + Iris/Oculus",
                "Ocean/smoke physics can glitch with certain shader packs unless Physics Mod's "
                        + "shader compatibility toggle is enabled.",
                "Physics Mod مع Iris/Oculus",
                "فيزياء المياه والدخان قد تتشوه مع بعض الشيدرات ما لم تفعّل خيار توافق الشيدر داخل إعدادات Physics Mod."));

        // The second group has two alternatives, {"presencefootsteps","ambientsounds"}, so the
        // first group's single id is paired with either of them.
        r.add(rule("sound_physics_dup", ConflictRule.Severity.MEDIUM,
                g("sound_physics_remastered", "presencefootsteps|ambientsounds"),
                "Sound Physics Remastered + heavy audio mods",
                "Multiple raytraced/ambient audio mods can saturate the OpenAL source pool; "
                        + "lower max sound rays if audio cuts out.",
                "Sound Physics Remastered مع مودات الصوت الكثيفة",
                "تعدد مودات الصوت المحيطي قد يستنزف قنوات OpenAL؛ خفّض عدد أشعة الصوت إذا انقطع الصوت."));

        r.add(rule("rei_emi", ConflictRule.Severity.MEDIUM,
                g("roughlyenoughitems", "emi"),
                "REI + EMI",
                "Running REI and EMI together without explicit bridge config duplicates recipe trees and RAM usage. "
                        + "Keep one or configure EMI's REI layer.",
                "REI مع EMI",
                "تشغيل REI وEMI معاً يضاعف شجرة الوصفات واستهلاك الرام ما لم يُضبط وضع التوافق."));

        // ---------------------------------------------------------------- INFO
        r.add(rule("recipe_viewers", ConflictRule.Severity.INFO,
                g("jei", "roughlyenoughitems"),
                "JEI + REI",
                "Two recipe viewers draw two overlays. Keep one (REI can load JEI plugins through its compatibility addon).",
                "JEI مع REI",
                "عارضا وصفات يرسمان واجهتين. أبقِ واحداً (REI يستطيع تحميل إضافات JEI عبر إضافة التوافق)."));

        r.add(rule("minimaps", ConflictRule.Severity.INFO,
                g("xaerominimap", "journeymap"),
                "Xaero's Minimap + JourneyMap",
                "Two minimaps on screen. Disable one minimap's overlay.",
                "Xaero's Minimap مع JourneyMap",
                "خريطتان صغيرتان على الشاشة. عطّل عرض إحداهما."));

        r.add(rule("nvidium_shaders", ConflictRule.Severity.INFO,
                g("nvidium", SHADER_LOADERS),
                "Nvidium + shaders",
                "Nvidium turns itself off while a shader pack is active. This is expected.",
                "Nvidium مع الشيدر",
                "Nvidium يطفئ نفسه أثناء تفعيل الشيدر. هذا سلوك طبيعي."));

        // ------------------------------------- IxnoVo built-in yield rules
        r.add(fix("yield_entityculling", g("entityculling"), "entity_occlusion",
                "Entity Culling detected",
                "Entity Culling already does wall culling. IxnoVo switched its own wall check off to avoid double work.",
                "تم اكتشاف Entity Culling",
                "Entity Culling يقوم بإخفاء ما خلف الجدران بالفعل. أوقف IxnoVo فحصه الخاص لتجنب العمل المزدوج."));

        // The concatenation happens before g() runs, so the result is one group of three ids:
        // {"dynamic_fps","dynamicfps","fpsreducer"}. Passing DYNAMIC_FPS and "fpsreducer" as two
        // separate arguments would instead produce two groups.
        r.add(fix("yield_dynamicfps", g(DYNAMIC_FPS + "|fpsreducer"), "unfocused_fps",
                "Idle-FPS mod detected",
                "Dynamic FPS / FPS Reducer handles idle FPS. IxnoVo switched its unfocused-window limiter off.",
                "تم اكتشاف مود لتخفيض الفريمات عند الخمول",
                "Dynamic FPS / FPS Reducer يتولى ذلك. أوقف IxnoVo محدد الفريمات عند تصغير النافذة."));

        r.add(fix("yield_particlecore", g("particlecore"), "particles",
                "ParticleCore detected",
                "ParticleCore manages particles. IxnoVo switched its particle limiter off.",
                "تم اكتشاف ParticleCore",
                "ParticleCore يتولى الجسيمات. أوقف IxnoVo محدد الجسيمات الخاص به."));

        // One argument containing two ids gives a single group of two alternatives,
        // {"itshallnottick","doespotatotick"}. The auto-fix key "ai_throttle" is passed unchanged
        // to the constructor.
        r.add(fix("yield_tick_throttlers", g("itshallnottick|doespotatotick"), "ai_throttle",
                "Entity tick throttler detected",
                "It Shall Not Tick / Does Potato Tick throttles distant mobs. IxnoVo switched its own AI throttling off.",
                "تم اكتشاف مود لتخفيف تحديث الكائنات",
                "It Shall Not Tick / Does Potato Tick يتولى ذلك. أوقف IxnoVo تخفيف الذكاء الاصطناعي الخاص به."));

        r.add(fix("yield_clumps", g("clumps"), "xp_clumping",
                "Clumps detected",
                "Clumps already merges XP orbs. IxnoVo switched its XP merging off.",
                "تم اكتشاف Clumps",
                "Clumps يدمج كرات الخبرة بالفعل. أوقف IxnoVo دمج الخبرة الخاص به."));

        // The group {"krypton","pluto"} joins in one group the two ids that pluto_krypton uses as
        // two separate groups. Both entries remain in the list, one CRITICAL and one INFO carrying
        // the "netty" key.
        r.add(fix("yield_krypton", g("krypton|pluto"), "netty",
                "Krypton / Pluto detected",
                "Krypton/Pluto optimizes networking. IxnoVo switched its socket tuning off.",
                "تم اكتشاف Krypton / Pluto",
                "Krypton/Pluto يحسّن الشبكة. أوقف IxnoVo ضبط الشبكة الخاص به."));

        r.add(fix("yield_distant_horizons_fog", g("distanthorizons"), "fog",
                "Distant Horizons detected",
                "Distant Horizons controls far fog. IxnoVo switched its fog adjustment off.",
                "تم اكتشاف Distant Horizons",
                "Distant Horizons يتحكم بالضباب البعيد. أوقف IxnoVo تعديل الضباب الخاص به."));

        // The auto-fix argument is a single comma-separated string naming three keys. fix() stores
        // it unchanged; splitting it on commas is up to whatever reads the rule.
        // "entity_occlusion" and "block_entity_culling" also appear as keys in other fix entries.
        r.add(fix("yield_immersive_portals", g(IMM_PORTALS),
                "camera_culling,entity_occlusion,block_entity_culling",
                "Immersive Portals detected",
                "Portals show views from other positions, so IxnoVo switched off behind-camera, wall and "
                        + "block-entity culling to keep portal views correct.",
                "تم اكتشاف Immersive Portals",
                "البوابات تعرض مناظر من مواقع أخرى، لذلك أوقف IxnoVo إخفاء ما خلف الكاميرا وخلف الجدران "
                        + "والبلوكات الوظيفية للحفاظ على صحة المنظر."));

        // "block_entity_culling" is the same key that appears inside the comma list of
        // yield_immersive_portals, so two fix entries name it.
        r.add(fix("yield_valkyrien_skies", g("valkyrienskies"), "block_entity_culling",
                "Valkyrien Skies detected",
                "Ship blocks live at far-away coordinates, so IxnoVo switched block-entity culling off "
                        + "(chests on ships stay visible).",
                "تم اكتشاف Valkyrien Skies",
                "بلوكات السفن مخزنة في إحداثيات بعيدة، لذلك أوقف IxnoVo إخفاء البلوكات الوظيفية "
                        + "(تبقى صناديق السفن ظاهرة)."));

        // The id does not use the yield_ prefix, but fix() handles every id string the same way,
        // so the prefix has no effect on how the entry is built. The group is the two-id
        // SHADER_LOADERS group and the key is "shader_aware".
        r.add(fix("shader_aware_culling", g(SHADER_LOADERS), "shader_aware",
                "Iris/Oculus detected",
                "While a shader pack is active, IxnoVo pauses behind-camera and wall culling so shader "
                        + "shadow passes stay 100% accurate; when shaders are off, full culling remains active.",
                "تم اكتشاف Iris/Oculus",
                "أثناء تفعيل الشيدر يوقف IxnoVo إخفاء ما خلف الكاميرا والجدران لضمان دقة ظلال الشيدر 100%، "
                        + "وعند إطفاء الشيدر يعمل الإخفاء الكامل لرفع الفريمات."));

        // The two string pieces are joined by + before g() splits them. The trailing "|" on the
        // first piece keeps "entity_texture_features" and "immersive_portals" apart; without it
        // they would fuse into one id. After the split there is one group of eight ids, including
        // the three IMM_PORTALS ids spelled inline.
        r.add(fix("yield_renderer_wrapping_mods", g("immediatelyfast|entity_model_features|entity_texture_features|"
                        + "immersive_portals|imm_ptl_core|immersive_portals_core|valkyrienskies|optifine"),
                "renderer_wrapping",
                "Custom entity/block-entity renderer mod detected",
                "Mods that batch, mixin or cast vanilla renderers are installed. IxnoVo switched off "
                        + "dispatcher renderer wrapping and uses pure Forge event culling so ClassCastException "
                        + "can never happen.",
                "تم اكتشاف مود يعدّل كلاسات رسم الكائنات أو البلوكات",
                "توجد مودات تعدّل كلاسات الرسم المباشرة. أوقف IxnoVo تغليف كلاسات الرسم واكتفى بالإخفاء الآمن "
                        + "عبر الأحداث لمنع أي كراش ClassCastException نهائياً."));

        // Wrapping happens only after every add, so the view exposes the complete list in
        // insertion order. Code that reads BUILT_IN during class initialization, before this line
        // runs, would see null.
        BUILT_IN = Collections.unmodifiableList(r);
    }

    /** Not instantiable; rules live in BUILT_IN. */
    private ConflictDatabase() {
    }

    /**
     * Returns the same unmodifiable instance on every call without copying it. Callers share one
     * list object and cannot alter it, which keeps the rule order stable between calls.
     */
    public static List<ConflictRule> builtIn() {
        return BUILT_IN;
    }

    /** Expands "a|b|c" shorthand into match groups. */
    private static String[][] g(String... groups) {
        // One inner array is allocated per argument, so the number of groups always equals the
        // number of strings passed. With one argument, as in the fix entries, the result has a
        // single group.
        String[][] out = new String[groups.length][];
        for (int i = 0; i < groups.length; i++) {
            // split takes a regular expression, and an unescaped "|" means empty alternation,
            // which would split between every character. The escape makes it a literal pipe.
            // Worked example: "iris|oculus" becomes {"iris","oculus"}, and "clumps" becomes
            // {"clumps"}. Trailing empty strings are dropped, so "a|" yields {"a"}; an empty
            // argument yields {""}.
            out[i] = groups[i].split("\\|");
        }
        return out;
    }

    /**
     * Shorthand for a plain conflict: the id array, mod id and prefix array are passed as null,
     * and the auto-fix key is null. Only the severity, groups and the four title and advice
     * strings vary.
     */
    private static ConflictRule rule(String id, ConflictRule.Severity sev, String[][] groups,
                                     String titleEn, String adviceEn, String titleAr, String adviceAr) {
        // The argument order is id, severity, groups, the three nullable extras, English title,
        // English advice, Arabic title, Arabic advice, auto-fix key. This is the same order the
        // two direct constructor calls in the static block use.
        return new ConflictRule(id, sev, groups, null, null, null, titleEn, adviceEn, titleAr, adviceAr, null);
    }

    /**
     * Like rule(), but with no severity parameter and with the auto-fix key as its third
     * parameter. That key is moved to the last constructor position.
     */
    private static ConflictRule fix(String id, String[][] groups, String autoFix,
                                    String titleEn, String adviceEn, String titleAr, String adviceAr) {
        // Severity is fixed to INFO for every fix entry. The three extras stay null as in rule(),
        // so no fix entry carries an id array, mod id or prefix array.
        return new ConflictRule(id, ConflictRule.Severity.INFO, groups, null, null, null,
                titleEn, adviceEn, titleAr, adviceAr, autoFix);
    }
}
