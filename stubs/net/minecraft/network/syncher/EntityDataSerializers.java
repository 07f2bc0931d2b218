// Stand-in for the host (Minecraft 1.21.1): the synced value kinds.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    private EntityDataSerializers() {}
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() {};
}
