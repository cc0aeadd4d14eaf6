/*
 * Base for sprites that answer isReady from a protected flag, which starts false and which
 * subclasses set.
 */
package flashy;

public abstract class AbstractSprite
    extends Sprite
    implements RenderableSprite
{
   protected boolean ready;
   public static boolean assertionsDisabled;

   @Override
   public boolean isReady()
   {
      return this.ready;
   }
   protected AbstractSprite(ResourceLocation location)
   {
      super(location);
      this.ready = false;
   }
}
