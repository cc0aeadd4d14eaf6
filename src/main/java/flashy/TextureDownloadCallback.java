/*
 * Image hook that loadTexture gives to ImageLoader. process passes the downloaded image through
 * the optional skin filter. finish completes that filter and then notifies the texture callback
 * with the type, location and texture captured at construction.
 */
package flashy;

import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.authlib.minecraft.MinecraftProfileTexture.Type;

import java.awt.image.BufferedImage;
import java.lang.invoke.MethodHandles;

class TextureDownloadCallback implements ImageOp {
    private final TextureCallback callback;
    private final ImageOp delegate;
    private final MinecraftProfileTexture texture;
    private final Type type;
    private final ResourceLocation location;
    private static final long key = CachedNode.combine(0xbf208146880ada8eL ^ 0xdba7ad9306c35f78L, 0x957f9f928b71f7dfL ^ 0x11e87955fd24aa7bL, MethodHandles.lookup().lookupClass()).findNext(0xce04726f61add3acL ^ 0xce041d37a92ed98aL);

    @Override
    public BufferedImage process(BufferedImage image) {
        long key32 = key ^ 0x6bc2ce4925656e5cL ^ 0x6bc2cb318253cdafL;
        boolean checked = NumberProcessor.isChecked();
        // When NumberProcessor.isChecked() holds and no filter is set, the image is returned
        // unchanged.
        if (checked && this.delegate == null) {
            return image;
        }
        image = this.delegate.process(image);
        return image;
    }

    @Override
    public void finish() {
        long key32 = key ^ 0x98361c757f371317L ^ 0x98365b4bbc9986f6L;
        boolean alternate = NumberProcessor.isAlternate();
        // The filter's finish runs before the callback is notified.
        if (!alternate && this.delegate != null) {
            this.delegate.finish();
        }
        // A null callback stops here in the normal mode, since getTexture passes none.
        if (!alternate && this.callback == null) {
            return;
        }
        this.callback.onTextureLoaded(this.type, this.location, this.texture);
    }

	public TextureDownloadCallback(SkinTextureLoader owner, ImageOp delegate, TextureCallback callback, Type type, ResourceLocation location, MinecraftProfileTexture texture) {
		this.owner = owner;
		this.delegate = delegate;
		this.callback = callback;
		this.type = type;
		this.location = location;
		this.texture = texture;
	}

	final SkinTextureLoader owner;
}
