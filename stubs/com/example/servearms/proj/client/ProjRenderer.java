// Replacement of the servearms mod: draws a projectile with the model its function picks, turned to its heading.
package com.example.servearms.proj.client;

import com.example.servearms.proj.PhysProjectile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.function.Function;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class ProjRenderer<T extends PhysProjectile> extends EntityRenderer<T> {
    public enum Model { NAR }
    public static final ResourceLocation PALETTE = ResourceLocation.fromNamespaceAndPath("servearms", "textures/entity/palette.png");
    private final Function<T, Model> model;
    public ProjRenderer(EntityRendererProvider.Context context, Function<T, Model> model) { super(context); this.model = model; }
    @Override public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int light) {
        pose.pushPose(); pose.mulPose(Axis.YP.rotationDegrees(-entity.getYRot()));
        Prims.Ctx c = new Prims.Ctx(buffer.getBuffer(RenderType.entityCutoutNoCull(PALETTE)), pose.last(), light);
        if (model.apply(entity) == Model.NAR) { Prims.cone(c, 0, 0, -0.5f, 0.5f, 0.06f, 0.02f, 6, 2); Prims.fins(c, 0.06f, 0.1f, -0.5f, -0.3f, 0.01f, 0); }
        pose.popPose();
    }
}
