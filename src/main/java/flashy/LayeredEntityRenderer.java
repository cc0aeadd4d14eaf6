package flashy;

import com.google.common.collect.Lists;

import java.awt.Color;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;

public abstract class LayeredEntityRenderer
  extends ShadowRenderer
{
  protected boolean enabled;
  private static final String[] decryptedStrings;
  protected FloatBuffer buffer = BufferFactory.createFloatBuffer(4);
  protected List layers = Lists.newArrayList();
  protected BaseModel mainModel;
  private static final long keySeed = KeySource.create(0x1e6fb8db1b6a9101L ^ 0xf17643d1fdf9d482L,
      0x913d6a02ee6d17e6L ^ 0xb842cf18313cb1ecL, MethodHandles.lookup().lookupClass())
      .derive(0x7076c76787033a47L ^ 0x70766bc296126642L);
  private static final Logger logger;
  public static boolean $assertionsDisabled$;
  private static final Map threadCiphers = new HashMap<>(13);
  private static int[] switchMap;
  private static final String[] encryptedStrings;
  private static final DynamicTexture texture;
  
  // Decrypts the string table, then builds the plain white overlay texture.
  static
  {
    try
    {
      long key = keySeed ^ (0x2b844e2eed4289bcL ^ 0x2b847625404036fdL);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int mode = (int) ((long) 1499590207 ^ 1499590205);
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[(int) ((long) -599826614 ^ -599826622)];
      keyBytes[(int) ((long) -1824755442 ^ -1824755442)] = (byte) (int) (key >>> (int) ((long) -559373283 ^ -559373275));
      int k = (int) ((long) 437034501 ^ 437034500);
      while (k < (int) ((long) -1874012546 ^ -1874012554))
      {
        keyBytes[k] = (byte) (int) (key << k * (int) ((long) 792306797 ^ 792306789)
            >>> (int) ((long) -1871543787 ^ -1871543763));
        k++;
      }
      cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
          new IvParameterSpec(new byte[(int) ((long) 1117047476 ^ 1117047484)]));
      String[] decoded = new String[(int) ((long) -1389218990 ^ -1389218988)];
      int count = (int) ((long) 1377177731 ^ 1377177731);
      String data = "";
      int length = ""
          .length();
      int chunk = (int) ((long) -1450262043 ^ -1450262067);
      int pos = (int) ((long) 793150515 ^ -793150516);
      outer: while (true)
      {
        pos++;
        String part = data.substring(pos, pos + chunk);
        int stage = (int) ((long) -878130464 ^ 878130463);
        while (true)
        {
          String value = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
          switch (stage)
          {
          case 0:
            {
              decoded[count++] = value;
              if ((pos += chunk) < length)
              {
                chunk = data.charAt(pos);
                break;
              }
              encryptedStrings = decoded;
              decryptedStrings = new String[(int) ((long) 54192421 ^ 54192419)];
              logger = LogManager.getLogger();
              texture = new DynamicTexture(16, 16);
              int[] pixels = texture.getPixels();
              for (int p = 0; p < 256; p++) {
                pixels[p] = -1;
              }
              texture.upload();
              break outer;
            }
          default:
            decoded[count++] = value;
            if ((pos += chunk) < length)
            {
              chunk = data.charAt(pos);
              continue outer;
            }
            data = "";
            length = ""
                .length();
            chunk = (int) ((long) 873636839 ^ 873636863);
            pos = (int) ((long) -132468299 ^ 132468298);
            break;
          }
          pos++;
          part = data.substring(pos, pos + chunk);
          stage = (int) ((long) 1996715267 ^ 1996715267);
        }
      }
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  public LayeredEntityRenderer(RenderManager2 renderManager, BaseModel mainModel, float shadowSize)
  {
    super(renderManager);
    this.enabled = false;
    this.mainModel = mainModel;
    this.shadowRadius = shadowSize;
  }
  
  protected void rotateCorpse(Entity2 entity, float ageInTicks, float rotationYaw, float partialTicks)
  {
    long key = keySeed ^ (0xb60d70ab081fa05bL ^ 0xb60d09ac1ac69856L);
    GlStateManager.rotate(180.0F - rotationYaw, 0.0F, 1.0F, 0.0F);
    if (entity.deathTime <= 0)
    {
      String name = Alignment.stripFormatting(entity.getName());
      if (name == null) {
        return;
      }
      if (name.equals(site$0((int) ((long) 2031858706 ^ 2031857114),
          0x82b268d21659190cL ^ 0xaebaf3fddfb0ef0eL ^ key))
          || name.equals(site$1((int) ((long) -1900954386 ^ -1900961340),
          0x5ec87520ca07a5adL ^ 0x54f76874a212d74eL ^ key)))
      {
        if ((entity instanceof Player2) && !((Player2) entity).isWearing(MaterialType.PRIMARY)) {
          return;
        }
        GlStateManager.translate(0.0F, entity.height + 0.1F, 0.0F);
        GlStateManager.rotate(180.0F, 0.0F, 0.0F, 1.0F);
      }
      return;
    }
    float angle = FastMath.sqrtFloat((entity.deathTime + partialTicks - 1.0F) / 20.0F * 1.6F);
    if (angle > 1.0F) {
      angle = 1.0F;
    }
    GlStateManager.rotate(angle * getDeathMaxRotation(entity), 0.0F, 0.0F, 1.0F);
  }
  
  protected void renderLayers(Entity2 entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale)
  {
    Iterator iterator = this.layers.iterator();
    while (iterator.hasNext())
    {
      RenderLayer layer = (RenderLayer) iterator.next();
      boolean brightnessSet = setBrightness(entity, partialTicks, layer.shouldCombineTextures());
      layer.doRenderLayer(entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale);
      if (brightnessSet) {
        unsetBrightness();
      }
    }
  }
  
  public void renderLiving(Entity2 entity, double x, double y, double z, float entityYaw, float partialTicks)
  {
    long key = keySeed ^ (0x46e2d99cbe1c21d3L ^ 0x46e2c02569b6b51bL);
    boolean active = Flags.isActive();
    OptionHolder preEvent = new OptionHolder(true, entity);
    Client.eventBus.post(preEvent);
    if (active)
    {
      if (preEvent.isFlag()) {
        return;
      }
      GlStateManager.pushMatrix();
      GlStateManager.disableCull();
      this.mainModel.alpha = getPartialSwing(entity, partialTicks);
      this.mainModel.hidden = entity.isRiding();
      this.mainModel.visible = entity.isChild();
    }
    try
    {
      float bodyYaw = interpolateYaw(entity.prevRenderYawOffset, entity.renderYawOffset, partialTicks);
      float headYaw = interpolateYaw(entity.prevRotationYawHead, entity.rotationYawHead, partialTicks);
      float netHeadYaw = headYaw - bodyYaw;
      if (active && entity.isRiding() && (entity.ridingEntity instanceof Entity2))
      {
        Entity2 mount = (Entity2) entity.ridingEntity;
        bodyYaw = interpolateYaw(mount.prevRenderYawOffset, mount.renderYawOffset, partialTicks);
        netHeadYaw = headYaw - bodyYaw;
        float wrapped = FastMath.wrapDegrees(netHeadYaw);
        if (wrapped < -85.0F) {
          wrapped = -85.0F;
        }
        if (wrapped >= 85.0F) {
          wrapped = 85.0F;
        }
        bodyYaw = headYaw - wrapped;
        if (wrapped * wrapped > 2500.0F) {
          bodyYaw += wrapped * 0.2F;
        }
      }
      float pitch = entity.prevRotationPitch + (entity.rotationPitch - entity.prevRotationPitch) * partialTicks;
      if (active)
      {
        if ((entity == GameClient2.getInstance().player)
            && (Client.instance.moduleManager.isEnabled(site$2((int) ((long) -490410729 ^ -490422945),
            0xc581cb4ea22df64aL ^ 0xf70aac8cc74ae50cL ^ key))
            || Client.instance.moduleManager.isEnabled(site$3((int) ((long) -612986470 ^ -612985085),
            0xf8a605379cefeb29L ^ 0xf8f803f3287a2eb9L ^ key)))) {
          pitch = GameClient2.getInstance().player.getRenderPitch();
        }
        translateToEntity(entity, x, y, z);
      }
      float limbOffset = getLimbOffset(entity, partialTicks);
      rotateCorpse(entity, limbOffset, bodyYaw, partialTicks);
      GlStateManager.enableRescaleNormal();
      GlStateManager.scale(-1.0F, -1.0F, 1.0F);
      prepareModel(entity, partialTicks);
      GlStateManager.translate(0.0F, -1.5078125F, 0.0F);
      float swingAmount = entity.prevLimbSwingAmount + (entity.limbSwingAmount - entity.prevLimbSwingAmount) * partialTicks;
      float swing = entity.limbSwing - entity.limbSwingAmount * (1.0F - partialTicks);
      boolean child = entity.isChild();
      if (active)
      {
        if (child) {
          swing *= 3.0F;
        }
        if (swingAmount > 1.0F) {
          swingAmount = 1.0F;
        }
        GlStateManager.enableAlpha();
        this.mainModel.renderChildren(entity, swing, swingAmount, partialTicks);
        this.mainModel.animate(swing, swingAmount, limbOffset, netHeadYaw, pitch, 0.0625F, entity);
      }
      if (active && this.enabled)
      {
        boolean teamColored = applyTeamColor(entity);
        renderHighlight(entity, swing, swingAmount, limbOffset, netHeadYaw, pitch, 0.0625F);
        if (teamColored) {
          resetTexEnv();
        }
      }
      else
      {
        boolean brightnessSet = active && shouldRender(entity, partialTicks);
        renderHighlight(entity, swing, swingAmount, limbOffset, netHeadYaw, pitch, 0.0625F);
        if (active)
        {
          if ((entity instanceof Player2)
              && Client.instance.moduleManager.isEnabled(site$4((int) ((long) -771449648 ^ -771450290),
              0xe8b447551709df6L ^ 0x51953938110ed860L ^ key))
              && ((Boolean) PolygonOffsetLayer.polygonFlag.getValue()).booleanValue())
          {
            // Draws the model a second time through walls with a flat colour.
            GameClient2 client = GameClient2.getInstance();
            client.renderer.disableLightmap();
            if (((Boolean) PolygonOffsetLayer.offsetFlag.getValue()).booleanValue()) {
              ShapeRenderer.setColor(ColorPalette.cyclingHue(3200, 1));
            } else {
              ShapeRenderer.setColor(((Color) PolygonOffsetLayer.tintColor.getValue()).getRGB());
            }
            GL11.glPushMatrix();
            GL11.glBlendFunc(770, 771);
            GL11.glDisable(3553);
            DrawBatch.setup();
            GL11.glEnable(32823);
            GL11.glPolygonOffset(1.0F, -3900000.0F);
            renderHighlight(entity, swing, swingAmount, limbOffset, netHeadYaw, pitch, 0.0625F);
            GL11.glEnable(3553);
            GL11.glEnable(2896);
            GL11.glEnable(2929);
            GlStateManager.enableLighting();
            GlStateManager.resetColor();
            GL11.glPopMatrix();
            client.renderer.enableLightmap();
            ShapeRenderer.setColor(-1);
          }
          if (brightnessSet) {
            unsetBrightness();
          }
          GlStateManager.depthMask(true);
          if (!(entity instanceof Player2) || !((Player2) entity).isSpectator()) {
            renderLayers(entity, swing, swingAmount, partialTicks, limbOffset, netHeadYaw, pitch, 0.0625F);
          }
        }
        else if (!(entity instanceof Player2))
        {
          renderLayers(entity, swing, swingAmount, partialTicks, limbOffset, netHeadYaw, pitch, 0.0625F);
        }
      }
      GlStateManager.disableRescaleNormal();
    }
    catch (Exception exception)
    {
      logger.error(site$5((int) ((long) 1436435133 ^ 1436427796),
          0x8ab032e1b1c222bcL ^ 0xf47efc307f078518L ^ key), exception);
    }
    GlStateManager.setActiveTexture(Options.lightmapTexUnit);
    GlStateManager.enableTexture2D();
    GlStateManager.setActiveTexture(Options.defaultTexUnit);
    GlStateManager.enableCull();
    GlStateManager.popMatrix();
    if (!active || !this.enabled) {
      superDoRender(entity, x, y, z, entityYaw, partialTicks);
    }
    Client.eventBus.post(new OptionHolder(false, entity));
  }
  
  protected boolean setBrightness(Entity2 entity, float partialTicks, boolean combineTextures)
  {
    int color = getColorMultiplier(entity, entity.getBrightness(partialTicks), partialTicks);
    boolean tinted = (color >> 24 & 255) > 0;
    boolean hurt = (entity.hurtTime > 0) || (entity.deathTime > 0);
    if (!tinted && !hurt) {
      return false;
    }
    if (!tinted && !combineTextures) {
      return false;
    }
    GlStateManager.setActiveTexture(Options.defaultTexUnit);
    GlStateManager.enableTexture2D();
    GL11.glTexEnvi(8960, 8704, Options.GL_COMBINE);
    GL11.glTexEnvi(8960, Options.GL_COMBINE_RGB, 8448);
    GL11.glTexEnvi(8960, Options.GL_SOURCE0_RGB, Options.defaultTexUnit);
    GL11.glTexEnvi(8960, Options.GL_SOURCE1_RGB, Options.GL_PRIMARY_COLOR);
    GL11.glTexEnvi(8960, Options.GL_OPERAND0_RGB, 768);
    GL11.glTexEnvi(8960, Options.GL_OPERAND1_RGB, 768);
    GL11.glTexEnvi(8960, Options.GL_COMBINE_ALPHA, 7681);
    GL11.glTexEnvi(8960, Options.GL_SOURCE0_ALPHA, Options.defaultTexUnit);
    GL11.glTexEnvi(8960, Options.GL_OPERAND0_ALPHA, 770);
    GlStateManager.setActiveTexture(Options.lightmapTexUnit);
    GlStateManager.enableTexture2D();
    GL11.glTexEnvi(8960, 8704, Options.GL_COMBINE);
    GL11.glTexEnvi(8960, Options.GL_COMBINE_RGB, Options.GL_INTERPOLATE);
    GL11.glTexEnvi(8960, Options.GL_SOURCE0_RGB, Options.GL_CONSTANT);
    GL11.glTexEnvi(8960, Options.GL_SOURCE1_RGB, Options.GL_PREVIOUS);
    GL11.glTexEnvi(8960, Options.GL_SOURCE2_RGB, Options.GL_CONSTANT);
    GL11.glTexEnvi(8960, Options.GL_OPERAND0_RGB, 768);
    GL11.glTexEnvi(8960, Options.GL_OPERAND1_RGB, 768);
    GL11.glTexEnvi(8960, Options.GL_OPERAND2_RGB, 770);
    GL11.glTexEnvi(8960, Options.GL_COMBINE_ALPHA, 7681);
    GL11.glTexEnvi(8960, Options.GL_SOURCE0_ALPHA, Options.GL_PREVIOUS);
    GL11.glTexEnvi(8960, Options.GL_OPERAND0_ALPHA, 770);
    this.buffer.position(0);
    if (hurt)
    {
      this.buffer.put(1.0F);
      this.buffer.put(0.0F);
      this.buffer.put(0.0F);
      this.buffer.put(0.3F);
    }
    else
    {
      float alpha = (color >> 24 & 255) / 255.0F;
      float red = (color >> 16 & 255) / 255.0F;
      float green = (color >> 8 & 255) / 255.0F;
      float blue = (color & 255) / 255.0F;
      this.buffer.put(red);
      this.buffer.put(green);
      this.buffer.put(blue);
      this.buffer.put(1.0F - alpha);
    }
    this.buffer.flip();
    GL11.glTexEnv(8960, 8705, this.buffer);
    GlStateManager.setActiveTexture(Options.overlayTexUnit);
    GlStateManager.enableTexture2D();
    GlStateManager.bindTexture(texture.getKind());
    GL11.glTexEnvi(8960, 8704, Options.GL_COMBINE);
    GL11.glTexEnvi(8960, Options.GL_COMBINE_RGB, 8448);
    GL11.glTexEnvi(8960, Options.GL_SOURCE0_RGB, Options.GL_PREVIOUS);
    GL11.glTexEnvi(8960, Options.GL_SOURCE1_RGB, Options.lightmapTexUnit);
    GL11.glTexEnvi(8960, Options.GL_OPERAND0_RGB, 768);
    GL11.glTexEnvi(8960, Options.GL_OPERAND1_RGB, 768);
    GL11.glTexEnvi(8960, Options.GL_COMBINE_ALPHA, 7681);
    GL11.glTexEnvi(8960, Options.GL_SOURCE0_ALPHA, Options.GL_PREVIOUS);
    GL11.glTexEnvi(8960, Options.GL_OPERAND0_ALPHA, 770);
    GlStateManager.setActiveTexture(Options.defaultTexUnit);
    return true;
  }
  
  private static Object linkString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args)
  {
    String value = decryptString(((Integer) args[(int) ((long) 252611542 ^ 252611542)]).intValue(),
        ((Long) args[(int) ((long) -1295772574 ^ -1295772573)]).longValue());
    MethodHandle handle = MethodHandles.constant(String.class, value);
    Class[] types = new Class[(int) ((long) -60419772 ^ -60419770)];
    types[(int) ((long) -243451270 ^ -243451270)] = int.class;
    types[(int) ((long) 364891996 ^ 364891997)] = long.class;
    site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 190110079 ^ 190110079), types));
    return value;
  }
  
  public void clearState() {}
  
  protected void prepareModel(Entity2 entity, float partialTicks) {}
  
  protected void translateToEntity(Entity2 entity, double x, double y, double z)
  {
    GlStateManager.translate((float) x, (float) y, (float) z);
  }
  
  @Override
  public void render(Entity entity, double x, double y, double z, float entityYaw, float partialTicks)
  {
    renderLiving((Entity2) entity, x, y, z, entityYaw, partialTicks);
  }
  
  protected void unsetBrightness()
  {
    GlStateManager.setActiveTexture(Options.defaultTexUnit);
    GlStateManager.enableTexture2D();
    GL11.glTexEnvi(8960, 8704, Options.GL_COMBINE);
    GL11.glTexEnvi(8960, Options.GL_COMBINE_RGB, 8448);
    GL11.glTexEnvi(8960, Options.GL_SOURCE0_RGB, Options.defaultTexUnit);
    GL11.glTexEnvi(8960, Options.GL_SOURCE1_RGB, Options.GL_PRIMARY_COLOR);
    GL11.glTexEnvi(8960, Options.GL_OPERAND0_RGB, 768);
    GL11.glTexEnvi(8960, Options.GL_OPERAND1_RGB, 768);
    GL11.glTexEnvi(8960, Options.GL_COMBINE_ALPHA, 8448);
    GL11.glTexEnvi(8960, Options.GL_SOURCE0_ALPHA, Options.defaultTexUnit);
    GL11.glTexEnvi(8960, Options.GL_SOURCE1_ALPHA, Options.GL_PRIMARY_COLOR);
    GL11.glTexEnvi(8960, Options.GL_OPERAND0_ALPHA, 770);
    GL11.glTexEnvi(8960, Options.GL_OPERAND1_ALPHA, 770);
    GlStateManager.setActiveTexture(Options.lightmapTexUnit);
    GL11.glTexEnvi(8960, 8704, Options.GL_COMBINE);
    GL11.glTexEnvi(8960, Options.GL_COMBINE_RGB, 8448);
    GL11.glTexEnvi(8960, Options.GL_OPERAND0_RGB, 768);
    GL11.glTexEnvi(8960, Options.GL_OPERAND1_RGB, 768);
    GL11.glTexEnvi(8960, Options.GL_SOURCE0_RGB, 5890);
    GL11.glTexEnvi(8960, Options.GL_SOURCE1_RGB, Options.GL_PREVIOUS);
    GL11.glTexEnvi(8960, Options.GL_COMBINE_ALPHA, 8448);
    GL11.glTexEnvi(8960, Options.GL_OPERAND0_ALPHA, 770);
    GL11.glTexEnvi(8960, Options.GL_SOURCE0_ALPHA, 5890);
    GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
    GlStateManager.setActiveTexture(Options.overlayTexUnit);
    GlStateManager.disableTexture2D();
    GlStateManager.bindTexture(0);
    GL11.glTexEnvi(8960, 8704, Options.GL_COMBINE);
    GL11.glTexEnvi(8960, Options.GL_COMBINE_RGB, 8448);
    GL11.glTexEnvi(8960, Options.GL_OPERAND0_RGB, 768);
    GL11.glTexEnvi(8960, Options.GL_OPERAND1_RGB, 768);
    GL11.glTexEnvi(8960, Options.GL_SOURCE0_RGB, 5890);
    GL11.glTexEnvi(8960, Options.GL_SOURCE1_RGB, Options.GL_PREVIOUS);
    GL11.glTexEnvi(8960, Options.GL_COMBINE_ALPHA, 8448);
    GL11.glTexEnvi(8960, Options.GL_OPERAND0_ALPHA, 770);
    GL11.glTexEnvi(8960, Options.GL_SOURCE0_ALPHA, 5890);
    GlStateManager.setActiveTexture(Options.defaultTexUnit);
  }
  
  protected float getLimbOffset(Entity2 entity, float partialTicks)
  {
    return entity.ticksExisted + partialTicks;
  }
  
  protected float interpolateYaw(float prev, float current, float partialTicks)
  {
    float delta = current - prev;
    while (delta < -180.0F) {
      delta += 360.0F;
    }
    while (delta >= 180.0F) {
      delta -= 360.0F;
    }
    return prev + partialTicks * delta;
  }
  
  @Override
  protected boolean shouldRenderName(Entity entity)
  {
    return canRenderName((Entity2) entity);
  }
  
  protected boolean removeLayer(RenderLayer layer)
  {
    return this.layers.remove(layer);
  }
  
  protected int getColorMultiplier(Entity2 entity, float brightness, float partialTicks)
  {
    return 0;
  }
  
  private static String decryptString(int index, long key)
  {
    try
    {
      int slot = index ^ (int) (key & (0xdbdc85fa71e905bbL ^ 0xdbdc85fa71e97a44L)) ^ (int) ((long) 808392036 ^ 808407753);
      if (decryptedStrings[slot] == null)
      {
        Object[] state;
        try
        {
          Long threadId = Thread.currentThread().getId();
          state = (Object[]) threadCiphers.get(threadId);
          if (state == null)
          {
            state = new Object[(int) ((long) 1632650813 ^ 1632650814)];
            state[(int) ((long) -1126197074 ^ -1126197074)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            state[(int) ((long) 1019938104 ^ 1019938105)] = SecretKeyFactory.getInstance("DES");
            state[(int) ((long) -685421469 ^ -685421471)] = new IvParameterSpec(new byte[(int) ((long) 1768556720
                ^ 1768556728)]);
            threadCiphers.put(threadId, state);
          }
        }
        catch (Exception e)
        {
          throw new RuntimeException("flashy/ke", e);
        }
        byte[] keyBytes = new byte[(int) ((long) 36174696 ^ 36174688)];
        keyBytes[(int) ((long) -1512210517 ^ -1512210517)] = (byte) (int) (key
            >>> (int) ((long) 2121266390 ^ 2121266414));
        int k = (int) ((long) -1425182755 ^ -1425182756);
        while (k < (int) ((long) -1789331646 ^ -1789331638))
        {
          keyBytes[k] = (byte) (int) (key << k * (int) ((long) 527717735 ^ 527717743)
              >>> (int) ((long) -98282432 ^ -98282376));
          k++;
        }
        DESKeySpec spec = new DESKeySpec(keyBytes);
        SecretKey secretKey = ((SecretKeyFactory) state[(int) ((long) -1690478423 ^ -1690478424)]).generateSecret(spec);
        ((Cipher) state[(int) ((long) 357889269 ^ 357889269)])
            .init((int) ((long) -4019057 ^ -4019059), secretKey,
            (IvParameterSpec) state[(int) ((long) 1065535544 ^ 1065535546)]);
        byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
        decryptedStrings[slot] = decodeBytes(((Cipher) state[(int) ((long) 107728384 ^ 107728384)]).doFinal(bytes));
      }
      return decryptedStrings[slot];
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  private static String decodeBytes(byte[] bytes)
  {
    int count = (int) ((long) 1994074310 ^ 1994074310);
    int length;
    char[] chars = new char[length = bytes.length];
    int pos = (int) ((long) -2246447 ^ -2246447);
    while (pos < length)
    {
      int value;
      if ((value = (int) ((long) -411708016 ^ -411708049) & bytes[pos]) < (int) ((long) -1966901630 ^ -1966901694))
      {
        chars[count++] = (char) value;
      }
      else if (value < (int) ((long) -666571667 ^ -666571635))
      {
        char high = (char) ((char) (value & (int) ((long) -725535329 ^ -725535360))
            << (int) ((long) 2068003069 ^ 2068003067));
        pos++;
        char combined = (char) (high | (char) (bytes[pos] & (int) ((long) -1069708310 ^ -1069708331)));
        chars[count++] = combined;
      }
      else if (pos < length - (int) ((long) -1003088678 ^ -1003088680))
      {
        char high = (char) ((char) (value & (int) ((long) -1026915148 ^ -1026915141))
            << (int) ((long) -104567341 ^ -104567329));
        pos++;
        char middle = (char) (high | (char) (bytes[pos] & (int) ((long) 1622753696 ^ 1622753695))
            << (int) ((long) 1009692259 ^ 1009692261));
        pos++;
        char combined = (char) (middle | (char) (bytes[pos] & (int) ((long) -1026330917 ^ -1026330908)));
        chars[count++] = combined;
      }
      pos++;
    }
    return new String(chars, (int) ((long) 890570514 ^ 890570514), count);
  }
  
  protected void resetTexEnv()
  {
    GlStateManager.enableLighting();
    GlStateManager.setActiveTexture(Options.defaultTexUnit);
    GlStateManager.enableTexture2D();
    GlStateManager.setActiveTexture(Options.lightmapTexUnit);
    GlStateManager.enableTexture2D();
    GlStateManager.setActiveTexture(Options.defaultTexUnit);
  }
  
  protected boolean addLayer(RenderLayer layer)
  {
    return this.layers.add(layer);
  }
  
  protected boolean shouldRender(Entity2 entity, float partialTicks)
  {
    return setBrightness(entity, partialTicks, true);
  }
  
  // Sets the lightmap back to the entity's own brightness (the glow layers call it after drawing at full brightness).
  public void setLightmap(Entity2 entity, float partialTicks)
  {
    int brightness = entity.getBrightnessForRender(partialTicks);
    Options.setLightmapCoords(Options.lightmapUnit, brightness % 65536, brightness / 65536);
  }
  
  public void renderLayers(Entity2 entity, float partialTicks)
  {
    setLightmap(entity, partialTicks);
  }
  
  static int[] getSwitchMap()
  {
    int[] map = switchMap;
    if (map != null) {
      return map;
    }
    map = new int[Group.Visibility.values().length];
    try
    {
      map[Group.Visibility.ALWAYS.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      map[Group.Visibility.HIDE_FOR_OTHER_TEAMS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      map[Group.Visibility.HIDE_FOR_OWN_TEAM.ordinal()] = 4;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      map[Group.Visibility.NEVER.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    switchMap = map;
    return map;
  }
  
  public BaseModel getRenderer()
  {
    return this.mainModel;
  }
  
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
  
  @Override
  public void renderLabel(Entity entity, double x, double y, double z)
  {
    renderName((Entity2) entity, x, y, z);
  }
  
  protected boolean applyTeamColor(Entity2 entity)
  {
    int color = 16777215;
    if (entity instanceof Player2)
    {
      Group team = (Group) entity.getTeam();
      if (team != null)
      {
        String codes = FontRenderer.getFormatFromString(team.getColorPrefix());
        if (codes.length() >= 2) {
          color = getFontRenderer().getColorCode(codes.charAt(1));
        }
      }
    }
    float red = (color >> 16 & 255) / 255.0F;
    float green = (color >> 8 & 255) / 255.0F;
    float blue = (color & 255) / 255.0F;
    GlStateManager.disableLighting();
    GlStateManager.setActiveTexture(Options.defaultTexUnit);
    GlStateManager.color(red, green, blue, 1.0F);
    GlStateManager.disableTexture2D();
    GlStateManager.setActiveTexture(Options.lightmapTexUnit);
    GlStateManager.disableTexture2D();
    GlStateManager.setActiveTexture(Options.defaultTexUnit);
    return true;
  }
  
  protected boolean canRenderName(Entity2 entity)
  {
    Player2 player = GameClient2.getInstance().player;
    if ((entity instanceof Player2) && (entity != player))
    {
      Group team = entity.getTeam();
      Group playerTeam = player.getTeam();
      if (team != null)
      {
        Group.Visibility visibility = team.getVisibility();
        switch (getSwitchMap()[visibility.ordinal()])
        {
        case 1: 
          return true;
        case 2: 
          return false;
        case 3: 
          return (playerTeam == null) || team.isSameGroup(playerTeam);
        case 4: 
          return (playerTeam == null) || !team.isSameGroup(playerTeam);
        default: 
          return true;
        }
      }
    }
    if (!GameClient2.isGuiEnabled()) {
      return false;
    }
    if (entity == renderManager.renderViewEntity) {
      return false;
    }
    if (entity.isInvisibleToPlayer(player)) {
      return false;
    }
    return entity.riddenByEntity == null;
  }
  
  protected float getPartialSwing(Entity2 entity, float partialTicks)
  {
    return entity.getSwingProgress(partialTicks);
  }
  
  private static CallSite bootstrapString(MethodHandles.Lookup lookup, String name, MethodType type)
  {
    MutableCallSite site = new MutableCallSite(type);
    try
    {
      MethodHandle handle = handle$1().asCollector(Object[].class, type.parameterCount());
      Object[] prefix = new Object[(int) ((long) 2141699666 ^ 2141699665)];
      prefix[(int) ((long) 565825128 ^ 565825128)] = lookup;
      prefix[(int) ((long) -103980125 ^ -103980126)] = site;
      prefix[(int) ((long) -2073223948 ^ -2073223946)] = name;
      site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
          (int) ((long) -950779982 ^ -950779982), prefix), type));
    }
    catch (Exception e)
    {
      throw new RuntimeException(new StringBuilder().append("flashy/ke").append(" : ").append(name).append(" : ")
          .append(type.toString()).toString(), e);
    }
    return site;
  }
  
  protected void renderHighlight(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale)
  {
    boolean visible = !entity.isInvisible();
    boolean translucent = !visible && !entity.isInvisibleToPlayer(GameClient2.getInstance().player);
    if (!visible && !translucent) {
      return;
    }
    if (!renderShadowOf((Entity) entity)) {
      return;
    }
    if (translucent)
    {
      GlStateManager.pushMatrix();
      GlStateManager.color(1.0F, 1.0F, 1.0F, 0.15F);
      GlStateManager.depthMask(false);
      GlStateManager.enableBlend();
      GlStateManager.blendFunc(770, 771);
      GlStateManager.alphaFunc(516, 0.003921569F);
    }
    this.mainModel.render(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
    if (translucent)
    {
      GlStateManager.disableBlend();
      GlStateManager.alphaFunc(516, 0.1F);
      GlStateManager.popMatrix();
      GlStateManager.depthMask(true);
    }
  }
  
  public void renderName(Entity2 entity, double x, double y, double z)
  {
    Link event = new Link(entity);
    Client.eventBus.post(event);
    if (event.isCancelled()) {
      return;
    }
    if (canRenderName(entity))
    {
      double distance = entity.getDistanceSqToEntity(renderManager.renderViewEntity);
      float range = entity.isSneaking() ? 32.0F : 64.0F;
      if (distance < range * range)
      {
        String name = entity.getDisplayName().getKind();
        GlStateManager.alphaFunc(516, 0.1F);
        if (entity.isSneaking())
        {
          FontRenderer fontRenderer = getFontRenderer();
          GlStateManager.pushMatrix();
          float childOffset = entity.isChild() ? entity.height / 2.0F : 0.0F;
          GlStateManager.translate((float) x, (float) y + entity.height + 0.5F - childOffset, (float) z);
          GL11.glNormal3f(0.0F, 1.0F, 0.0F);
          GlStateManager.rotate(-RenderManager2.entityYaw, 0.0F, 1.0F, 0.0F);
          GlStateManager.rotate(RenderManager2.entityPitch, 1.0F, 0.0F, 0.0F);
          GlStateManager.scale(-0.02666667F, -0.02666667F, 0.02666667F);
          GlStateManager.translate(0.0F, 9.374999F, 0.0F);
          GlStateManager.disableLighting();
          GlStateManager.depthMask(false);
          GlStateManager.enableBlend();
          GlStateManager.disableTexture2D();
          GlStateManager.tryBlendFuncSeparate(770, 771, 1, 0);
          int halfWidth = fontRenderer.getStringWidth(name) / 2;
          RenderManager tessellator = RenderManager.getInstance();
          VertexBuilder vertexBuffer = tessellator.getState();
          vertexBuffer.begin(7, VertexFormats.POSITION_COLOR);
          vertexBuffer.pos(-halfWidth - 1, -1.0, 0.0).color(0.0F, 0.0F, 0.0F, 0.25F).endVertex();
          vertexBuffer.pos(-halfWidth - 1, 8.0, 0.0).color(0.0F, 0.0F, 0.0F, 0.25F).endVertex();
          vertexBuffer.pos(halfWidth + 1, 8.0, 0.0).color(0.0F, 0.0F, 0.0F, 0.25F).endVertex();
          vertexBuffer.pos(halfWidth + 1, -1.0, 0.0).color(0.0F, 0.0F, 0.0F, 0.25F).endVertex();
          tessellator.renderFrame();
          GlStateManager.enableTexture2D();
          GlStateManager.depthMask(true);
          fontRenderer.drawString(name, -fontRenderer.getStringWidth(name) / 2, 0, 553648127);
          GlStateManager.enableLighting();
          GlStateManager.disableBlend();
          GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
          GlStateManager.popMatrix();
        }
        else
        {
          double childOffset = entity.isChild() ? entity.height / 2.0F : 0.0;
          renderNameTagAt(entity, x, y - childOffset, z, name, 0.02666667F, distance);
        }
      }
    }
  }
  
  protected float getDeathMaxRotation(Entity2 entity)
  {
    return 90.0F;
  }
  
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
  
  private static String site$0(int p0, long p1)
  {
    Linkage$ linked = Linkage$.cells.get(0);
    if (linked == null) {
      try
      {
        linked = Linkage$.keep(0, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage$.keep(0, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    }
    catch (Throwable thrown)
    {
      throw Linkage$.pass(thrown);
    }
  }
  
  private static MethodHandle handle$0()
  {
    Linkage$ linked = Linkage$.cells.get(1);
    if (linked == null) {
      try
      {
        linked = Linkage$.keep(1, MethodHandles.lookup().findStatic(LayeredEntityRenderer.class, "", type$0()), null);
      }
      catch (ReflectiveOperationException error)
      {
        linked = Linkage$.keep(1, null, Linkage$.failure(error));
      }
      catch (LinkageError error)
      {
        linked = Linkage$.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }
  
  private static MethodType type$0()
  {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }
  
  private static MethodType type$1()
  {
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }
  
  private static String site$1(int p0, long p1)
  {
    Linkage$ linked = Linkage$.cells.get(2);
    if (linked == null) {
      try
      {
        linked = Linkage$.keep(2, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage$.keep(2, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    }
    catch (Throwable thrown)
    {
      throw Linkage$.pass(thrown);
    }
  }
  
  private static String site$2(int p0, long p1)
  {
    Linkage$ linked = Linkage$.cells.get(3);
    if (linked == null) {
      try
      {
        linked = Linkage$.keep(3, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage$.keep(3, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    }
    catch (Throwable thrown)
    {
      throw Linkage$.pass(thrown);
    }
  }
  
  private static String site$3(int p0, long p1)
  {
    Linkage$ linked = Linkage$.cells.get(4);
    if (linked == null) {
      try
      {
        linked = Linkage$.keep(4, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage$.keep(4, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    }
    catch (Throwable thrown)
    {
      throw Linkage$.pass(thrown);
    }
  }
  
  private static String site$4(int p0, long p1)
  {
    Linkage$ linked = Linkage$.cells.get(5);
    if (linked == null) {
      try
      {
        linked = Linkage$.keep(5, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage$.keep(5, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    }
    catch (Throwable thrown)
    {
      throw Linkage$.pass(thrown);
    }
  }
  
  private static String site$5(int p0, long p1)
  {
    Linkage$ linked = Linkage$.cells.get(6);
    if (linked == null) {
      try
      {
        linked = Linkage$.keep(6, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage$.keep(6, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    }
    catch (Throwable thrown)
    {
      throw Linkage$.pass(thrown);
    }
  }
  
  private static MethodHandle handle$1()
  {
    Linkage$ linked = Linkage$.cells.get(7);
    if (linked == null) {
      try
      {
        linked = Linkage$.keep(7, MethodHandles.lookup().findStatic(LayeredEntityRenderer.class, "", type$2()), null);
      }
      catch (ReflectiveOperationException error)
      {
        linked = Linkage$.keep(7, null, Linkage$.failure(error));
      }
      catch (LinkageError error)
      {
        linked = Linkage$.keep(7, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }
  
  private static MethodType type$2()
  {
    Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
    return MethodType.methodType(Object.class, parameters);
  }
  
  private void superDoRender(Entity entity, double x, double y, double z, float entityYaw, float partialTicks)
  {
    super.render(entity, x, y, z, entityYaw, partialTicks);
  }
  
  private static final class Linkage$
  {
    static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(8);
    final Object value;
    final LinkageError error;
    
    Linkage$(Object value, LinkageError error)
    {
      this.value = value;
      this.error = error;
    }
    
    static Linkage$ keep(int cell, Object value, LinkageError error)
    {
      cells.compareAndSet(cell, null, new Linkage$(value, error));
      return cells.get(cell);
    }
    
    Object get()
    {
      if (error != null) {
        throw error;
      }
      return value;
    }
    
    static Object site(MethodHandle bootstrap, Object... arguments)
    {
      try
      {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return made;
      }
      catch (Error error)
      {
        throw error;
      }
      catch (Throwable thrown)
      {
        throw new BootstrapMethodError(thrown);
      }
    }
    
    static Object constant(MethodHandle bootstrap, Object... arguments)
    {
      try
      {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      }
      catch (Error error)
      {
        throw error;
      }
      catch (Throwable thrown)
      {
        throw new BootstrapMethodError(thrown);
      }
    }
    
    static LinkageError failure(ReflectiveOperationException thrown)
    {
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if (thrown instanceof IllegalAccessException) {
        error = new IllegalAccessError(thrown.getMessage());
      }
      if (thrown instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(thrown.getMessage());
      }
      if (thrown instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(thrown.getMessage());
      }
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }
    
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T
    {
      throw (T) thrown;
    }
  }
}
