// Replacement of the serveflight mod: draws a land vehicle as a plain stand-in, not its real model. Each named part with a
// handler is drawn as its forward axis, a line from its origin to one block along +z, after the handler has moved the pose.
package com.example.serveflight.client.render.entity.renderer;

import com.example.serveflight.client.render.entity.renderer.utils.ModelPartRenderHandler;
import com.example.serveflight.entity.AircraftEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public abstract class LandVehicleRenderer<T extends AircraftEntity> extends EntityRenderer<T> {
    private final ResourceLocation texture;
    protected LandVehicleRenderer(EntityRendererProvider.Context context, String modelName) { super(context); texture = ResourceLocation.fromNamespaceAndPath("serveflight", "textures/entity/" + modelName + ".png"); }
    protected abstract ModelPartRenderHandler<T> getModel(AircraftEntity entity);
    @Override public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int light) {
        pose.pushPose(); pose.mulPose(Axis.YP.rotationDegrees(-entity.getYRot()));
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(texture)); float age = entity.level().getGameTime() + partialTick;
        getModel(entity).parts().forEach((name, handler) -> {
            pose.pushPose(); handler.apply(entity, partialTick, age, pose);
            consumer.addVertex(pose.last(), 0, 0, 0).setLight(light); consumer.addVertex(pose.last(), 0, 0, 1).setLight(light); pose.popPose();
        });
        pose.popPose();
    }
}
