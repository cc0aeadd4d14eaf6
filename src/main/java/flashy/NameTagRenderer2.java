/*
 * Draws an item frame entity: the frame model, the item it holds (maps through the map renderer,
 * compasses re-aimed before drawing, other items in the fixed pose), and a floating label showing
 * the held item's custom name. The base-class hooks render, renderLabel and getShadowInfo cast the
 * entity to ItemFrameEntity and hand off to renderModel, renderNameTag and getModel. Text
 * constants such as texture locations are stored as DES/CBC ciphertext. The static block loads
 * that ciphertext into encodedStrings, and later lookups go through decodeSiteN helpers that link
 * a MutableCallSite once and then return the cached plaintext. CallLinkage keeps each linked
 * handle, or the linkage failure, in its own slot, and cipherStates holds cipher objects per
 * thread.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

public class NameTagRenderer2 extends ShadowRenderer {
   private final GameClient2 minecraft;
   /**
    * Frame model used when the held item is a map; defaultTexture is used for every other case,
    * including an empty frame. Both are built in the constructor from decrypted strings.
    */
   private final Result itemTexture;
   private final Result defaultTexture;
   /**
    * Texture bound before a held map is drawn. It is assigned last in the static block because
    * decrypting it needs encodedStrings and decodedStrings to exist first.
    */
   private static final ResourceLocation overlayModel;
   /**
    * Item renderer passed to the constructor; renderEntityOverlay queries it with isModelVisible
    * and draws through it with renderWithMode.
    */
   private LinkedStrings frustum;
   private static final String[] encodedStrings;
   /**
    * Maps a thread id to that thread's cipher, key factory and IV, so decodeString never shares a
    * Cipher instance between threads.
    */
   private static final Map cipherStates;
   /**
    * Class-wide base key; each decode key is this value XORed with a constant at the call.
    */
   private static final long obfuscationKey = KeyDerivation.forClass(0x6164849faa746f7aL ^ 0x8f73910d969877eaL,
         0x1dc6f25d4948871L ^ 0x8e0bcb55e1fa65b3L, MethodHandles.lookup().lookupClass())
         .derive(0x840e4b8b59a6800bL ^ 0x840e3e8b3cba201eL);
   /**
    * Plaintext cache indexed like encodedStrings; a null slot has not been decrypted yet.
    */
   private static final String[] decodedStrings;
   /**
    * When set, the sneaking label path and the map-rotation step finish with throw null, which
    * raises a NullPointerException.
    */
   public static boolean assertionsDisabled;

   @Override
   protected ResourceLocation getShadowInfo(Entity entity) {
      // getModel returns null here, so this hook yields null unless a subclass overrides getModel.
      return this.getModel((ItemFrameEntity)entity);
   }

   @Override
   protected void renderLabel(Entity entity, double x, double y, double z) {
      this.renderNameTag((ItemFrameEntity)entity, x, y, z);
   }

   protected ResourceLocation getModel(ItemFrameEntity context) {
      return null;
   }

   /**
    * Draws the frame model and held item inside one pushed matrix, then draws the label outside it
    * using the caller's camera-relative coordinates.
    */
   public void renderModel(ItemFrameEntity context, double x, double y, double z, float entityYaw, float partialTicks) {
      GlStateManager.pushMatrix();
      Vector32 pos = context.getAnchor();
      // Moves from the entity's position to the centre of its anchor block. Example: anchor X 10,
      // posX 10.03125, camera-relative x 2.0 gives 10 − 10.03125 + 2.0 + 0.5 = 2.46875.
      GlStateManager.translate(pos.getX() - context.posX + x + 0.5D, pos.getY() - context.posY + y + 0.5D, pos.getZ() - context.posZ + z + 0.5D);
      GlStateManager.rotate(180.0F - context.yaw, 0.0F, 1.0F, 0.0F);
      this.renderManager.textureManager.register(TextureAtlas.missingLocation);
      RenderDispatcher dispatcher = this.minecraft.getRenderDispatcher();
      ResolverFactory resolver = dispatcher.getModelBuilder().getFactory();
      Handle handle;
      // A null displayed item fails the first test, so an empty frame takes the default model.
      if (context.getDisplayedItem() != null && context.getDisplayedItem().getItem() == Items.map) {
         handle = resolver.find(this.itemTexture);
      } else {
         handle = resolver.find(this.defaultTexture);
      }

      GlStateManager.pushMatrix();
      // The model occupies the 0..1 block cube, so shifting by −0.5 centres it on the current
      // origin; the popMatrix afterward restores the centre before the item is drawn.
      GlStateManager.translate(-0.5F, -0.5F, -0.5F);
      dispatcher.getLayerRenderer().render(handle, 1.0F, 1.0F, 1.0F, 1.0F);
      GlStateManager.popMatrix();
      // Pushes the item 7/16 of a block along the frame's local Z before drawing it.
      GlStateManager.translate(0.0F, 0.0F, 0.4375F);
      this.renderEntityOverlay(context);
      GlStateManager.popMatrix();
      // Label position moves 0.3 along the frame's facing offsets and 0.25 down from the
      // camera-relative position.
      this.renderNameTag(context, x + (double)(context.look.getOffsetX() * 0.3F), y - 0.25D, z + (double)(context.look.getOffsetZ() * 0.3F));
   }

   /**
    * Returns early unless the GUI is visible, the frame holds an item, that item has a custom
    * name, and this frame is the entity the render manager is pointing at.
    */
   protected void renderNameTag(ItemFrameEntity context, double x, double y, double z) {
      if (!GameClient2.isGuiVisible()) {
         return;
      } else if (context.getDisplayedItem() == null) {
         return;
      } else if (!context.getDisplayedItem().hasDisplayName()) {
         return;
      } else if (this.renderManager.pointedEntity != context) {
         return;
      } else {
         // World units per font pixel, about 0.0267.
         float scale = 0.016666668F * 1.6F;
         double distanceSq = context.getDistanceSq(this.renderManager.renderViewEntity);
         float range = context.isSneaking() ? 32.0F : 64.0F;
         // Distances are compared squared. With distanceSq 1500, a sneaking frame (limit 32² =
         // 1024) draws nothing, and a normal one (64² = 4096) draws.
         if (distanceSq < range * range) {
            String name = context.getDisplayedItem().getDisplayName();
            if (context.isSneaking()) {
               FontRenderer fontRenderer = this.getFontRenderer();
               GlStateManager.pushMatrix();
               // Raises the label half a block above the entity's height.
               GlStateManager.translate((float)x + 0.0F, (float)y + context.height + 0.5F, (float)z);
               GL11.glNormal3f(0.0F, 1.0F, 0.0F);
               // Negating the view yaw and applying the view pitch turns the text plane toward the
               // camera.
               GlStateManager.rotate(-RenderManager2.entityYaw, 0.0F, 1.0F, 0.0F);
               GlStateManager.rotate(RenderManager2.entityPitch, 1.0F, 0.0F, 0.0F);
               // Negative X and Y scale flip the plane so font coordinates, which grow downward,
               // read the right way up.
               GlStateManager.scale(-scale, -scale, scale);
               GlStateManager.disableLighting();
               // Divided by scale so the lift is 0.25 world units after scaling.
               GlStateManager.translate(0.0F, 0.25F / scale, 0.0F);
               // Depth writes are off while the background quad is drawn and on again before the
               // text, so only the text writes depth.
               GlStateManager.depthMask(false);
               GlStateManager.enableBlend();
               // GL_SRC_ALPHA with GL_ONE_MINUS_SRC_ALPHA, plain alpha blending for the quad.
               GlStateManager.blendFunc(770, 771);
               RenderManager tessellator = RenderManager.getInstance();
               VertexBuilder buffer = tessellator.getState();
               // The quad spans one pixel beyond the text on each side and from −1 to 8
               // vertically. A 40-pixel name gives halfWidth 20 and a quad from −21 to 21.
               int halfWidth = fontRenderer.getStringWidth(name) / 2;
               GlStateManager.disableTexture2D();
               // translucent background behind the label
               buffer.begin(7, VertexFormats.POSITION_COLOR);
               buffer.pos((double)(-halfWidth - 1), -1.0D, 0.0D).color(0.0F, 0.0F, 0.0F, 0.25F).endVertex();
               buffer.pos((double)(-halfWidth - 1), 8.0D, 0.0D).color(0.0F, 0.0F, 0.0F, 0.25F).endVertex();
               buffer.pos((double)(halfWidth + 1), 8.0D, 0.0D).color(0.0F, 0.0F, 0.0F, 0.25F).endVertex();
               buffer.pos((double)(halfWidth + 1), -1.0D, 0.0D).color(0.0F, 0.0F, 0.0F, 0.25F).endVertex();
               tessellator.renderFrame();
               GlStateManager.enableTexture2D();
               GlStateManager.depthMask(true);
               fontRenderer.drawString(name, -fontRenderer.getStringWidth(name) / 2, 0, 553648127);
               // Restores lighting, blending and colour changed above before popping the matrix.
               GlStateManager.enableLighting();
               GlStateManager.disableBlend();
               GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
               GlStateManager.popMatrix();
               if (assertionsDisabled) {
                  throw null;
               } else {
                  return;
               }
            } else {
               // Frames that are not sneaking use the six-argument renderNameTag with a range of
               // 64.
               this.renderNameTag(context, name, x, y, z, 64);
            }
         }

      }
   }

   private void renderEntityOverlay(ItemFrameEntity context) {
      // This flag chooses between two paths through the labelled block below: the enabled path
      // applies spin and scaling, and the disabled path breaks out early in the map and item
      // branches.
      boolean enabled = Flags.isEnabled();
      ItemStack2 itemStack = context.getDisplayedItem();
      if (itemStack != null) {
         // Wraps the displayed stack at the origin; setting the count to 1 and the angle to 0
         // draws a single item with no extra rotation.
         Ticker ticker = new Ticker(context.world, 0.0D, 0.0D, 0.0D, itemStack);
         ItemStack item = ticker.getStack().getItem();
         ticker.getStack().count = 1;
         ticker.angle = 0.0F;
         GlStateManager.pushMatrix();
         GlStateManager.disableLighting();
         int spinOffset = context.getRotation();
         // Breaking out of renderItem skips enableLighting but still reaches the final popMatrix,
         // so the matrix stack stays balanced.
         renderItem: {
            if (enabled) {
               if (item == Items.map) {
                  if (assertionsDisabled) {
                     throw null;
                  }

                  // Map frames turn in quarter steps: rotation 3 becomes 3 % 4 * 2 = 6, which is 6
                  // × 45° = 270°. Other items use the rotation as is, so 5 gives 225°.
                  spinOffset = spinOffset % 4 * 2;
               }

               GlStateManager.rotate(spinOffset * 360.0F / 8.0F, 0.0F, 0.0F, 1.0F);
            }

            if (item == Items.map) {
               this.renderManager.textureManager.register(overlayModel);
               GlStateManager.rotate(180.0F, 0.0F, 0.0F, 1.0F);
               // 1/128 scale with a −64 shift centres a 128-unit map image on the frame.
               float scale = 0.0078125F;
               GlStateManager.scale(scale, scale, scale);
               GlStateManager.translate(-64.0F, -64.0F, 0.0F);
               MapLayer mapData = Items.map.getOrCreateEntry(ticker.getStack(), context.world);
               // Moves the map slightly toward the viewer in front of the frame face.
               GlStateManager.translate(0.0F, 0.0F, -1.0F);
               if (!enabled) {
                  break renderItem;
               }

               if (mapData != null) {
                  this.minecraft.gameRenderer.getMapRenderer().render(mapData, true);
               }
            } else {
               AnimatedSprite sprite = null;
               // Compass frames re-aim the shared loaded sprite for this frame's position before
               // the item is drawn.
               if (item == Items.compass) {
                  sprite = this.minecraft.getSpriteAtlas().getLoadedSprite(TurretRenderer.name);
                  this.minecraft.getTextureManager().register(TextureAtlas.missingLocation);
                  // On the enabled path, a sprite that is not a TurretRenderer is dropped, so
                  // nothing is aimed or ticked.
                  if (enabled && !(sprite instanceof TurretRenderer)) {
                     sprite = null;
                  } else {
                     TurretRenderer turret = (TurretRenderer)sprite;
                     // Saves the sprite's angle and angular velocity, zeroes them for an immediate
                     // aim, then restores them. Aiming for this frame therefore leaves the
                     // sprite's own motion state as it was.
                     double angle = turret.angle;
                     double angVel = turret.angularVelocity;
                     turret.angle = 0.0D;
                     turret.angularVelocity = 0.0D;
                     // Facing angle is 180 plus 90 per horizontal index, wrapped to degrees. Index
                     // 1 gives 270, which wraps to −90.
                     turret.aimAt(context.world, context.posX, context.posZ, FastMath.wrapDegrees(180 + context.look.getHorizontalIndex() * 90), false, true);
                     turret.angle = angle;
                     turret.angularVelocity = angVel;
                     if (!enabled) {
                        sprite = null;
                     }
                  }
               }

               if (enabled) {
                  GlStateManager.scale(0.5F, 0.5F, 0.5F);
                  // Items that fail isModelVisible, and skulls, are turned 180° about Y.
                  if (!this.frustum.isModelVisible(ticker.getStack()) || item instanceof SkullItem) {
                     GlStateManager.rotate(180.0F, 0.0F, 1.0F, 0.0F);
                  }
               } else {
                  GlStateManager.rotate(0.5F, 0.5F, 0.5F, 0.0F);
               }

               // Saving and restoring attributes around item lighting and the draw keeps their
               // state changes from leaking into later rendering.
               GlStateManager.pushAttrib();
               DrawBatch.enableItemLighting();
               this.frustum.renderWithMode(ticker.getStack(), BodyPart.FIXED);
               DrawBatch.disableItemLighting();
               GlStateManager.popAttrib();
               if (!enabled) {
                  break renderItem;
               }

               // The sprite advances only when it has frames, and only after the item has been
               // drawn with the aimed angle.
               if (sprite != null && sprite.getFrameCount() > 0) {
                  sprite.tick();
               }
            }

            GlStateManager.enableLighting();
         }

         GlStateManager.popMatrix();
      }
   }

   @Override
   public void render(Entity entity, double dx, double dy, double dz, float yaw, float delta) {
      this.renderModel((ItemFrameEntity)entity, dx, dy, dz, yaw, delta);
   }

   /**
    * Both textures are built from decrypted strings, so the static block must already have filled
    * encodedStrings.
    */
   public NameTagRenderer2(RenderManager2 manager, LinkedStrings frustum) {
      super(manager);
      this.minecraft = GameClient2.getInstance();
      // Per-instance decode key; each decodeSiteN argument XORs this with its own constant.
      long key = obfuscationKey ^ (0x110d07fbb5ab10aeL ^ 0x110d069056e98ae4L);
      this.defaultTexture = new Result(decodeSite1(-1854685412 ^ -1854685686, 0x9e5d18899bee8170L ^ 0xd35336e37f0b1948L ^ key),
            decodeSite2(-209635679 ^ -209630274, 0xac76f52ee2acda48L ^ 0x810854f8170c3e7aL ^ key));
      this.itemTexture = new Result(decodeSite3(-340170411 ^ -340181456, 0x31f074e1e4649e5dL ^ 0x2fc1289e669d5014L ^ key),
            decodeSite4(-1075547736 ^ -1075551417, 0xd221a751f2add2a3L ^ 0xb6566e8353ded963L ^ key));
      this.frustum = frustum;
   }

   /**
    * First-call target of a linked site: decrypts the string selected by the int and long
    * arguments. It then replaces the site's target with a constant handle that ignores both
    * arguments, so later calls return the value without decrypting.
    */
   private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decodeString(((Integer)arguments[-450149500 ^ -450149500]).intValue(),
            ((Long)arguments[-425974252 ^ -425974251]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] types = new Class[-1186843864 ^ -1186843862];
      types[1964354984 ^ 1964354984] = int.class;
      types[2037309016 ^ 2037309017] = long.class;
      // later calls at this site return the decoded value directly
      site.setTarget(MethodHandles.dropArguments(handle, -1793782471 ^ -1793782471, types));
      return value;
   }

   /**
    * Decrypts one entry of encodedStrings on demand and caches it in decodedStrings. The slot
    * comes from the index XORed with the low bits of the key and a constant.
    */
   private static String decodeString(int index, long key) {
      try {
         int slot = index ^ (int)(key & (0xaf2812a2b30ad0c9L ^ 0xaf2812a2b30aaf36L)) ^ (1380436969 ^ 1380442548);
         if (decodedStrings[slot] == null) {
            Object[] state;
            try {
               // one cipher set per thread
               Long threadId = Thread.currentThread().getId();
               state = (Object[])cipherStates.get(threadId);
               // A thread's first use builds its cipher, key factory and IV, and stores them under
               // its id.
               if (state == null) {
                  state = new Object[379948941 ^ 379948942];
                  state[-742463777 ^ -742463777] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  state[-1264858083 ^ -1264858084] = SecretKeyFactory.getInstance("DES");
                  state[-981277199 ^ -981277197] = new IvParameterSpec(new byte[2011512748 ^ 2011512740]);
                  cipherStates.put(threadId, state);
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/kU", e);
            }

            // Spreads the long key one byte per shift across the array that DESKeySpec reads its
            // key from.
            byte[] keyBytes = new byte[-675690842 ^ -675690834];
            keyBytes[-1793582145 ^ -1793582145] = (byte)(key >>> (-934655711 ^ -934655719));
            for (int i = -1332360745 ^ -1332360746; i < (-1558074035 ^ -1558074043); i++) {
               keyBytes[i] = (byte)(key << i * (720783772 ^ 720783764) >>> (-766456536 ^ -766456560));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)state[-908951778 ^ -908951777]).generateSecret(spec);
            ((Cipher)state[-1353635766 ^ -1353635766]).init(1951948197 ^ 1951948199, secretKey,
                  (IvParameterSpec)state[614840022 ^ 614840020]);
            // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes come back
            // unchanged from the String.
            byte[] bytes = encodedStrings[slot].getBytes("ISO-8859-1");
            decodedStrings[slot] = decodeBytes11(((Cipher)state[-1414208702 ^ -1414208702]).doFinal(bytes));
         }

         return decodedStrings[slot];
      } catch (Throwable thrown) {
         // Checked and unchecked failures alike leave unwrapped through rethrow.
         throw rethrow(thrown);
      }
   }

   static {
      try {
         long key = obfuscationKey ^ (0x8120c1ae6b0415ceL ^ 0x812096c3bcd2f5b7L);
         cipherStates = new HashMap<>(728426782 ^ 728426771);
         // Cipher set up with the class key; unlike decodeString, it is used only during class
         // initialisation.
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = -1292779293 ^ -1292779295;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[333444939 ^ 333444931];
         keyBytes[-527258278 ^ -527258278] = (byte)(key >>> (-271611748 ^ -271611740));
         for (int i = -1164002739 ^ -1164002740; i < (1438252711 ^ 1438252719); i++) {
            keyBytes[i] = (byte)(key << i * (2085702693 ^ 2085702701) >>> (247076829 ^ 247076837));
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[-2105158990 ^ -2105158982]));
         String[] strings = new String[-2069468012 ^ -2069468015];
         int count = 659604863 ^ 659604863;
         String data = "";
         int dataLength = "".length();
         int chunkLength = -194673353 ^ -194673361;
         int position = -595546808 ^ 595546807;
         boolean secondSection = false;

         // the encrypted table comes in two sections of length-prefixed chunks
         while (true) {
            // Each pass steps past the length character, cuts a chunk of chunkLength characters,
            // decrypts it and interns the result. The character after the chunk gives the next
            // chunk's length.
            position++;
            String chunk = data.substring(position, position + chunkLength);
            strings[count++] = decodeBytes11(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if ((position += chunkLength) < dataLength) {
               chunkLength = data.charAt(position);
               continue;
            }

            // When the first section's data is exhausted, the loop switches once to the second
            // section; exhausting that ends the loop.
            if (secondSection) {
               break;
            }

            secondSection = true;
            data = "";
            dataLength = "".length();
            chunkLength = 511072719 ^ 511072735;
            position = -2131049702 ^ 2131049701;
         }

         // encodedStrings must be set before decodeSite0 runs below, because decrypting goes
         // through decodeString.
         encodedStrings = strings;
         decodedStrings = new String[-2026302563 ^ -2026302568];
         overlayModel = new ResourceLocation(decodeSite0(1439345788 ^ 1439351660, 0x97f4e9bf358ad89fL ^ 0xeb0b7fcb5b7d5496L ^ key));
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Turns bytes into chars using the lead byte's high bits to pick a one-, two- or three-byte
    * form, with continuation bytes adding their low bits. Count can end below length, so only the
    * filled part of the array becomes the string.
    */
   private static String decodeBytes11(byte[] bytes) {
      int count = -105435467 ^ -105435467;
      int length;
      char[] charArray = new char[length = bytes.length];
      int index = -556617111 ^ -556617111;
      while (index < length) {
         int value;
         if ((value = (-68959813 ^ -68959932) & bytes[index]) < (-1705783788 ^ -1705783596)) {
            charArray[count++] = (char)value;
         } else if (value < (-209329618 ^ -209329458)) {
            char high = (char)((char)(value & (1298550441 ^ 1298550454)) << (1024293511 ^ 1024293505));
            index++;
            charArray[count++] = (char)(high | (char)(bytes[index] & (467196396 ^ 467196371)));
         } else if (index < length - (1632927413 ^ 1632927415)) {
            char high = (char)((char)(value & (-1502191700 ^ -1502191709)) << (1046679737 ^ 1046679733));
            index++;
            char middle = (char)(high | (char)(bytes[index] & (-1913734970 ^ -1913734919)) << (-516273333 ^ -516273331));
            index++;
            charArray[count++] = (char)(middle | (char)(bytes[index] & (-1427838206 ^ -1427838147)));
         }

         index++;
      }

      return new String(charArray, 272488999 ^ 272488999, count);
   }

   /**
    * Creates a site whose first target collects the call's arguments into an Object[] and passes
    * them to the resolver after lookup, site and name. The result is cast back to the site's type,
    * so the first invocation runs resolveString, which relinks the site.
    */
   private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         Object[] bound = new Object[243177324 ^ 243177327];
         bound[-683684771 ^ -683684771] = lookup;
         bound[1215625378 ^ 1215625379] = site;
         bound[323640435 ^ 323640433] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 73155898 ^ 73155898, bound), type));
      } catch (Exception e) {
         // Failure message carries the site name and type for diagnosis.
         throw new RuntimeException(new StringBuilder().append("flashy/kU").append(" : ").append(name).append(" : ")
               .append(type.toString()).toString(), e);
      }

      return site;
   }

   /**
    * The unchecked cast to T lets any Throwable, checked ones included, leave without a throws
    * clause; the method never returns normally.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Slot 0 caches the linked site. A LinkageError during linking is stored instead, so every
    * later call rethrows that same error.
    */
   private static String decodeSite0(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Finds the static bootstrap method with bootstrapType; slot 1 keeps the handle, or a
    * LinkageError converted by failure.
    */
   private static MethodHandle bootstrapHandle() {
      CallLinkage linked = CallLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(NameTagRenderer2.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType decodeType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking as decodeSite0, cached in slot 2.
    */
   private static String decodeSite1(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same linking as decodeSite0, cached in slot 3.
    */
   private static String decodeSite2(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same linking as decodeSite0, cached in slot 4.
    */
   private static String decodeSite3(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same linking as decodeSite0, cached in slot 5.
    */
   private static String decodeSite4(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Finds the static resolver method with resolverType, cached in slot 6; bootstrapSite wraps it
    * as each site's first target.
    */
   private static MethodHandle resolverHandle() {
      CallLinkage linked = CallLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(6, MethodHandles.lookup().findStatic(NameTagRenderer2.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(6, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(6, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType resolverType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Holds either a linked value or the LinkageError that linking raised.
    */
   private static final class CallLinkage {
      /**
       * Seven slots: 0 and 2 to 5 for the decodeSite helpers, 1 for bootstrapHandle, 6 for
       * resolverHandle.
       */
      static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(7);
      final Object value;
      final LinkageError error;

      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallLinkage keep(int n, Object value, LinkageError error) {
         // compareAndSet writes only into an empty slot, so threads racing to link all return the
         // first stored entry.
         cells.compareAndSet(n, null, new CallLinkage(value, error));
         return cells.get(n);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs a bootstrap handle and accepts the result only if it is a CallSite whose target type
       * equals the requested type in args[2]. Errors pass through, and other throwables become
       * BootstrapMethodError.
       */
      static Object site(MethodHandle mh, Object... args) {
         try {
            Object made = mh.invokeWithArguments(args);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Throwable thrown) {
            if (thrown instanceof Error) {
               throw (Error)thrown;
            } else {
               throw new BootstrapMethodError(thrown);
            }
         }
      }

      static Object constant(MethodHandle mh, Object... args) {
         try {
            // Accepts only handles with at least two parameters whose first parameter is a Lookup.
            // The result is passed through an identity handle for the class in args[2], which
            // casts it.
            if (mh.type().parameterCount() >= 2 && mh.type().parameterType(0) == MethodHandles.Lookup.class) {
               Object made = mh.invokeWithArguments(args);
               return MethodHandles.identity((Class<?>)args[2]).invoke(made);
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Throwable thrown) {
            if (thrown instanceof Error) {
               throw (Error)thrown;
            } else {
               throw new BootstrapMethodError(thrown);
            }
         }
      }

      /**
       * Converts a reflective failure into the matching LinkageError: a LinkageError cause is
       * reused; otherwise IncompatibleClassChangeError is the default, replaced for access,
       * missing-method and missing-field cases. The cause is set to the original cause, or to the
       * exception itself when it has none.
       */
      static LinkageError failure(ReflectiveOperationException reflectionException) {
         if (reflectionException.getCause() instanceof LinkageError) {
            return (LinkageError)reflectionException.getCause();
         } else {
            LinkageError linkageException = new IncompatibleClassChangeError(reflectionException.getMessage());
            if (reflectionException instanceof IllegalAccessException) {
               linkageException = new IllegalAccessError(reflectionException.getMessage());
            }

            if (reflectionException instanceof NoSuchMethodException) {
               linkageException = new NoSuchMethodError(reflectionException.getMessage());
            }

            if (reflectionException instanceof NoSuchFieldException) {
               linkageException = new NoSuchFieldError(reflectionException.getMessage());
            }

            linkageException.initCause(reflectionException.getCause() == null ? reflectionException : reflectionException.getCause());
            return linkageException;
         }
      }

      /**
       * Same unchecked rethrow as rethrow, used by the decodeSite helpers.
       */
      static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
         throw (T)e;
      }
   }
}
