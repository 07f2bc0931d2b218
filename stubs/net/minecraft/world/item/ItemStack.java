// Stand-in for the host (Minecraft 1.21.1): a count of one item kind.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Item.AIR, 0);
    private final Item item; private int count;
    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this.item = item; this.count = count; }
    public Item getItem() { return isEmpty() ? Item.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public boolean isEmpty() { return item == Item.AIR || count <= 0; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void shrink(int n) { count -= n; }
    public ItemStack split(int n) { int taken = Math.min(n, getCount()); ItemStack out = new ItemStack(item, taken); shrink(taken); return out; }
    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count); }
    /**
     * Only item and count are compared in this stub, unlike Minecraft, which also requires equal
     * data components.
     */
    public static boolean matches(ItemStack a, ItemStack b) { return a.getItem() == b.getItem() && a.getCount() == b.getCount(); }
    public CompoundTag save(CompoundTag tag) { tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString()); tag.putInt("count", getCount()); return tag; }
    public static ItemStack parse(CompoundTag tag) { return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(tag.getString("id"))), tag.getInt("count")); }
    @Override public String toString() { return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem()); }
}
