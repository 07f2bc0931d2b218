// Stand-in for the host (Minecraft 1.21.1): a player with two hands; action-bar and chat messages are kept for the host to show.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends Entity {
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    public final List<Component> messages = new ArrayList<>();
    public boolean spectator;
    protected Player(Level level) { super(EntityType.PLAYER, level); }
    public ItemStack getItemInHand(InteractionHand hand) { return hands.getOrDefault(hand, ItemStack.EMPTY); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }
    public boolean isSpectator() { return spectator; }
    public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }
    /** Uses the hand on an entity: the interaction events are posted, specific first, as the host does. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        var specific = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(this, hand, target));
        if (specific.isCanceled()) return specific.getCancellationResult();
        var plain = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
        return plain.isCanceled() ? plain.getCancellationResult() : InteractionResult.PASS;
    }
}
