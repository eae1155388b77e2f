// Stand-in for Minecraft (the game, not available here): the square edge of a level's world.
package net.minecraft.world.level.border;

import net.minecraft.world.entity.Entity;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 59_999_968;
    private int warningBlocks = 5;

    /** The distance from the entity to the nearest edge (negative outside the border). */
    public double m_61925_(Entity entity) {
        double half = size / 2;
        double toX = Math.min(entity.getX() - (centerX - half), (centerX + half) - entity.getX());
        double toZ = Math.min(entity.getZ() - (centerZ - half), (centerZ + half) - entity.getZ());
        return Math.min(toX, toZ);
    }

    /** The warning distance in blocks from the edge. */
    public int m_61968_() {
        return warningBlocks;
    }

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    /** The length of a side. */
    public void setSize(double size) {
        this.size = size;
    }

    public void setWarningBlocks(int blocks) {
        warningBlocks = blocks;
    }
}
