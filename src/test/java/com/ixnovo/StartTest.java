/*
 * Starts the game through GameProcess in a temporary folder and checks its output and the files it
 * leaves behind. The first test runs once under each of three loaders. The second test edits the
 * common config file between and during runs and waits for the correction and reload lines. Each
 * GameProcess is opened in try-with-resources, and it is closed before the next one starts.
 */
package com.ixnovo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path dir;

    @Test
    void startsUnderEachLoader() throws Exception {
        // Each loader gets its own subfolder, so a file written by an earlier run cannot make a
        // later run's existence checks pass.
        for (String loader : new String[]{"forge", "neoforge", "fabric"}) {
            Path game = Files.createDirectories(dir.resolve(loader));
            try (GameProcess game1 = GameProcess.start(game, "--loader", loader)) {
                game1.await("IxnoVo 5.2.0 starting under " + loader);
                game1.await("Done!");
                // Only forge is expected to write the common config and register
                // ServerEventHandler; the two lines below check this both ways, so these must also
                // be absent under neoforge and fabric.
                boolean forge = loader.equals("forge");
                assertTrue(Files.exists(game.resolve("logs/ixnovo-compatibility.txt")));
                assertTrue(forge == Files.exists(game.resolve("config/ixnovo-common.toml")), loader);
                assertTrue(forge == game1.output().contains("Registered com.ixnovo.event.ServerEventHandler"), loader);
                // The whole output is the failure message, so a failed run shows the exception
                // text.
                assertFalse(game1.output().contains("Exception"), game1.output());
            }
        }
    }

    @Test
    void configFileIsWrittenCorrectedAndReloaded() throws Exception {
        Path file = dir.resolve("config/ixnovo-common.toml");
        // The first run must end, with its try block closed, before the file is read, so it is the
        // file as the game wrote it.
        try (GameProcess game = GameProcess.start(dir)) {
            game.await("Done!");
        }
        String written = Files.readString(file);
        for (String section : new String[]{"[general]", "[hyper_fps_and_horizon]", "[ai_and_memory_optimizer]",
                "[ground_item_sweep]", "[smart_clumping]", "[chunk_entity_limiter]", "[commands]"}) {
            assertTrue(written.contains(section), section);
        }
        assertTrue(written.contains("#Maximum number of regulated entities allowed in a single chunk (Default: 35)."));
        assertTrue(written.contains("maxEntitiesPerChunk = 35"));
        assertTrue(written.contains("#Range: 5 ~ 1000"));

        // Three edits with three expected outcomes: fr_fr is rejected back to en_us, 9999 is
        // outside 5 ~ 1000 and goes back to the default 35 (not to the bound 1000), and 60 is
        // valid and is kept.
        Files.writeString(file, written.replace("serverLanguage = \"en_us\"", "serverLanguage = \"fr_fr\"")
                .replace("maxEntitiesPerChunk = 35", "maxEntitiesPerChunk = 9999")
                .replace("minItemAgeSeconds = 45", "minItemAgeSeconds = 60"));
        try (GameProcess game = GameProcess.start(dir)) {
            game.await("Done!");
            game.await("general.serverLanguage was corrected from fr_fr to its default, en_us");
            String corrected = Files.readString(file);
            assertTrue(corrected.contains("serverLanguage = \"en_us\""));
            assertTrue(corrected.contains("maxEntitiesPerChunk = 35"));
            assertTrue(corrected.contains("minItemAgeSeconds = 60"));

            // Written while the game is still running; 0 is below the range minimum of 5, so the
            // game must notice the change on disk, reload the file and reset the value to 35.
            Files.writeString(file, corrected.replace("maxEntitiesPerChunk = 35", "maxEntitiesPerChunk = 0"));
            game.await("Config ixnovo-common.toml changed on disk, reloaded");
            game.await("chunk_entity_limiter.maxEntitiesPerChunk was corrected from 0 to its default, 35");
        }
    }
}
