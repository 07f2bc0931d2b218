// Stand-in for the host (Minecraft 1.21.1): a screen with buttons; a click presses the active button under the point.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title; protected final Font font = new Font(); protected Minecraft minecraft; public int width, height;
    private final List<Button> widgets = new ArrayList<>();
    protected Screen(Component title) { this.title = title; }
    /** Called by Minecraft.setScreen each time the screen is shown: the buttons are built anew. */
    public final void init(Minecraft minecraft, int width, int height) { this.minecraft = minecraft; this.width = width; this.height = height; widgets.clear(); init(); }
    protected void init() {}
    protected <T extends Button> T addRenderableWidget(T widget) { widgets.add(widget); return widget; }
    public List<Button> children() { return widgets; }
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { widgets.forEach(w -> w.render(graphics)); }
    public boolean mouseClicked(double x, double y, int button) {
        for (Button widget : new ArrayList<>(widgets)) if (widget.active && widget.isMouseOver(x, y)) { widget.onPress(); return true; }
        return false;
    }
    public boolean isPauseScreen() { return true; }
    public void onClose() { minecraft.setScreen(null); }
}
