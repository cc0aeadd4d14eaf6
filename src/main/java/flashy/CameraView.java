/*
 * Estimates the camera's world position and view-direction offsets from the player and the current
 * GL matrices, all kept in static fields. updateCamera reads the modelview and projection matrices
 * and the viewport. It unprojects the viewport centre into cameraPos, then turns the player's yaw
 * and pitch into sine and cosine offsets. getInterpolatedPos adds cameraPos to an entity's
 * partial-tick position, and pickObject uses that point to find the block the camera sits in.
 * Readers see the values from the last updateCamera call, and the origin before the first call.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLU;

public class CameraView {
    private static float pitchCos;
    private static float offsetDepth;
    private static float offsetY;
    private static float offsetX;
    private static float offsetZ;
    /**
     * Receives the unprojected x, y, z of the viewport centre.
     */
    private static final FloatBuffer objectPos;
    /**
     * Sixteen floats hold one 4x4 GL matrix; modelView is sized the same way.
     */
    private static final FloatBuffer projection;
    private static final IntBuffer viewport;
    private static boolean assertionsOff;
    private static final FloatBuffer modelView;
    // Per-class key handed out by the key vault at class load
    private static final long sessionKey = KeyVault.open(0xf8e2357d764f390dL ^ 0xc5c437350ba86404L,
            0x86b376571cdfced3L ^ 0xde70810f54590683L, MethodHandles.lookup().lookupClass())
            .derive(0x657c0e2f6446cb98L ^ 0x657c0160e55593b7L);
    /**
     * Replaced by updateCamera and read by getInterpolatedPos.
     */
    private static Vec32 cameraPos;
    static {
        viewport = BufferFactory.createIntBuffer(16);
        modelView = BufferFactory.createFloatBuffer(16);
        projection = BufferFactory.createFloatBuffer(16);
        objectPos = BufferFactory.createFloatBuffer(3);
        cameraPos = new Vec32((double) ((long)0 ^ (long)0), (double) ((long)0 ^ (long)0), (double) ((long)0 ^ (long)0));
    }
    /**
     * Returns the block at the interpolated camera point, or the block one higher when the point
     * is at or above that block's surface level.
     */
    public static Block pickObject(World w, Entity m, float f) {
        long key = sessionKey ^ (0xd5a7a3903574469fL ^ 0xd5a7d4a0dfb8c2e9L);
        boolean flag = Flags.isEnabled();
        Vec32 interpolatedPos = getInterpolatedPos(m, f);
        Vector32 gridPos = new Vector32(interpolatedPos);
        BindingState state = w.getBlockState(gridPos);
        Block blockAtCamera = state.getType();
        Block result;
        checked: {
            try {
                result = blockAtCamera;
                if (!flag) {
                    return result;
                }
                // Non-opaque materials are returned as they are, with no surface check.
                if (!result.getMaterial().isOpaque()) {
                    break checked;
                }
            } catch (GameException ex) {
                throw passThrough(ex);
            }
            if (assertionsOff) {
                throw null;
            }
            float surfaceOffset = 0.0f;
            int level;
            topFound: {
                offsetApplied: {
                    try {
                        level = state.getType() instanceof RedstoneWireBlock ? 1 : 0;
                        if (!flag) {
                            break topFound;
                        }
                        // Other block types keep surfaceOffset 0, so their level is the full block
                        // top, gridPos.getY() + 1.
                        if (level == 0) {
                            break offsetApplied;
                        }
                    } catch (GameException ex) {
                        throw passThrough(ex);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                    // For redstone wire, the surface level is lowered by the power-based fraction
                    // minus one ninth.
                    surfaceOffset = RedstoneWireBlock.getColorFraction((Integer) state.getValue(RedstoneWireBlock.POWER)) - 0.11111111f;
                }
                level = gridPos.getY() + 1;
            }
            // Above the surface of the block: use the block one higher
            if (interpolatedPos.y >= level - surfaceOffset) {
                blockAtCamera = w.getBlockState(gridPos.up()).getType();
            }
        }
        result = blockAtCamera;
        return result;
    }
    /**
     * Must run after the frame's matrices are set, because it reads them back from GL.
     */
    public static void updateCamera(Player2 m, boolean z) {
        long key = sessionKey ^ (0x20cd7b4c09cb3fb7L ^ 0x20cd3aad464616f4L);
        boolean flag = Flags.isActive();
        GlStateManager.getFloat(GL11.GL_MODELVIEW_MATRIX, modelView);
        GlStateManager.getFloat(GL11.GL_PROJECTION_MATRIX, projection);
        GL11.glGetInteger(GL11.GL_VIEWPORT, viewport);
        // Integer division happens before the float conversion. A viewport of 0, 0, 1921, 1080
        // gives a centre of 960, 540.
        float f2 = (viewport.get(0) + viewport.get(2)) / 2;
        float f3 = (viewport.get(1) + viewport.get(3)) / 2;
        int flip;
        computed: {
            decided: {
                try {
                    GLU.gluUnProject(f2, f3, 0.0f, modelView, projection, viewport, objectPos);
                    cameraPos = new Vec32((double)objectPos.get(0), (double)objectPos.get(1), (double)objectPos.get(2));
                    // On every branch, flip ends as 1 exactly when z is true.
                    flip = z ? 1 : 0;
                    if (flag) {
                        break decided;
                    }
                    if (flip == 0) {
                        flip = 0;
                        break computed;
                    }
                } catch (GameException ex) {
                    throw passThrough(ex);
                }
                if (assertionsOff) {
                    throw null;
                }
                flip = 1;
            }
            if (assertionsOff) {
                throw null;
            }
        }
        final float n = m.pitch;
        final float n2 = m.yaw;
        // (1 - flip * 2) mirrors the offsets when flipped
        CameraView.offsetX = FastMath.fastCos(n2 * 3.1415927f / 180.0f) * (1 - flip * 2);
        offsetZ = FastMath.fastSin(n2 * 3.1415927f / 180.0f) * (1 - flip * 2);
        // offsetZ already carries the sign, so multiplying by it again cancels it. offsetY and
        // offsetDepth therefore do not change with flip.
        CameraView.offsetY = -offsetZ * FastMath.fastSin(n * 3.1415927f / 180.0f) * (1 - flip * 2);
        offsetDepth = CameraView.offsetX * FastMath.fastSin(n * 3.1415927f / 180.0f) * (1 - flip * 2);
        pitchCos = FastMath.fastCos(n * 3.1415927f / 180.0f);
    }
    /**
     * Returns its argument unchanged, so catch blocks rethrow the same exception through a throw
     * statement.
     */
    private static GameException passThrough(final GameException a) {
        return a;
    }
    public static float getOffsetX() {
        return CameraView.offsetX;
    }
    public static float getPitchCos() {
        return CameraView.pitchCos;
    }
    public static float getOffsetY() {
        return CameraView.offsetY;
    }
    public static Vec32 getCameraPos() {
        return CameraView.cameraPos;
    }
    public static float getOffsetZ() {
        return CameraView.offsetZ;
    }
    /**
     * Linearly blends the previous and current positions by n, then shifts by cameraPos. With
     * prevX 10, posX 12 and n 0.25, the result is 10.5 plus cameraPos.x.
     */
    public static Vec32 getInterpolatedPos(final Entity a, final double n) {
        final double d = a.prevX + (a.posX - a.prevX) * n;
        final double d2 = a.prevY + (a.posY - a.prevY) * n;
        final double d3 = a.prevZ + (a.posZ - a.prevZ) * n;
        final double n2 = d + CameraView.cameraPos.x;
        final double n3 = d2 + CameraView.cameraPos.y;
        final double n4 = d3 + CameraView.cameraPos.z;
        return new Vec32(n2, n3, n4);
    }
    public static float getOffsetDepth() {
        return CameraView.offsetDepth;
    }
}
