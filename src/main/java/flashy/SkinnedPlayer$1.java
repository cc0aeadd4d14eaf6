/*
 * Adapts one skin image load to its player. transformImage hands each loaded image to
 * SkinnedPlayer.scaleImage for the owner. applyLocation records the captured location on that
 * owner through SkinnedPlayer.setSkinLocation.
 */
package flashy;

import java.awt.image.BufferedImage;

class SkinnedPlayer$1 implements ImageOp
{
    public static boolean assertionsDisabled;
    final SkinnedPlayer owner;
    private final ResourceLocation location;
    SkinImageFilter skinCache;

    SkinnedPlayer$1(SkinnedPlayer ox, ResourceLocation newloc)
    {
        owner = ox;
        location = newloc;
        skinCache = new SkinImageFilter();
    }

    @Override
    public BufferedImage transformImage(BufferedImage nimage)
    {
        return SkinnedPlayer.scaleImage(owner, nimage);
    }

    @Override
    public void applyLocation()
    {
        SkinnedPlayer.setSkinLocation(owner, location);
    }
}
