// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture: packs hurt/flash overlay coordinates.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** Row 10 has neither the red hurt tint nor the white flash. */
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {}

    public static int pack(int u, int v) {
        return u | v << 16;
    }

    /** The white flash column, 0 (none) to 15 (full). */
    public static int u(float whiteOverlay) {
        return (int) (whiteOverlay * 15.0F);
    }

    /** The red hurt row (3) or the plain row (10). */
    public static int v(boolean hurt) {
        return hurt ? 3 : 10;
    }
}
