// Replacement of the serveflight mod: an item that places its vehicle where the player stands, owned by the player.
package com.example.serveflight.item;

import com.example.serveflight.entity.AircraftEntity;

import java.util.function.Function;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class AircraftItem extends Item {
    private final Function<Level, ? extends AircraftEntity> factory;
    public AircraftItem(Properties properties, Function<Level, ? extends AircraftEntity> factory) { super(properties); this.factory = factory; }
    @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        AircraftEntity vehicle = factory.apply(level); vehicle.setPos(player.position()); vehicle.setYRot(player.getYRot()); vehicle.owner = player.getUUID();
        if (!level.addFreshEntity(vehicle)) return InteractionResult.FAIL;
        player.getItemInHand(hand).shrink(1); return InteractionResult.CONSUME;
    }
}
