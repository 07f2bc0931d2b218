// Stand-in for the host (Minecraft 1.21.1): where a frame is seen from.
package net.minecraft.client;

import org.joml.Quaternionf;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO; private final Quaternionf rotation = new Quaternionf();
    public Vec3 getPosition() { return position; }
    public void setPosition(Vec3 position) { this.position = position; }
    public Quaternionf rotation() { return rotation; }
}
