/*
 * Guava cache loader that fills SkinTextureLoader's per-profile cache by asking GameClient2's
 * session service for the profile's textures, without requiring signed data.
 */
package flashy;

import com.google.common.cache.CacheLoader;
import com.mojang.authlib.GameProfile;

import java.util.Map;

class TextureCacheLoader extends CacheLoader {
    final SkinTextureLoader owner;

    public Object load(Object o) throws Exception {
        return fetchTextures((GameProfile) o);
    }

    public Map fetchTextures(GameProfile profile) throws Exception {
        return GameClient2.getInstance().getSessionService().getTextures(profile, false);
    }

    TextureCacheLoader(SkinTextureLoader m) {
        super();
        this.owner = m;
    }
}
