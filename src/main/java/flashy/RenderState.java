/*
 * Read-only view of drawing parameters: shape resource, size, visibility, render mode, alpha,
 * frame index and scale.
 */
package flashy;

public interface RenderState {
    ResourceLocation getShape();

    float getWidth();

    float getHeight();

    boolean isVisible();

    RenderMode getMode();

    float getAlpha();

    int getFrameIndex();

    float getScaleX();

    float getScaleY();
}
