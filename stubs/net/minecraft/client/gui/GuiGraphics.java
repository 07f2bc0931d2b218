// Stand-in for the host (Minecraft 1.21.1): draws a screen; text is recorded in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public final List<String> lines = new ArrayList<>();
    public void drawCenteredString(Font font, String text, int x, int y, int color) { lines.add(text); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawCenteredString(font, text.getString(), x, y, color); }
}
