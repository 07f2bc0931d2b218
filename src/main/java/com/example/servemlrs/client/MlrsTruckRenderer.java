/*
 * Renders the truck through LandVehicleRenderer using the model name "mlrs_truck". Handlers on the
 * named parts launcher_yaw and launcher_elevation rotate the pose stack by the entity's current
 * aim angles, so the launcher turns and tilts with the aim. The same handler set is returned for
 * every entity.
 */
package com.example.servemlrs.client;

import com.example.serveflight.client.render.entity.renderer.LandVehicleRenderer;
import com.example.serveflight.client.render.entity.renderer.utils.ModelPartRenderHandler;
import com.example.serveflight.entity.AircraftEntity;
import com.example.servemlrs.MlrsTruckEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public final class MlrsTruckRenderer extends LandVehicleRenderer<MlrsTruckEntity> {
    private final ModelPartRenderHandler<MlrsTruckEntity> parts = new ModelPartRenderHandler<MlrsTruckEntity>()
            .add("launcher_yaw", MlrsTruckRenderer::yaw)
            .add("launcher_elevation", MlrsTruckRenderer::elevation);

    public MlrsTruckRenderer(EntityRendererProvider.Context context) { super(context, "mlrs_truck"); }
    @Override protected ModelPartRenderHandler<MlrsTruckEntity> getModel(AircraftEntity entity) { return parts; }

    /**
     * Tilts the elevation part about X by aimElevation, in degrees.
     */
    private static void elevation(MlrsTruckEntity e, float p, float a, PoseStack s) { s.mulPose(Axis.XP.rotationDegrees(e.aimElevation())); }
    /**
     * Turns the yaw part about Y by aimYaw, in degrees, with the sign negated.
     */
    private static void yaw(MlrsTruckEntity e, float p, float a, PoseStack s) { s.mulPose(Axis.YP.rotationDegrees(-e.aimYaw())); }
}
