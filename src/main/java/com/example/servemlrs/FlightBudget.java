/*
 * Limits rocket reservations to 2 per game tick, 64 in total and 32 per owner. It refuses nulls
 * and duplicate rocket ids. `release` frees a slot but does not reduce the per-tick count.
 */
package com.example.servemlrs;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class FlightBudget {
    private final Map<UUID, UUID> flights = new HashMap<>();
    private long tick = Long.MIN_VALUE; private int spawned;
    public boolean reserve(UUID rocket, UUID owner, long gameTime) {
        if (gameTime != tick) { tick = gameTime; spawned = 0; }
        if (rocket == null || owner == null || flights.containsKey(rocket)
                || spawned >= 2 || flights.size() >= 64 || flights.values().stream().filter(owner::equals).count() >= 32) return false;
        flights.put(rocket, owner); spawned++; return true;
    }
    public void release(UUID rocket) { flights.remove(rocket); }
    public int size() { return flights.size(); }
    public void clear() { flights.clear(); spawned = 0; }
}
