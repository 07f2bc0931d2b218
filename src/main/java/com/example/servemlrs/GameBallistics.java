/*
 * Finds a launch velocity that lands on the target under 0.9975 drag and 0.05 gravity per tick.
 * Elevation is 40° plus range/64 plus half the sight angle, clamped to 20–75°; for example, 320
 * blocks on level ground gives 45°. Speed is then bisected between 0.25 and 24. Out-of-range
 * inputs, or targets no speed in that interval reaches, return null.
 */
package com.example.servemlrs;

public final class GameBallistics {
    public record Solution(double vx, double vy, double vz, double yaw, double elevation, double ticks) {}
    private GameBallistics() {}
    // Fixes the elevation from range and height difference, then bisects the launch speed.
    public static Solution solve(double sx, double sy, double sz, double tx, double ty, double tz) {
        if (!Double.isFinite(sx + sy + sz + tx + ty + tz)) return null;
        double gx = tx - sx, gz = tz - sz, h = Math.hypot(gx, gz), dy = ty - sy;
        if (h < Salvo.MIN_RANGE || h > Salvo.MAX_RANGE || Math.abs(dy) > 256) return null;
        // Yaw 0 faces +z and grows toward −x.
        double yaw = Math.toDegrees(Math.atan2(-gx, gz));
        double elevation = Math.max(20, Math.min(75, 40 + h / 64 + Math.toDegrees(Math.atan2(dy, h)) * .5));
        double phi = Math.toRadians(elevation), lo = .25, hi = 24;
        // Bisection assumes the height at the target range rises with speed; a target outside both
        // ends cannot be bracketed.
        if (sample(hi, phi, h)[0] < dy || sample(lo, phi, h)[0] > dy) return null;
        // 32 halvings narrow the 23.75-wide interval below 6e-9.
        for (int i = 0; i < 32; i++) { double mid = (lo + hi) * .5; if (sample(mid, phi, h)[0] < dy) lo = mid; else hi = mid; }
        double speed = (lo + hi) * .5, flat = speed * Math.cos(phi);
        return new Solution(flat * gx / h, speed * Math.sin(phi), flat * gz / h, yaw, elevation,
                sample(speed, phi, h)[1]);
    }
    // Returns the height and the tick at which the given horizontal range is reached.
    static double[] sample(double speed, double phi, double range) {
        double x = 0, y = 0, vx = speed * Math.cos(phi), vy = speed * Math.sin(phi);
        for (int tick = 1; tick <= 400; tick++) {
            vx *= .9975; vy = vy * .9975 - .05;
            // The crossing is interpolated within the tick, so both returned values are
            // fractional.
            if (x + vx >= range) { double f = (range - x) / vx; return new double[]{y + vy * f, tick - 1 + f}; }
            x += vx; y += vy;
        }
        // If range is never reached, the huge negative height makes this speed count as too slow.
        return new double[]{-1e9, 401};
    }
}
