// Replacement of the servearms mod: the phase of a projectile's flight.
package com.example.servearms.proj;

public enum FlightPhase {
    BOOST, COAST;
    /** An unguided projectile boosts for its first boostTicks ticks, then coasts. */
    public static FlightPhase nextUnguided(int life, int boostTicks) { return life < boostTicks ? BOOST : COAST; }
}
