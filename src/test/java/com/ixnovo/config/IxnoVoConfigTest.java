/*
 * Loads the mod's common config into a temporary folder without starting a game, then edits the
 * file by hand. After a reload event, it checks the protected-item and exempt-entity lookups, and
 * the auto-fix switch that decides whether CompatibilityManager yields xp_clumping. It needs an
 * order of calls: loader setup and the compatibility scan come first, then config load, file edit,
 * reloadIfChanged, and onConfigReloading.
 */
package com.ixnovo.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnovo.compat.CompatibilityManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.FMLLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IxnoVoConfigTest {
    @TempDir
    Path dir;

    @Test
    void listsAndAutoFixSwitchFollowTheFile() throws Exception {
        // The clumps mod is listed as present, so the scan below finds it; xp_clumping then
        // depends only on the auto-fix switch.
        FMLLoader.setup("forge", Dist.DEDICATED_SERVER, "1.20.1", Map.of("clumps", "1.0"));
        CompatibilityManager.scanOnce();
        ModConfig config = new ModConfig(ModConfig.Type.COMMON, IxnoVoConfig.SPEC, "ixnovo", "ixnovo-common.toml");
        config.load(dir);
        Path file = dir.resolve("ixnovo-common.toml");
        // Each list mixes valid ids with malformed ones ("bad id!", "Not:Valid Id"); the checks
        // below expect the valid entries to take effect regardless.
        Files.writeString(file, Files.readString(file)
                .replaceAll("protectedItems = \\[[^\\]]*\\]", "protectedItems = [\"minecraft:elytra\", \"bad id!\", \"minecraft:beacon\"]")
                .replaceAll("exemptEntities = \\[[^\\]]*\\]", "exemptEntities = [\"minecraft:cow\", \"Not:Valid Id\"]")
                .replace("enableCompatibilityAutoFixes = true", "enableCompatibilityAutoFixes = false"));
        assertFalse(config.reloadIfChanged());
        assertTrue(config.reloadIfChanged());
        // The reload event is built and passed by hand; the lookups below are expected to reflect
        // the edited file only after this call.
        IxnoVoConfig.onConfigReloading(new ModConfigEvent.Reloading(config));

        assertTrue(IxnoVoConfig.isItemProtectedByConfig(Items.ELYTRA));
        assertTrue(IxnoVoConfig.isItemProtectedByConfig(Items.BEACON));
        assertFalse(IxnoVoConfig.isItemProtectedByConfig(Items.DIAMOND));
        assertTrue(IxnoVoConfig.isEntityExemptByConfig(EntityType.COW));
        assertFalse(IxnoVoConfig.isEntityExemptByConfig(EntityType.VILLAGER));
        // Auto-fixes are switched off, so xp_clumping is not yielded even though clumps is
        // present.
        assertFalse(CompatibilityManager.isYielded("xp_clumping"));

        Files.writeString(file, Files.readString(file).replace("enableCompatibilityAutoFixes = false", "enableCompatibilityAutoFixes = true"));
        Thread.sleep(20);
        config.reloadIfChanged();
        assertTrue(config.reloadIfChanged());
        IxnoVoConfig.onConfigReloading(new ModConfigEvent.Reloading(config));
        // With the switch back on and the event passed again, the same scan result now yields
        // xp_clumping.
        assertTrue(CompatibilityManager.isYielded("xp_clumping"));
    }
}
