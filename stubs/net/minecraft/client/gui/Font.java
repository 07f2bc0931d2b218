// Stand-in for the host (Minecraft 1.21.1): the text font.
package net.minecraft.client.gui;

public class Font {}
