// Replacement of the tnnet mod: whether a vehicle is moved by the server, as its tnServerAuthoritative() says.
package com.trination.tnnet.client.vehicle;

import net.minecraft.world.entity.Entity;

public final class TnVehicles {
    private TnVehicles() {}
    public static boolean isServerAuthoritative(Entity entity) {
        try { return (Boolean) entity.getClass().getMethod("tnServerAuthoritative").invoke(entity); }
        catch (ReflectiveOperationException e) { return false; }
    }
}
