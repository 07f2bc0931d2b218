// Stand-in for the host (NeoForge 21.1): a player uses a hand on something; the item is the one in that hand.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends Event {
    private final Player player; private final InteractionHand hand; private InteractionResult result = InteractionResult.PASS;
    protected PlayerInteractEvent(Player player, InteractionHand hand) { this.player = player; this.hand = hand; }
    public Player getEntity() { return player; }
    public InteractionHand getHand() { return hand; }
    public ItemStack getItemStack() { return player.getItemInHand(hand); }
    public Level getLevel() { return player.level(); }
    public InteractionResult getCancellationResult() { return result; }
    public void setCancellationResult(InteractionResult result) { this.result = result; }

    public static class EntityInteract extends PlayerInteractEvent implements ICancellableEvent {
        private final Entity target;
        public EntityInteract(Player player, InteractionHand hand, Entity target) { super(player, hand); this.target = target; }
        public Entity getTarget() { return target; }
    }

    public static class EntityInteractSpecific extends PlayerInteractEvent implements ICancellableEvent {
        private final Entity target;
        /**
         * The hit position on the target is not kept in this stub, unlike NeoForge, whose event
         * also carries it.
         */
        public EntityInteractSpecific(Player player, InteractionHand hand, Entity target) { super(player, hand); this.target = target; }
        public Entity getTarget() { return target; }
    }
}
