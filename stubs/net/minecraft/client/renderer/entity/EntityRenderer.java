// Stand-in for the host (Minecraft 1.21.1): draws one kind of entity.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) {}
    public abstract void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int light);
}
