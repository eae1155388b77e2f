// Stand-in for Minecraft (the game, not available here): what a camera can see, a cone around where it looks.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Frustum {
    private final Vec3 position;
    private final Vec3 look;
    private final double halfAngle;

    /**
     * The cone around the view of a camera at the position looking along {@code look} (a unit vector), with the
     * vertical field of view and the width-to-height ratio given: it reaches the corners of the view.
     */
    public Frustum(Vec3 position, Vec3 look, double verticalFovDegrees, double aspect) {
        this.position = position;
        this.look = look;
        double tanHalf = Math.tan(Math.toRadians(verticalFovDegrees / 2));
        this.halfAngle = Math.atan(tanHalf * Math.sqrt(1 + aspect * aspect));
    }

    /** Whether any part of the box may lie in the cone (judged by the sphere around the box). */
    public boolean isVisible(AABB box) {
        Vec3 c = box.m_82399_();
        double dx = c.f_82479_ - position.f_82479_;
        double dy = c.f_82480_ - position.f_82480_;
        double dz = c.f_82481_ - position.f_82481_;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double ex = box.f_82291_ - box.f_82288_, ey = box.f_82292_ - box.f_82289_, ez = box.f_82293_ - box.f_82290_;
        double radius = Math.sqrt(ex * ex + ey * ey + ez * ez) / 2;
        if (dist <= radius) {
            return true;
        }
        double cos = (dx * look.f_82479_ + dy * look.f_82480_ + dz * look.f_82481_) / dist;
        double angle = Math.acos(Math.max(-1, Math.min(1, cos)));
        return angle <= halfAngle + Math.asin(radius / dist);
    }
}
