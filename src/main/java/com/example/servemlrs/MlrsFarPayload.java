/*
 * Carries the far-range state of up to 64 rockets in one dimension to a client, together with an
 * epoch and the server tick. The codec writes a length-prefixed UTF-8 dimension, the two longs and
 * a count byte, then a fixed 71-byte record per shot. The decoder bounds every field, and the
 * compact constructor, used on both sides, rejects oversize lists, bad dimension names, negative
 * ticks and duplicate identities.
 */
package com.example.servemlrs;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Far-range state of NAR rockets sent to a client. */
public record MlrsFarPayload(String dimension, long epoch, long serverTick,
        List<Shot> shots) implements CustomPacketPayload {
    public static final Type<MlrsFarPayload> TYPE = new Type<>(ResourceLocation
            .fromNamespaceAndPath("servemlrs", "far_v1"));
    public static final StreamCodec<ByteBuf, MlrsFarPayload> CODEC = StreamCodec.of((b, p) -> {
        byte[] dim = p.dimension.getBytes(StandardCharsets.UTF_8);
        // This checks the UTF-8 byte length, which can exceed the character count the constructor
        // limits, so that the length fits the single prefix byte.
        if (dim.length > 128) throw new IllegalArgumentException("dimension");
        b.writeByte(dim.length); b.writeBytes(dim); b.writeLong(p.epoch);
        b.writeLong(p.serverTick); b.writeByte(p.shots.size());
        for (Shot s : p.shots) {
            b.writeLong(s.uuid.getMostSignificantBits()); b.writeLong(s.uuid.getLeastSignificantBits());
            b.writeInt(s.id); b.writeDouble(s.x); b.writeDouble(s.y); b.writeDouble(s.z);
            b.writeDouble(s.vx); b.writeDouble(s.vy); b.writeDouble(s.vz);
            b.writeShort(s.life); b.writeBoolean(s.paused);
        }
    }, b -> {
        int n = b.readUnsignedByte();
        // Zero-length names and names over 128 bytes are refused before the array is allocated.
        if (n < 1 || n > 128) throw new DecoderException("dimension");
        byte[] dim = new byte[n]; b.readBytes(dim);
        String d = new String(dim, StandardCharsets.UTF_8);
        long epoch = b.readLong(), tick = b.readLong(); int count = b.readUnsignedByte();
        // The count is read unsigned, so it arrives as 0 to 255 and is capped at 64 here.
        if (count > 64) throw new DecoderException("far count");
        List<Shot> out = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            Shot s = new Shot(new UUID(b.readLong(), b.readLong()), b.readInt(), b.readDouble(),
                    b.readDouble(), b.readDouble(), b.readDouble(), b.readDouble(),
                    b.readDouble(), b.readUnsignedShort(), b.readBoolean());
            // A NaN or infinite component makes the sum non-finite, so one test covers all six.
            // Position and speed must then lie within fixed bounds, life must be at most 400 and
            // the id non-negative.
            if (s.id < 0 || s.life > 400 || !Double.isFinite(s.x + s.y + s.z + s.vx + s.vy + s.vz)
                    || Math.abs(s.x) > 30_000_000 || Math.abs(s.z) > 30_000_000
                    || Math.abs(s.y) > 4096 || Math.abs(s.vx) > 32 || Math.abs(s.vy) > 64
                    || Math.abs(s.vz) > 32)
                throw new DecoderException("far shot");
            out.add(s);
        }
        return new MlrsFarPayload(d, epoch, tick, out);
    });

    public MlrsFarPayload {
        // The list is copied so later changes to the caller's list cannot alter the payload.
        shots = List.copyOf(shots);
        if (shots.size() > 64 || dimension.length() > 128
                || ResourceLocation.tryParse(dimension) == null || serverTick < 0)
            throw new IllegalArgumentException("far count/dimension/tick");
        // Both the UUID and the numeric id must be unique across shots.
        Set<UUID> ids = new HashSet<>(); Set<Integer> numeric = new HashSet<>();
        for (Shot s : shots) if (!ids.add(s.uuid) || !numeric.add(s.id))
            throw new IllegalArgumentException("duplicate far identity");
    }

    public record Shot(UUID uuid, int id, double x, double y, double z, double vx,
            double vy, double vz, int life, boolean paused) {}

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
