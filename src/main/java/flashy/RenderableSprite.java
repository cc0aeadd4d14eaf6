/*
 * Joins Savable and RenderState and adds a query for whether the sprite is ready.
 */
package flashy;

public interface RenderableSprite
    extends Savable, RenderState
{
    boolean assertionsDisabled = false;

    public abstract boolean isReady();
}
