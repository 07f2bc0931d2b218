// Replacement of the serveconomyvisual mod: its map screen in pick mode. The map is centred on a block point and its radius spans
// half the screen's shorter side; a click within the radius picks that block, calls back and returns to the parent screen.
package com.example.serveconomyvisual;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class TMapScreen extends Screen {
    public interface PickCb { void done(int x, int z); }
    private final Screen parent; private final int centerX, centerZ; private final double radius; private final PickCb callback;
    private TMapScreen(Screen parent, int x, int z, double radius, PickCb callback) { super(Component.literal("Map")); this.parent = parent; centerX = x; centerZ = z; this.radius = radius; this.callback = callback; }
    public static void openPickShot(Screen parent, int x, int z, double radius, PickCb callback) { Minecraft.getInstance().setScreen(new TMapScreen(parent, x, z, radius, callback)); }
    /** Blocks per screen pixel. */
    public double scale() { return radius / (Math.min(width, height) / 2.0); }
    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x = (int) Math.floor(centerX + (mouseX - width / 2.0) * scale()), z = (int) Math.floor(centerZ + (mouseY - height / 2.0) * scale());
        if (Math.hypot(x - centerX, z - centerZ) > radius) return false;
        callback.done(x, z); minecraft.setScreen(parent); return true;
    }
    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawCenteredString(font, title, width / 2, 8, 0xFFFFFF);
        graphics.drawCenteredString(font, "Centre " + centerX + ", " + centerZ + " - radius " + (int) radius, width / 2, 20, 0xA0A0A0);
    }
}
