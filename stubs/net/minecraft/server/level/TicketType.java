// Stand-in for the host (Minecraft 1.21.1): a kind of chunk ticket; a timeout above 0 lets a ticket lapse unless re-added.
package net.minecraft.server.level;

import java.util.Comparator;

public record TicketType<T>(String name, Comparator<T> comparator, long timeout) {
    public static <T> TicketType<T> create(String name, Comparator<T> comparator, int timeout) { return new TicketType<>(name, comparator, timeout); }
}
