// Stand-in for the host (Minecraft 1.21.1): the one in-process client. Nothing is drawn on a display: a frame records its geometry
// and the screen's text.
package net.minecraft.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import com.mojang.blaze3d.vertex.PoseStack;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level; public LocalPlayer player; public Screen screen; public MinecraftServer singleplayerServer;
    private final SoundManager soundManager = new SoundManager(); private final RenderBuffers renderBuffers = new RenderBuffers();
    public static Minecraft getInstance() { return INSTANCE; }
    public SoundManager getSoundManager() { return soundManager; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    /** Opens a screen sized to a 427 by 240 gui, or closes the screen with null. */
    public void setScreen(Screen screen) { this.screen = screen; if (screen != null) screen.init(this, 427, 240); }
    /** One client tick: the level and the sounds tick, then ClientTickEvent.Post is posted. */
    public void tick() { if (level != null) level.tick(); soundManager.tick(); NeoForge.EVENT_BUS.post(new ClientTickEvent.Post()); }
    /** One frame seen from the player: the level stage after entities, then the open screen; returns the screen's text. */
    public GuiGraphics renderFrame(float partialTick) {
        Camera camera = new Camera(); if (player != null) camera.setPosition(player.position());
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, realtime -> partialTick, camera, new PoseStack()));
        GuiGraphics graphics = new GuiGraphics(); if (screen != null) screen.render(graphics, 0, 0, partialTick); return graphics;
    }
}
