// Stand-in for the host (NeoForge 21.1): a stage of drawing the level in a frame.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    /**
     * Only two stages exist in this stub; NeoForge defines many more.
     */
    public enum Stage { AFTER_SKY, AFTER_ENTITIES }
    private final Stage stage; private final DeltaTracker partialTick; private final Camera camera; private final PoseStack poseStack;
    public RenderLevelStageEvent(Stage stage, DeltaTracker partialTick, Camera camera, PoseStack poseStack) { this.stage = stage; this.partialTick = partialTick; this.camera = camera; this.poseStack = poseStack; }
    public Stage getStage() { return stage; }
    public DeltaTracker getPartialTick() { return partialTick; }
    public Camera getCamera() { return camera; }
    public PoseStack getPoseStack() { return poseStack; }
}
