/*
 * Draws NarRocket entities with ProjRenderer's NAR model.
 */
package com.example.servemlrs.client;

import com.example.servearms.proj.client.ProjRenderer;
import com.example.servemlrs.NarRocket;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public final class MlrsNarRenderer extends ProjRenderer<NarRocket> {
    public MlrsNarRenderer(EntityRendererProvider.Context ctx) { super(ctx, rocket -> ProjRenderer.Model.NAR); }

    @Override
    public void render(NarRocket entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffer, int light) {
        // The entity itself is skipped while a fresh server-managed far track exists for its UUID,
        // which prevents drawing the rocket twice.
        if (!MlrsFarClient.managed(entity.getUUID())) super.render(entity, yaw, partial, pose, buffer, light);
    }
}
