// Stand-in for the host (Minecraft 1.21.1): a button that is pressed by a click inside its bounds while active.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button {
    public interface OnPress { void onPress(Button button); }
    public boolean active = true;
    private final Component message; private final OnPress onPress; private final int x, y, width, height;
    private Button(Component message, OnPress onPress, int x, int y, int width, int height) { this.message = message; this.onPress = onPress; this.x = x; this.y = y; this.width = width; this.height = height; }
    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }
    public int getX() { return x; }
    public int getY() { return y; }
    /**
     * Ignores active, unlike Minecraft, whose check also needs the widget active and visible.
     */
    public boolean isMouseOver(double mx, double my) { return mx >= x && my >= y && mx < x + width && my < y + height; }
    public void onPress() { onPress.onPress(this); }
    /**
     * Records text only; Minecraft draws the button sprite and label.
     */
    public void render(GuiGraphics graphics) { graphics.drawCenteredString(null, "[" + message.getString() + (active ? "]" : "] (inactive)"), x + width / 2, y + 6, active ? 0xFFFFFF : 0xA0A0A0); }

    public static class Builder {
        private final Component message; private final OnPress onPress; private int x, y, width = 150, height = 20;
        Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }
        public Builder bounds(int x, int y, int width, int height) { this.x = x; this.y = y; this.width = width; this.height = height; return this; }
        public Button build() { return new Button(message, onPress, x, y, width, height); }
    }
}
