// Stand-in for the sign-in library's session service (textures of a profile).
package com.mojang.authlib.minecraft;

import java.util.Map;

import com.mojang.authlib.GameProfile;

public interface MinecraftSessionService {
    Map getTextures(GameProfile profile, boolean requireSecure);

    GameProfile fillProfileProperties(GameProfile profile, boolean requireSecure);
}
