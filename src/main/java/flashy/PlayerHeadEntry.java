/*
 * Shows a player in the hotbar by their skin. The constructor resolves a skin location from the
 * profile name and requests its texture. renderX binds that texture and draws it, and a press
 * sends a spectate packet carrying the profile's id.
 */
package flashy;

import com.mojang.authlib.GameProfile;

public class PlayerHeadEntry implements HotbarEntry {
   private final GameProfile profile;
   public static boolean assertionsDisabled;
   private final ResourceLocation skinLocation;

   @Override
   public Expression getLabel() {
      return new KeyCursor(this.profile.getName());
   }

   @Override
   public void onPress(HotbarState state) {
      GameClient2.getInstance().getConnection().sendPacket(new SpectatePlayerPacket(this.profile.getId()));
   }

   public PlayerHeadEntry(GameProfile profile) {
      this.profile = profile;
      this.skinLocation = SkinnedPlayer.getLocationFor(profile.getName());
      SkinnedPlayer.getOrCreateTexture(this.skinLocation, profile.getName());
   }

   @Override
   public boolean isActive() {
      return true;
   }

   @Override
   public void renderX(float x, int y) {
      GameClient2.getInstance().getTextureManager().register(this.skinLocation);
      // The second parameter is used as alpha: 255 draws opaque, and 128 gives about 0.5.
      GlStateManager.color(1.0F, 1.0F, 1.0F, (float)y / 255.0F);
      // Both calls draw an 8x8 region of the 64x64 skin, at u 8 and then u 40 with v 8. Each is
      // scaled to 12x12 at (2,2), with the second drawn over the first.
      Screen.drawScaledTexture(2, 2, 8.0F, 8.0F, 8, 8, 12, 12, 64.0F, 64.0F);
      Screen.drawScaledTexture(2, 2, 40.0F, 8.0F, 8, 8, 12, 12, 64.0F, 64.0F);
   }
}
