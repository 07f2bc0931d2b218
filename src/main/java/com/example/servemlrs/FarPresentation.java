/*
 * Weights far rocket rendering. With `blockEntry`, the model fades in from 220 to 160 blocks and
 * points take the rest; both vanish beyond 512. Sound falls quadratically to zero at 256, e.g. 128
 * → 0.25.
 */
package com.example.servemlrs;

public final class FarPresentation {
    public record Weights(double model, double point, double sound) {}
    private FarPresentation() {}
    public static Weights weights(double distance, boolean blockEntry) {
        if (!Double.isFinite(distance) || distance < 0) return new Weights(0, 0, 0);
        double inside = blockEntry ? Math.max(0, Math.min(1, (220 - distance) / 60)) : 0;
        double range = distance <= 512 ? 1 : 0;
        return new Weights(inside * range, (1 - inside) * range, Math.pow(Math.max(0, 1 - distance / 256), 2));
    }
}
