package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

class EntryItem implements HotbarEntry {
  final EntryPanel owner;
  private final Group entry;
  private final List items;
  private final ResourceLocation texture;

  public EntryItem(EntryPanel in, Group group) {
    this.owner = in;
    this.entry = group;
    this.items = Lists.newArrayList();
    for (Object name : entry.getMembers()) {
      Player player = GameClient2.getInstance().getConnection().getPlayer((String) name);
      if (player != null) {
        this.items.add(player);
      }
    }

    if (items.isEmpty()) {
      this.texture = DefaultSkins.getDefault();
    } else {
      String username = ((Player) items.get(new Random().nextInt(items.size()))).getProfile().getName();
      this.texture = SkinnedPlayer.getLocationFor(username);
      SkinnedPlayer.getOrCreateTexture(texture, username);
    }
  }

  @Override
  public Expression getLabel() {
    return new KeyCursor(entry.getDisplayName());
  }

  @Override
  public boolean isActive() {
    return !items.isEmpty();
  }

  private static FlashyException wrapThrowable(FlashyException t) {
    return t;
  }

  @Override
  public void onPress(HotbarState ctx) {
    ctx.open(new PrimaryItemProvider(items));
  }

  @Override
  public void renderX(float brightness, int alpha) {
    int i = -1;
    String dis = FontRenderer.getFormatting(entry.getPrefix());
    // The colour code is the char following the first formatting marker.
    if (dis.length() >= 2) {
      i = GameClient2.getInstance().fontRenderer.getColorCode(dis.charAt(1));
    }

    if (i >= 0) {
      ShapeRenderer2.drawColoredRect(1, 1, 15, 15, FastMath.packRgb((float)(i >> 16 & 255) / 255.0F * brightness, (float)(i >> 8 & 255) / 255.0F * brightness, (float)(i & 255) / 255.0F * brightness) | alpha << 24);
    }

    GameClient2.getInstance().getTextureManager().register(this.texture);
    GlStateManager.color(brightness, brightness, brightness, (float)alpha / 255.0F);
    ShapeRenderer2.drawScaledTexture(2, 2, 8.0F, 8.0F, 8, 8, 12, 12, 64.0F, 64.0F);
    ShapeRenderer2.drawScaledTexture(2, 2, 40.0F, 8.0F, 8, 8, 12, 12, 64.0F, 64.0F);
  }

  public static boolean assertionsOff; private static final long key = CachedNode.combine(0x64bb7764757fd8d8L, 0x9fb3a4a83b83cf3fL, MethodHandles.lookup().lookupClass()).findNext(0x8fb9f3769777L);
}
