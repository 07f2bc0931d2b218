// Replacement of the tnnet mod: the wire ids of far-tracked entity classes.
package com.trination.tnnet.track;

import java.util.HashMap;
import java.util.Map;

public final class FarType {
    private FarType() {}
    public static final Map<String, Byte> IDS = new HashMap<>();
    public static void register(String className, byte id) { IDS.put(className, id); }
}
