// Replacement of the tnnet mod: the client's tests of whether an entity id is already drawn by an extension.
package com.trination.tnnet.track.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

public final class FarExtensionsClient {
    private FarExtensionsClient() {}
    private static final List<IntPredicate> MANAGED = new ArrayList<>();
    public static void register(IntPredicate managed) { MANAGED.add(managed); }
}
