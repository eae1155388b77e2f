// Stand-in for Minecraft (the game, not available here): a mob's goals; each tick picks goals anew, then runs them.
package net.minecraft.world.entity.ai.goal;

public class GoalSelector {
    private int selections;
    private int runs;

    /** One tick: reselects the goals, then ticks them. */
    public void tick() {
        selections++;
        m_186081_(true);
    }

    /** Ticks the running goals (all of them, or only those that ask to tick every tick). */
    public void m_186081_(boolean all) {
        runs++;
    }

    /** How many ticks reselected goals. */
    public int getSelections() {
        return selections;
    }

    /** How many ticks ran the goals. */
    public int getRuns() {
        return runs;
    }
}
