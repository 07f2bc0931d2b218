// Stand-in for the host (Minecraft 1.21.1): a namespaced id such as minecraft:overworld.
package net.minecraft.resources;

public record ResourceLocation(String getNamespace, String getPath) {
    public ResourceLocation {
        if (!getNamespace.matches("[a-z0-9_.-]+") || !getPath.matches("[a-z0-9_./-]+")) throw new IllegalArgumentException(getNamespace + ":" + getPath);
    }
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return new ResourceLocation(namespace, path); }
    /** Parses "namespace:path" (namespace minecraft when left out); null when the text is not a valid id. */
    public static ResourceLocation tryParse(String text) {
        int colon = text.indexOf(':');
        try { return colon < 0 ? new ResourceLocation("minecraft", text) : new ResourceLocation(text.substring(0, colon), text.substring(colon + 1)); }
        catch (IllegalArgumentException e) { return null; }
    }
    @Override public String toString() { return getNamespace + ":" + getPath; }
}
