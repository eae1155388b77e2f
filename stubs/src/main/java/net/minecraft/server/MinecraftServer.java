// Stand-in for Minecraft (the game, not available here): a server with an overworld, a nether and an end, a player
// list and a console.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer implements CommandSource {
    private final boolean dedicated;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final RecipeManager recipeManager = new RecipeManager();
    private Consumer<Component> console = message -> System.out.println(message.getString());

    /** @param dedicated true for a dedicated server, false for a client's integrated one */
    public MinecraftServer(boolean dedicated) {
        this.dedicated = dedicated;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, -64, 320));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, 0, 256));
        levels.put(Level.END, new ServerLevel(this, Level.END, 0, 256));
        reloadRecipes();
    }

    /** Loads the recipes of the server's data into its recipe manager, as on start and on each data pack reload. */
    public void reloadRecipes() {
        recipeManager.apply(Map.of(
                new ResourceLocation("minecraft", "stone"), recipe("smelting", "cobblestone", "stone"),
                new ResourceLocation("minecraft", "iron_ingot_from_smelting"), recipe("smelting", "raw_iron", "iron_ingot"),
                new ResourceLocation("minecraft", "iron_ingot_from_blasting"), recipe("blasting", "raw_iron", "iron_ingot")), null, null);
    }

    private static JsonObject recipe(String type, String ingredient, String result) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "minecraft:" + type);
        o.addProperty("ingredient", "minecraft:" + ingredient);
        o.addProperty("result", "minecraft:" + result);
        return o;
    }

    /** The server's recipes. */
    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /** One server tick: the tick events around the ticks of every level. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Every level: overworld, nether, end. */
    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    /** The level of the dimension, null if none. */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    /** Whether this is a dedicated server. */
    public boolean m_6982_() {
        return dedicated;
    }

    /** Whether the account is the host of a single-player world: never on a dedicated server. */
    public boolean m_7779_(GameProfile profile) {
        return false;
    }

    /** The console: where messages to the server go (standard output unless set). */
    public void setConsole(Consumer<Component> console) {
        this.console = console;
    }

    @Override
    public void sendSystemMessage(Component message) {
        console.accept(message);
    }
}
