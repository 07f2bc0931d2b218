// Stand-in for the host (Minecraft 1.21.1): buffers for drawing; vertices are recorded in world-to-camera space, not drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Vertices wait in `pending` until endBatch counts them as drawn. */
    class BufferSource implements MultiBufferSource {
        public final List<Vector3f> pending = new ArrayList<>(); public long drawn;
        private final VertexConsumer consumer = new VertexConsumer() {
            public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) { pending.add(pose.pose().transformPosition(new Vector3f(x, y, z))); return this; }
            public VertexConsumer setColor(int argb) { return this; }
            public VertexConsumer setLight(int light) { return this; }
        };
        public VertexConsumer getBuffer(RenderType type) { return consumer; }
        public void endBatch() { drawn += pending.size(); pending.clear(); }
    }
}
