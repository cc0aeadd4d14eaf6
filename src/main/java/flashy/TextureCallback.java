/*
 * Notified after a skin or cape texture is found registered or finishes downloading under its
 * location.
 */
package flashy;

import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.authlib.minecraft.MinecraftProfileTexture.Type;

public interface TextureCallback {
    void onTextureLoaded(Type type, ResourceLocation location, MinecraftProfileTexture profileTexture);
}
