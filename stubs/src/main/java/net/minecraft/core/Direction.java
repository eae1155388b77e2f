// Stand-in for Minecraft (the game, not available here): the six directions a block face can point.
package net.minecraft.core;

public enum Direction {
    DOWN(Axis.Y), UP(Axis.Y), NORTH(Axis.Z), SOUTH(Axis.Z), WEST(Axis.X), EAST(Axis.X);

    private final Axis axis;

    Direction(Axis axis) {
        this.axis = axis;
    }

    /** The axis the direction runs along. */
    public Axis m_122434_() {
        return axis;
    }

    public enum Axis {
        X, Y, Z;

        /** Whether the axis lies level (x or z). */
        public boolean m_122479_() {
            return this != Y;
        }
    }
}
