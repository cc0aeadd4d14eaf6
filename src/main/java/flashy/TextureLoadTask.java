/*
 * Background job run on SkinTextureLoader's executor. It fetches a profile's texture map from the
 * session service and retries for the local player with the client's own profile properties. It
 * then posts the result to GameClient2 as a TextureDeliveryTask.
 */
package flashy;

import com.google.common.collect.Maps;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.InsecureTextureException;

import java.util.Map;

class TextureLoadTask implements Runnable {
    private final GameProfile profile;
    private final TextureCallback callback;
    private final boolean requireSecure;
    final SkinTextureLoader owner;

    @Override
    public void run() {
        boolean alternate = NumberProcessor.isAlternate();
		Map textures = Maps.newHashMap();
        try {
            // With requireSecure set, unsigned data raises InsecureTextureException, which leaves
            // the map empty.
            textures.putAll(SkinTextureLoader.getSessionService(this.owner).getTextures(this.profile, this.requireSecure));
        } catch (InsecureTextureException ex) {
            // ignored; an empty map falls back below
        }

        // In the normal mode, only an empty result for the local player's own id triggers the
        // retry.
        if (alternate || textures.isEmpty() && this.profile.getId().equals(GameClient2.getInstance().getPlayer().getProfile().getId())) {
            if (!alternate) {
                // This rewrites the properties of the caller's GameProfile in place before the
                // unsigned fetch.
                this.profile.getProperties().clear();
                this.profile.getProperties().putAll(GameClient2.getInstance().getProfileProperties());
            }
            textures.putAll(SkinTextureLoader.getSessionService(this.owner).getTextures(this.profile, false));
        }

        // Even an empty map is posted, in which case TextureDeliveryTask loads nothing.
        GameClient2.getInstance().postTask(new TextureDeliveryTask(this, textures, this.callback));
    }

    static SkinTextureLoader getOwner(TextureLoadTask o) {
        return o.owner;
    }

    TextureLoadTask(SkinTextureLoader owner, GameProfile profile, boolean requireSecure, TextureCallback callback) {
        this.owner = owner;
        this.profile = profile;
        this.requireSecure = requireSecure;
        this.callback = callback;
    }
}
