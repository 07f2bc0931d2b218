// Stand-in for the host (Minecraft 1.21.1): an item kind.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {
    public static final Item AIR = new Item(new Properties());
    public Item(Properties properties) {}
    /** Called when a player uses the item in a hand; the host calls it. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

    public static class Properties {
        int maxStackSize = 64;
        public Properties stacksTo(int size) { maxStackSize = size; return this; }
    }

    public interface TooltipContext { TooltipContext EMPTY = new TooltipContext() {}; }
}
