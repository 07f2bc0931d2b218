/*
 * Draws every fresh far track after the entity render stage, at fractional frame time, and skips
 * tracks more than 512 blocks from the camera. FarPresentation weights blend between a
 * camera-facing point sprite and a small cone-and-fin rocket model. Both can be drawn in the same
 * frame. It also forwards each client tick to MlrsFarClient.tick, which prunes stale entries.
 */
package com.example.servemlrs.client;

import com.example.servearms.proj.client.Prims;
import com.example.servearms.proj.client.ProjRenderer;
import com.example.servemlrs.FarPresentation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "servemlrs", value = Dist.CLIENT)
public final class MlrsFarRenderer {
    @SubscribeEvent public static void tick(ClientTickEvent.Post event) { MlrsFarClient.tick(); }

    @SubscribeEvent public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.getInstance(); if (mc.level == null) return;
        // Adding the partial tick lets positions move smoothly between game ticks.
        double now = mc.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Camera camera = event.getCamera(); Vec3 cam = camera.getPosition(); PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        for (MlrsFarClient.Entry entry : MlrsFarClient.entries()) {
            if (!MlrsFarClient.fresh(entry)) continue;
            Vec3 p = MlrsFarClient.position(entry, now); double d = p.distanceTo(cam); if (d > 512) continue;
            // The pose stack is camera-relative, so the track is translated by its offset from the
            // camera.
            FarPresentation.Weights w = FarPresentation.weights(d, true); Vec3 v = MlrsFarClient.velocity(entry, now); pose.pushPose(); pose.translate(p.x-cam.x, p.y-cam.y, p.z-cam.z);
            if (w.point() > 0) {
                // The sprite size grows with distance, with a floor of 0.06. For example, d=200
                // gives 0.18, scaled by the point weight. The camera rotation keeps the sprite
                // facing the viewer.
                pose.pushPose(); pose.mulPose(camera.rotation()); float s = (float)(Math.max(0.06, d * 0.0009) * w.point());
                // Full-bright light is used, so the sprite is unaffected by world lighting.
                Prims.box(new Prims.Ctx(buffer.getBuffer(RenderType.entityCutoutNoCull(ProjRenderer.PALETTE)), pose.last(), 0xF000F0),
                        -s, -s, -0.005f, s, s, 0.005f, 0xF); pose.popPose();
            }
            if (w.model() > 0) {
                // Yaw comes from the horizontal velocity direction, and pitch from vertical speed
                // over horizontal speed, which aligns the model with its flight path.
                pose.mulPose(Axis.YP.rotationDegrees((float)Math.toDegrees(Math.atan2(v.x, -v.z)))); pose.mulPose(Axis.XP.rotationDegrees((float)-Math.toDegrees(Math.atan2(v.y, Math.hypot(v.x, v.z)))));
                // Scaling by the model weight makes the model grow in as the blend moves toward
                // it.
                float sc = (float)w.model(); pose.scale(sc, sc, sc); Prims.Ctx c = new Prims.Ctx(buffer.getBuffer(RenderType.entityCutoutNoCull(ProjRenderer.PALETTE)), pose.last(), 0xF000F0);
                Prims.cone(c, 0, 0, -0.45f, 0.18f, 0.055f, 0.055f, 8, 1); Prims.cone(c, 0, 0, 0.18f, 0.40f, 0.055f, 0.012f, 8, 0);
                Prims.fins(c, 0.05f, 0.075f, -0.50f, -0.32f, 0.006f, 0);
            }
            pose.popPose();
        }
        // Flushes all queued geometry once, after every track has been drawn.
        buffer.endBatch();
    }
}
