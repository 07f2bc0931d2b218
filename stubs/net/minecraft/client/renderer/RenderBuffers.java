// Stand-in for the host (Minecraft 1.21.1): the client's draw buffers.
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
}
