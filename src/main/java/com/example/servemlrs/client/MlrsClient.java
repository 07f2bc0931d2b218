/*
 * Registers the client renderers for the truck and rocket entity types during the mod-bus renderer
 * event. It also hands the far-track extension layer a reference to MlrsFarClient.managed, so that
 * layer can ask whether a rocket is already tracked.
 */
package com.example.servemlrs.client;

import com.example.servemlrs.MlrsMod;
import com.trination.tnnet.track.client.FarExtensionsClient;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "servemlrs", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MlrsClient {
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MlrsMod.TRUCK.get(), MlrsTruckRenderer::new);
        event.registerEntityRenderer(MlrsMod.NAR.get(), MlrsNarRenderer::new);
        FarExtensionsClient.register(MlrsFarClient::managed);
    }
}
