// Stand-in for Minecraft (the game, not available here): makes an entity renderer from the parts renderers are built from.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /**
     * The parts a renderer is built from. Besides the dispatcher and the font the mod only passes the game's parts
     * on (from Minecraft and the dispatcher), so the stand-in holds them untyped.
     */
    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final Object[] parts;
        private final Font font;

        public Context(EntityRenderDispatcher entityRenderDispatcher, Object part1, Object part2, Object part3, Object part4,
                       Object part5, Font font) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.parts = new Object[]{part1, part2, part3, part4, part5};
            this.font = font;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() {
            return entityRenderDispatcher;
        }

        public Font getFont() {
            return font;
        }

        /** The parts between the dispatcher and the font, in order (0 to 4). */
        public Object getPart(int index) {
            return parts[index];
        }
    }
}
