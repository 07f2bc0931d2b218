/*
 * Predicts a rocket pose up to 10 ticks old, using the same step as `GameBallistics.sample`:
 * velocity is multiplied by 0.9975, 0.05 gravity is subtracted, then position advances. Geometric
 * sums give whole-tick positions without looping. `impactFreeze` forces age 0, which returns the
 * start pose.
 */
package com.example.servemlrs;

public final class FarTrajectory {
    public record Pose(double x, double y, double z, double vx, double vy, double vz) {}
    private FarTrajectory() {}
    // Closed-form position after whole ticks of drag and gravity, then interpolated over the fractional tick.
    public static Pose at(double x, double y, double z, double dx, double dy, double dz,
                          double ageTicks, boolean impactFreeze) {
        if (impactFreeze) ageTicks = 0;
        double age = Math.max(0, Math.min(10, ageTicks));
        int whole = (int) Math.floor(age); double fraction = age - whole;
        double p = 0.9975, pw = Math.pow(p, whole);
        double gravity = 0.05 / (1 - p);
        double px = x + dx * (p * (1 - pw) / (1 - p));
        double py = y + dy * (p * (1 - pw) / (1 - p)) - gravity * (whole - p * (1 - pw) / (1 - p));
        double pz = z + dz * (p * (1 - pw) / (1 - p));
        double vx = dx * pw, vy = dy * pw - 0.05 * (1 - pw) / (1 - p), vz = dz * pw;
        // The fractional tick moves linearly by the next step's velocity.
        return new Pose(px + vx * p * fraction, py + (vy * p - 0.05) * fraction,
                pz + vz * p * fraction, vx, vy, vz);
    }
}
