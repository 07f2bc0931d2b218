// Replacement of the servearms mod: a projectile's properties; life is its flight limit in ticks.
package com.example.servearms.proj;

public record ProjProps(boolean guided, float turnRate, int life, boolean proximityFuze, float damage, float speed,
        float fireChance, float blastRadius, BlockMode blockMode, float modelScale) {}
