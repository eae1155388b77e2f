// Stand-in for Minecraft (the game, not available here): the profiler a reload reports to.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
