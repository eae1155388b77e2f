// Stand-in for Forge's config system (the game's loader, not available here): a mod's registered config file, read and re-read by the launcher.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.LinkedHashMap;
import java.util.Objects;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import net.minecraftforge.common.ForgeConfigSpec;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private static final Logger LOGGER = LogManager.getLogger(ModConfig.class);

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private final String fileName;
    private Path file;
    private FileTime readTime;
    private long readSize = -1;

    /**
     * Unlike Forge's ModConfig, which is built from the mod's ModContainer and takes its mod id
     * from it, this stub is handed the mod id as a plain string.
     */
    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Reads configDir/fileName into the spec (writing it with defaults and comments when absent,
     * and moving an unparsable one aside to .bak first), corrects it and marks the spec loaded.
     */
    public synchronized void load(Path configDir) {
        // Forge's ModConfig has no load or reloadIfChanged. There, the loader's own config
        // handling opens, corrects and re-reads the file. Here the launcher drives both steps
        // through these two methods, and reloads are found by polling the file's time and size.
        file = configDir.resolve(fileName);
        read(true);
    }

    /** Re-reads the file if its modification time or size changed since the last read or write and then held for one more call. */
    public synchronized boolean reloadIfChanged() {
        if (file == null) {
            throw new IllegalStateException("Config " + fileName + " has not been loaded");
        }
        try {
            if (Files.exists(file) && Files.getLastModifiedTime(file).equals(readTime) && Files.size(file) == readSize) {
                return false;
            }
            if (Files.exists(file) && spec.isOwnSave(Files.getLastModifiedTime(file), Files.size(file))) {
                stamp();
                return false;
            }
            // A file still being written is read once it stayed the same for one more check.
            FileTime time = Files.exists(file) ? Files.getLastModifiedTime(file) : null;
            long size = Files.exists(file) ? Files.size(file) : -1L;
            if (!Objects.equals(time, pendingTime) || size != pendingSize) {
                pendingTime = time;
                pendingSize = size;
                return false;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LOGGER.info("Config file {} changed, reloading it", file);
        return read(false);
    }

    private boolean read(boolean initial) {
        try {
            CommentedConfig config = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
            boolean exists = Files.exists(file);
            if (exists) {
                try {
                    new TomlParser().parse(file, config, ParsingMode.REPLACE, FileNotFoundAction.THROW_ERROR, StandardCharsets.UTF_8);
                } catch (ParsingException e) {
                    if (!initial) {
                        LOGGER.error("Config file {} could not be parsed, keeping its current values: {}", file, e.getMessage());
                        stamp();
                        return false;
                    }
                    Path backup = file.resolveSibling(file.getFileName() + ".bak");
                    LOGGER.error("Config file {} could not be parsed ({}); moved it to {} and writing the defaults", file, e.getMessage(), backup);
                    Files.move(file, backup, StandardCopyOption.REPLACE_EXISTING);
                    config = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
                    exists = false;
                }
            } else {
                LOGGER.info("Config file {} not found, writing it with the defaults", file);
                Files.createDirectories(file.toAbsolutePath().getParent());
            }
            spec.setConfig(config, file, exists);
            stamp();
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private FileTime pendingTime;
    private long pendingSize = -2L;

    private void stamp() throws IOException {
        readTime = Files.getLastModifiedTime(file);
        readSize = Files.size(file);
    }
}
