/*
 * Starts the launcher with a list of mods, waits for "Done!" and reads the compatibility report
 * from logs. The tests check that rules are ordered most severe first, that user rules in
 * config/ixnovo-conflicts.json are picked up on the next launch, and that version-gated rules
 * match.
 */
package com.ixnovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompatibilityScanTest {
    @TempDir
    Path dir;

    private String scan(String mods) throws Exception {
        try (GameProcess game = GameProcess.start(dir, "--mods", mods)) {
            game.await("Done!");
        }
        return Files.readString(dir.resolve("logs/ixnovo-compatibility.txt"));
    }

    @Test
    void reportsBuiltInAndUserRulesMostSevereFirst() throws Exception {
        String report = scan("optifine,sodium,create");
        // Three mods are requested but six are counted as installed, so the count includes more
        // than the listed mods.
        assertTrue(report.startsWith("IxnoVo Compatibility Report\nInstalled mods: 6 | Rules checked: "), report);
        assertTrue(report.contains("تقرير توافق IxnoVo"));
        // indexOf gives -1 when a line is absent. critical > 0 therefore proves that line is
        // present, and high > critical proves CRITICAL is listed first.
        int critical = report.indexOf("[CRITICAL] OptiFine + Sodium/Embeddium/Rubidium  (optifine, sodium)");
        int high = report.indexOf("[HIGH] OptiFine + Create/Flywheel");
        assertTrue(critical > 0 && high > critical, report);

        Path rules = dir.resolve("config/ixnovo-conflicts.json");
        String template = Files.readString(rules);
        assertTrue(template.contains("\"rules\": []"));
        // The first scan left an empty rules template. In the added rule, "Sodium|embeddium"
        // matches either mod, and the report names the matched ids.
        Files.writeString(rules, template.replace("\"rules\": []",
                "\"rules\": [{\"id\": \"mine\", \"severity\": \"HIGH\", \"mods\": [\"create\", \"Sodium|embeddium\"], \"title\": \"Create with Sodium\"}]"));
        assertTrue(scan("optifine,sodium,create").contains("[HIGH] Create with Sodium  (create, sodium)"));
    }

    @Test
    void versionGatedRuleMatchesOnlyListedVersions() throws Exception {
        // "@" sets a mod's version. The rule fires for Sodium 0.5.3 but not 0.6.0, and adding
        // indium silences it.
        assertTrue(scan("sodium@0.5.3,continuity").contains("Continuity on Sodium 0.5 without Indium"));
        assertFalse(scan("sodium@0.6.0,continuity").contains("Continuity on Sodium 0.5 without Indium"));
        assertEquals(-1, scan("sodium@0.5.3,continuity,indium").indexOf("Continuity on Sodium"));
    }
}
