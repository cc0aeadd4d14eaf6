/*
 * Runnable posted by TextureLoadTask that hands the fetched texture map back to the owning
 * SkinTextureLoader. It calls loadTexture with the original callback for each skin or cape entry
 * present.
 */
package flashy;

import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.authlib.minecraft.MinecraftProfileTexture.Type;

import java.lang.invoke.MethodHandles;
import java.util.Map;

class TextureDeliveryTask implements Runnable {
	
	final TextureLoadTask owner;
    private final TextureCallback callback;
    private final Map textures;
    private static final long key = CachedNode.combine(0xFE9AB42078AA403AL ^ 0x2D4FF3D5547F7544L, 0x6BE7CC42B1B52FBBL ^ 0x74DADAA6BE11A086L, MethodHandles.lookup().lookupClass()).findNext(0x2AD9F2698EB9C5A2L ^ 0x2AD9373618F223C1L);

    TextureDeliveryTask(TextureLoadTask owner, Map textures, TextureCallback callback) {
        this.owner = owner;
        this.textures = textures;
        this.callback = callback;
    }

    @Override
    public void run() {
        long key32 = key ^ 0x87839194819a9191L ^ 0x87839496a9d24919L;
        boolean alternate = NumberProcessor.isAlternate();
        boolean containsKey = this.textures.containsKey(Type.SKIN);
        // In the normal mode the skin is loaded first, then containsKey is re-evaluated for the
        // cape; each present entry starts its own lookup or download.
        if (!alternate) {
            if (containsKey) {
                TextureLoadTask.getOwner(this.owner).loadTexture((MinecraftProfileTexture) this.textures.get(Type.SKIN), Type.SKIN, this.callback);
            }
            containsKey = this.textures.containsKey(Type.CAPE);
        }

        if (!containsKey) {
            return;
        }
        TextureLoadTask.getOwner(this.owner).loadTexture((MinecraftProfileTexture) this.textures.get(Type.CAPE), Type.CAPE, this.callback);
    }
}
