/*
 * Turns a parked truck into an MLRS truck when a player uses a kit on it. Both entity-interaction
 * events go through handle, which runs convert on the server and shows the result key as an
 * action-bar message. convert checks the player, the truck, the kit, the owner and the parking
 * state. It then copies the truck's saved data into a new entity, verifies the copy, repoints any
 * hangar record, spawns the copy, takes one kit and retires the old truck. A static busy set stops
 * conversions of one truck from overlapping, and finally undoes every change unless the
 * replacement took over.
 */
package com.example.servemlrs;

import com.example.serveadmin.AdminSettings;
import com.example.servearms.ArmsMod;
import com.example.servearms.ServerActionGate;
import com.example.serveflight.Entities;
import com.example.serveflight.entity.land.TruckEntity;
import com.example.serveflight.hangar.Hangar;
import com.example.serveflight.hangar.HangarData;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Converts a parked serveflight truck into an MLRS truck using a conversion kit. */
public final class MlrsConversion {
    /**
     * UUIDs of trucks in the middle of a conversion. An entry is added just before the first
     * change and always removed in convert's finally block.
     */
    private static final Set<UUID> BUSY = new HashSet<>();

    public static final class Kit extends Item {
        public Kit() { super(new Properties().stacksTo(16)); }

        @Override public void appendHoverText(ItemStack stack, TooltipContext context,
                List<Component> tip, TooltipFlag flag) {
            tip.add(Component.translatable("item.servemlrs.conversion_kit.help"));
        }
    }

    private static boolean kit(Entity target, PlayerInteractEvent event) {
        return target instanceof TruckEntity
                && event.getItemStack().is(MlrsMod.KIT.get());
    }

    @SubscribeEvent public void interact(PlayerInteractEvent.EntityInteract event) {
        if (!kit(event.getTarget(), event)) return;
        // Cancelling keeps the truck's own interaction from also running, even when conversion
        // fails.
        event.setCanceled(true);
        event.setCancellationResult(handle(event.getTarget(), event));
    }

    @SubscribeEvent public void interactAt(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!kit(event.getTarget(), event)) return;
        event.setCanceled(true);
        event.setCancellationResult(handle(event.getTarget(), event));
    }

    private static InteractionResult handle(Entity target, PlayerInteractEvent event) {
        // Only the main-hand event proceeds; the client reports SUCCESS and leaves conversion to
        // the server.
        if (event.getHand() != InteractionHand.MAIN_HAND) return InteractionResult.FAIL;
        if (event.getLevel().isClientSide()) return InteractionResult.SUCCESS;
        if (!(event.getEntity() instanceof ServerPlayer player)) return InteractionResult.FAIL;
        String result = convert(player, target, event.getHand());
        player.displayClientMessage(Component.translatable("servemlrs.convert." + result), true);
        return result.equals("ok") ? InteractionResult.CONSUME : InteractionResult.FAIL;
    }

    /**
     * Returns ok, or the key of the first stage that fails: denied, type, kit, owner, park, busy,
     * hangar, data or insert.
     */
    public static String convert(ServerPlayer player, Entity source, InteractionHand hand) {
        // Player checks: same server level, alive, not spectating, within 6 blocks (36 is the
        // squared distance), not locked by the action gate, and the feature flag on, which
        // defaults to true.
        if (hand != InteractionHand.MAIN_HAND || player.level() != source.level()
                || source.level().isClientSide() || player.isSpectator() || !player.isAlive()
                || player.distanceToSqr(source) > 36
                || ServerActionGate.locked(player)
                || !AdminSettings.flag("mlrs.enabled", true)) return "denied";
        // The exact class comparison rejects any TruckEntity subclass.
        if (source.getClass() != TruckEntity.class
                || source.getType() != Entities.TRUCK.get()
                || source.isRemoved() || !(source instanceof TruckEntity truck)) return "type";
        ItemStack heldStack = player.getItemInHand(hand);
        if (!heldStack.is(MlrsMod.KIT.get()) || heldStack.isEmpty()) return "kit";
        UUID owner = Hangar.ownerOf(truck);
        // A recorded owner must be this player; an unowned truck skips that half but still needs
        // mayUse.
        if (owner != null && !owner.equals(player.getUUID())
                || !Hangar.mayUse(truck, player)) return "owner";
        // Parked means no riders and not riding anything, on the ground, and horizontal speed
        // below 0.02 blocks per tick (0.0004 is its square). Vertical speed must be at most 0.08,
        // and health must be finite and positive.
        if (!truck.getPassengers().isEmpty() || truck.isPassenger() || !truck.onGround()
                || truck.getDeltaMovement().horizontalDistanceSqr() >= 0.0004
                || Math.abs(truck.getDeltaMovement().y) > .08
                || !Float.isFinite(truck.getHealth()) || truck.getHealth() <= 0) return "park";
        if (!BUSY.add(truck.getUUID())) return "busy";
        HangarData hangar = null;
        HangarData.Plane hangarRecord = null;
        UUID oldEntity = null;
        String oldType = null;
        MlrsTruckEntity replacement = null;
        ItemStack held = heldStack.copy();
        boolean shrunk = false, inserted = false;
        try {
            // A truck with sf_sid is hangar-tracked: its record must belong to the owner, be OUT,
            // name this exact entity and have type serveflight:truck.
            if (truck.getPersistentData().hasUUID("sf_sid")) {
                hangar = HangarData.get(player.server);
                hangarRecord = hangar.bySid(truck.getPersistentData().getUUID("sf_sid"));
                if (owner == null || hangarRecord == null || !hangar.of(owner).contains(hangarRecord)
                        || hangarRecord.state != HangarData.State.OUT
                        || !truck.getUUID().equals(hangarRecord.entity)
                        || !"serveflight:truck".equals(hangarRecord.type)) return "hangar";
                oldEntity = hangarRecord.entity; oldType = hangarRecord.type;
            }
            replacement = MlrsMod.TRUCK.get().create(player.serverLevel());
            if (replacement == null) return "insert";
            // Dropping UUID and Passengers keeps the copy from sharing the live truck's identity;
            // the copy then gets a random UUID.
            CompoundTag tag = truck.saveWithoutId(new CompoundTag());
            tag.remove("UUID");
            tag.remove("Passengers");
            tag.putLong("MlrsRequestNonce", -1L);
            replacement.load(tag);
            replacement.setUUID(UUID.randomUUID());
            // Container size, every slot, exact health and the owner must survive loading. A
            // mismatch returns data before the world or the hangar has changed.
            if (replacement.getContainerSize() != truck.getContainerSize()
                    || Float.compare(replacement.getHealth(), truck.getHealth()) != 0) return "data";
            for (int i = 0; i < truck.getContainerSize(); i++)
                if (!ItemStack.matches(truck.getItem(i), replacement.getItem(i))) return "data";
            if (!Objects.equals(Hangar.ownerOf(replacement), owner)) return "data";
            // The record is repointed before spawning; finally restores oldEntity and oldType if
            // the swap fails.
            if (hangarRecord != null) {
                hangarRecord.entity = replacement.getUUID();
                hangarRecord.type = "servemlrs:truck";
            }
            if (!player.serverLevel().addFreshEntity(replacement) || replacement.isRemoved()) return "insert";
            inserted = true;
            // The kit is taken only after the replacement is in the world; held restores it on
            // rollback.
            heldStack.shrink(1);
            shrunk = true;
            truck.night().shutdown(); truck.discard();
            // Throwing here leads to an insert result and a rollback that discards the
            // replacement, restores the kit and reverts the record.
            if (!truck.isRemoved()) throw new IllegalStateException("old truck did not retire");
            if (hangar != null) hangar.setDirty();
            return "ok";
        } catch (RuntimeException ex) {
            ArmsMod.LOGGER.warn("[mlrs] conversion failure", ex);
            // Once the replacement is in and the old truck is gone, the swap is complete, so a
            // late failure still reports ok and finally skips the rollback.
            if (inserted && truck.isRemoved()) {
                if (hangar != null) hangar.setDirty();
                return "ok";
            }
            return "insert";
        } finally {
            // Roll back unless the replacement has taken over from the old truck
            if (!inserted || !truck.isRemoved()) {
                if (hangarRecord != null && oldEntity != null) {
                    hangarRecord.entity = oldEntity;
                    hangarRecord.type = oldType;
                }
                if (shrunk) player.setItemInHand(hand, held);
                if (replacement != null) replacement.discard();
            }
            BUSY.remove(truck.getUUID());
        }
    }
}
