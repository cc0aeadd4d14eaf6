/*
 * An abstract base for entity renderers that draws soft shadows on nearby blocks, a stacked sprite
 * overlay for entities that can render on fire, name tags and box outlines. renderShadow is the
 * main entry: it checks settings and distance, then calls renderShadowBlocks, which walks the
 * blocks under the entity and adds one quad per lit full cube through renderShadowOnBlock. It then
 * calls renderShadowTexture when the entity can render on fire. Text constants are DES-decrypted
 * from a static table on first use and cached. Each lookup is reached through a call site that is
 * linked once and held in the six-slot Linkage array.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

public abstract class ShadowRenderer {
   /**
    * Shared render context; this class reads its texture manager, world, game settings and view
    * entity.
    */
   protected final RenderManager2 renderManager;
   /**
    * Multiplies the distance fade in renderShadow; the default 1 leaves the fade unchanged.
    */
   protected float shadowScale = 1.0F;
   /**
    * Block shadows are skipped while this is zero or negative, which includes the default of 0.
    */
   protected float shadowRadius;

   /**
    * Texture bound before block shadow quads are drawn; its path comes from the decrypted string
    * table during class setup.
    */
   private static final ResourceLocation shadowData;
   /**
    * Ciphertexts of the four table entries, stored as ISO-8859-1 strings so each char holds one
    * raw byte.
    */
   private static final String[] encryptedStrings;
   /**
    * Lazily filled cache with the same index as encryptedStrings; null means not yet decrypted.
    */
   private static final String[] decryptedStrings;
   /**
    * Per-thread cipher, key factory and IV triples, keyed by thread id, so one thread's
    * re-initialised Cipher is not shared with another.
    */
   private static final Map cipherCache;

   /**
    * Class-wide key value; each method XORs it with its own constant pair to get a per-method
    * seed.
    */
   private static final long key = KeySource.forClass(0xa8f9118f9234816aL ^ 0xd1fc03bb0552998L,
           0xebcae3e8379a3648L ^ 0xaf62d35e71c2d905L, MethodHandles.lookup().lookupClass())
           .derive(0x516140545d4c2289L ^ 0x516187cc7d8d78e1L);

   static {
      try {
         // Seed for setup decryption; the same value also goes into shadowTexturePath's key
         // argument below.
         long seed = key ^ (0x77ade42d4e90a957L ^ 0x77adbbf60159b5a2L);
         cipherCache = new HashMap(13);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] rawKey = new byte[8];
         // Packs the 64-bit seed big-endian into the 8-byte DES key: byte 0 is the top 8 bits, and
         // byte i is the top 8 bits after shifting left by i*8. For example, 0x0102030405060708
         // gives bytes 01 through 08.
         rawKey[0] = (byte) (seed >>> 56);
         for (int i = 1; i < 8; ++i) {
            rawKey[i] = (byte) (seed << i * 8 >>> 56);
         }
         // CBC mode with an all-zero IV, the same IV that decryptString uses.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(rawKey)),
                 new IvParameterSpec(new byte[8]));
         // The string table is stored in two parts, each made of length-prefixed chunks.
         String[] strings = new String[4];
         // Chunk walk state: count is the next slot in strings, offset points at the length char
         // before each chunk, and lastPart records that the second part has started.
         int count = 0;
         String data = "";
         int length = data.length();
         int chunkLength = 24;
         int offset = -1;
         boolean lastPart = false;
         while (true) {
            // Steps past the length char; the first chunk of each part starts right after offset
            // -1, at index 0.
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            // Each chunk is decrypted and decoded separately; intern makes equal results share one
            // String instance.
            strings[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            // When data remains, the char right after the chunk holds the next chunk's length.
            if ((offset += chunkLength) < length) {
               chunkLength = data.charAt(offset);
            } else if (!lastPart) {
               data = "";
               length = data.length();
               chunkLength = 56;
               offset = -1;
               lastPart = true;
            } else {
               break;
            }
         }
         // These must be assigned before shadowData, because shadowTexturePath reaches
         // decryptString, which reads both arrays.
         encryptedStrings = strings;
         decryptedStrings = new String[4];
         // The int and long arguments are combined in decryptString into a table index and a DES
         // key.
         shadowData = new ResourceLocation(shadowTexturePath(1938656441 ^ 1938678444,
                 0x830cfae2054cbf6fL ^ 0xc6c53592902304efL ^ seed));
      } catch (Throwable throwable) {
         // Rethrows the original throwable unchanged rather than wrapping it, so a failure here
         // aborts class initialisation.
         throw rethrowUnchecked(throwable);
      }
   }

   /**
    * Initial call-site target: p3 holds the int and long collected by asCollector. After one
    * decryption it swaps the site's target for a constant handle that ignores both arguments, so
    * later calls through this site return the cached String without decrypting.
    */
   private static Object bootstrapString(MethodHandles.Lookup p0, MutableCallSite p1, String p2, Object[] p3) {
      String decrypted = decryptString(((Integer) p3[0]).intValue(), ((Long) p3[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, decrypted);
      p1.setTarget(MethodHandles.dropArguments(handle, 0, new Class[] {int.class, long.class}));
      return decrypted;
   }

   private static String decryptString(int p0, long p1) {
      try {
         // Table index: p0 XOR the low 15 bits of p1 XOR a fixed constant. A result outside 0..3
         // throws ArrayIndexOutOfBoundsException, which is rethrown below.
         int index = p0 ^ (int) (p1 & 0x7FFFL) ^ 30185;
         // Each entry is decrypted once; later calls return the cached String.
         if (decryptedStrings[index] == null) {
            Object[] ciphers;
            try {
               Long threadId = Thread.currentThread().getId();
               // A thread's cipher objects are created on its first call and reused afterwards.
               ciphers = (Object[]) cipherCache.get(threadId);
               if (ciphers == null) {
                  ciphers = new Object[] {
                          Cipher.getInstance("DES/CBC/PKCS5Padding"),
                          SecretKeyFactory.getInstance("DES"),
                          new IvParameterSpec(new byte[8])
                  };
                  cipherCache.put(threadId, ciphers);
               }
            } catch (Exception ex) {
               throw new RuntimeException("flashy/jb", ex);
            }

            // p1 is used directly as the DES key, packed big-endian as in the static initialiser.
            byte[] rawKey = new byte[8];
            rawKey[0] = (byte) (p1 >>> 56);
            for (int i = 1; i < 8; ++i) {
               rawKey[i] = (byte) (p1 << i * 8 >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(rawKey);
            SecretKey key = ((SecretKeyFactory) ciphers[1]).generateSecret(keySpec);

            ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) ciphers[2]);

            // ISO-8859-1 turns each char 0..255 back into the same byte value, so the ciphertext
            // comes back without loss.
            byte[] data = encryptedStrings[index].getBytes("ISO-8859-1");
            byte[] dec = ((Cipher) ciphers[0]).doFinal(data);

            decryptedStrings[index] = decodeBytes(dec);
         }
         return decryptedStrings[index];
      } catch (Throwable t) {
         // Any failure, including padding or index errors, escapes unchecked with its original
         // type.
         throw rethrowUnchecked(t);
      }
   }

   public RenderManager2 getRenderManager() {
      return this.renderManager;
   }

   public FontRenderer getFontRenderer() {
      // The font renderer is whatever the render manager's getCamera returns.
      return this.renderManager.getCamera();
   }

   /**
    * Returns true only when the entity is in render range of the camera vector and either skips
    * frustum checks or its box meets the intersector.
    */
   public boolean isVisible(Entity entity, SegmentIntersector segmentIntersector, double cameraVectorX, double cameraVectorY, double cameraVectorZ) {
      BoundingBox3 boundingBox = entity.getEntityBoundingBox();
      // A box with NaN or a zero average edge is replaced by a 4-unit cube centred on the entity,
      // so such entities are still tested for visibility.
      if (boundingBox.hasNaN() || boundingBox.getAverageEdgeLength() == 0.0D) {
         boundingBox = new BoundingBox3(entity.posX - 2.0D, entity.posY - 2.0D, entity.posZ - 2.0D, entity.posX + 2.0D, entity.posY + 2.0D, entity.posZ + 2.0D);
      }
      return entity.isInRangeToRender3d(cameraVectorX, cameraVectorY, cameraVectorZ) && (entity.ignoreFrustumCheck || segmentIntersector.intersects(boundingBox));
   }

   /**
    * Subclasses return the texture for the entity, or null when it has none.
    */
   protected abstract ResourceLocation getShadowInfo(Entity e);

   /**
    * Interpolates the entity's position and collects one shadow quad per qualifying block into a
    * single batch, then draws the batch once.
    */
   private void renderShadowBlocks(Entity entity, double x, double y, double z, float shadowStrength, float partialTicks) {
      GlStateManager.enableBlend();
      // 770 and 771 are GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA, which give ordinary alpha
      // blending for the faded quads.
      GlStateManager.blendFunc(770, 771);
      this.renderManager.textureManager.register(shadowData);
      World world = this.getWorld();
      GlStateManager.depthMask(false);
      float radius = this.shadowRadius;
      if (entity instanceof LivingCreature) {
         LivingCreature entityLivingBase = (LivingCreature) entity;
         // The radius is scaled by the creature's size modifier and halved for children. For
         // example, 0.5 with modifier 1 becomes 0.25 for a child.
         radius *= entityLivingBase.getRenderSizeModifier();
         if (entityLivingBase.isChild()) {
            radius *= 0.5F;
         }
      }
      // Linear interpolation by partialTicks. For example, prevPosX 10, posX 11 and partialTicks
      // 0.25 give 10.25.
      double entX = entity.prevPosX + (entity.posX - entity.prevPosX) * partialTicks;
      double entY = entity.prevPosY + (entity.posY - entity.prevPosY) * partialTicks;
      double entZ = entity.prevPosZ + (entity.posZ - entity.prevPosZ) * partialTicks;
      // The scan box spans the radius in X and Z. In Y it runs from radius below up to the
      // entity's own block only. For example, entX 10.25 with radius 0.5 scans X from 9 to 10.
      int minX = FastMath.floorDouble(entX - radius);
      int maxX = FastMath.floorDouble(entX + radius);
      int minY = FastMath.floorDouble(entY - radius);
      int maxY = FastMath.floorDouble(entY);
      int minZ = FastMath.floorDouble(entZ - radius);
      int maxZ = FastMath.floorDouble(entZ + radius);
      // These offsets turn world block coordinates into the same camera-relative space as x, y and
      // z.
      double xOffset = x - entX;
      double yOffset = y - entY;
      double zOffset = z - entZ;
      RenderManager tessellator = RenderManager.getInstance();
      // Mode 7 is GL_QUADS, so each accepted block adds four vertices.
      tessellator.getState().begin(7, VertexFormats.POSITION_TEX_COLOR);
      for (Iterator iterator = Vector32.boxBetween(new Vector32(minX, minY, minZ),
                                                 new Vector32(maxX, maxY, maxZ)).iterator(); iterator.hasNext(); ) {
         Vector32 blockPos3 = (Vector32) iterator.next();
         // The block below pos is tested, and its quad is placed at pos's floor height, which is
         // that block's top face.
         Block block = world.getBlockState(blockPos3.down()).getType();
         // Blocks without a render type and positions with light level 3 or less get no shadow.
         if (block.getRenderType() != null && world.getLight(blockPos3) > 3) {
            this.renderShadowOnBlock(block, x, y, z, blockPos3, shadowStrength, radius, xOffset, yOffset, zOffset);
         }
      }
      // Draws every accumulated quad in one call; the colour reset afterwards clears the last
      // vertex colour.
      tessellator.renderFrame();
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      GlStateManager.disableBlend();
      GlStateManager.depthMask(true);
   }

   public void registerShadow(ResourceLocation resourceLocation) {
      // Hands the location to the texture manager so later draws use that texture.
      this.renderManager.textureManager.register(resourceLocation);
   }

   /**
    * The unchecked cast to T is erased, so any throwable leaves without a throws clause. The
    * return type lets callers write throw rethrowUnchecked(t).
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
      throw (T) throwable;
   }

   /**
    * Returns false and leaves the current texture unchanged when the subclass has no texture for
    * the entity.
    */
   protected boolean renderShadowOf(Entity entity) {
      ResourceLocation shadowInfo = this.getShadowInfo(entity);
      if (shadowInfo == null) {
         return false;
      } else {
         this.registerShadow(shadowInfo);
         return true;
      }
   }

   /**
    * Outside first-person view, draws camera-facing quads that alternate between the two atlas
    * sprites. Each quad is stacked 0.45 higher, 10% narrower and 0.03 further along Z, until the
    * scaled remaining height reaches zero or below.
    */
   private void renderShadowTexture(Entity entity, double x, double y, double z, float partialTicks) {
      long seed = key ^ (0xf542fdc4171021f3L ^ 0xf542828283795f34L);
      GlStateManager.disableLighting();
      boolean isFirstPersonView = FlagHolder.isFirstPersonView();
      TextureAtlas map = GameClient2.getInstance().getTextureAtlas();
      // Both sprite names come from the decrypted string table through their own call sites.
      AnimatedSprite shadow = map.getLoadedSprite(firstSpriteName(293040755 ^ 293019008, 0xc9c792f1e157ce09L ^ 0xed37563ecf7d965fL ^ seed));
      AnimatedSprite light = map.getLoadedSprite(secondSpriteName(2045852498 ^ 2045847644, 0x328f40b2e278e82dL ^ 0xee8d3a490a3cc85L ^ seed));
      GlStateManager.pushMatrix();
      GlStateManager.translate((float) x, (float) y, (float) z);
      // Everything below is in units of 1.4 times the entity width. For example, width 0.6 gives
      // scale 0.84.
      float scale = entity.width * 1.4F;
      GlStateManager.scale(scale, scale, scale);
      RenderManager tessellator = RenderManager.getInstance();
      VertexBuilder vertexBuffer = tessellator.getState();
      float halfWidth = 0.5F;
      float xOffset = 0.0F;
      // Height counted in scaled units. For example, height 1.8 over scale 0.84 gives about 2.14,
      // so five quads are drawn (2.14, 1.69, 1.24, 0.79, 0.34 before each subtraction).
      float remainingHeight = entity.height / scale;
      // Starts at the distance from the bounding box bottom to posY, so the first quad sits at the
      // box bottom.
      float yOffset = (float) (entity.posY - entity.getEntityBoundingBox().minY);
      // Undoes the camera yaw so the quads face the viewer.
      GlStateManager.rotate(-RenderManager2.entityYaw, 0.0F, 1.0F, 0.0F);
      // Only the whole part of remainingHeight counts here. For example, 2.14 shifts Z by -0.3 + 2
      // * 0.02 = -0.26.
      GlStateManager.translate(0.0F, 0.0F, -0.3F + (int) remainingHeight * 0.02F);
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      float za = 0.0F;
      int w = 0;
      vertexBuffer.begin(7, VertexFormats.POSITION_TEX);
      // Outside first-person view the height check runs before every quad, so an entity with no
      // scaled height draws nothing.
      boolean checkHeight = !isFirstPersonView;
      while (true) {
         AnimatedSprite front;
         if (!checkHeight) {
            // Even w uses the first sprite and odd w the second.
            front = w % 2 == 0 ? shadow : light;
         } else if (remainingHeight > 0.0F) {
            checkHeight = false;
            continue;
         } else {
            // Draws the batch and restores the matrix and lighting pushed and disabled at the
            // start.
            tessellator.renderFrame();
            GlStateManager.popMatrix();
            GlStateManager.enableLighting();
            if (!isFirstPersonView) {
               return;
            }
            front = light;
         }
         this.registerShadow(TextureAtlas.defaultLocation);
         float xa = front.getLeft();
         float ya = front.getTop();
         float xb = front.getRight();
         float yb = front.getBottom();
         if (!isFirstPersonView) {
            // Swaps U on alternate pairs of layers: w 0 and 1 are mirrored, 2 and 3 are not, 4 and
            // 5 are mirrored again.
            if (w / 2 % 2 == 0) {
               float xx = xb;
               xb = xa;
               xa = xx;
            }
            vertexBuffer.pos((double) (halfWidth - xOffset), (double) (0.0F - yOffset), (double) za).tex(xb, yb).endVertex();
            vertexBuffer.pos((double) (-halfWidth - xOffset), (double) (0.0F - yOffset), (double) za).tex(xa, yb).endVertex();
            vertexBuffer.pos((double) (-halfWidth - xOffset), (double) (1.4F - yOffset), (double) za).tex(xa, ya).endVertex();
            vertexBuffer.pos((double) (halfWidth - xOffset), (double) (1.4F - yOffset), (double) za).tex(xb, ya).endVertex();
            // Each layer moves up 0.45 and shrinks to 90% width, and the next layer is 0.03
            // further along Z.
            remainingHeight -= 0.45F;
            yOffset -= 0.45F;
            halfWidth *= 0.9F;
            za += 0.03F;
         }
         ++w;
         checkHeight = true;
      }
   }

   /**
    * Draws a billboarded name with a dark backing quad, only when the squared distance to the view
    * entity is at most maxDistance squared. For example, 64 allows squared distances up to 4096.
    */
   protected void renderNameTag(Entity entity, String nametag, double x, double y, double z, int maxDistance) {
      long seed = key ^ (0x4fe9f17301281391L ^ 0x4fe9e5997e4ffb32L);
      double distance = entity.getDistanceSqToEntity(this.renderManager.renderViewEntity);
      if (distance <= (double) (maxDistance * maxDistance)) {
         FontRenderer fontRenderer = this.getFontRenderer();
         // Scale per text pixel, about 0.0267 world units.
         float textSize = 0.016666668F * 1.6F;
         GlStateManager.pushMatrix();
         GlStateManager.translate((float) x + 0.0F, (float) y + entity.height + 0.5F, (float) z);
         GL11.glNormal3f(0.0F, 1.0F, 0.0F);
         GlStateManager.rotate(-RenderManager2.entityYaw, 0.0F, 1.0F, 0.0F);
         GlStateManager.rotate(RenderManager2.entityPitch, 1.0F, 0.0F, 0.0F);
         // X and Y are scaled negatively so text reads left to right with Y growing downward, as
         // the font renderer expects.
         GlStateManager.scale(-textSize, -textSize, textSize);
         GlStateManager.disableLighting();
         GlStateManager.depthMask(false);
         GlStateManager.disableDepth();
         GlStateManager.enableBlend();
         // Colour uses standard alpha blending, while the alpha channel is written as source times
         // 1 plus destination times 0.
         GlStateManager.tryBlendFuncSeparate(770, 771, 1, 0);
         RenderManager tessellator = RenderManager.getInstance();
         VertexBuilder vertexBuffer = tessellator.getState();
         int yt = 0;
         // A name equal to one decrypted table entry is drawn 10 text units higher, since Y is
         // flipped.
         if (nametag.equals(offsetNameTag(-345763604 ^ -345741951, 0x235f41c215bdc27cL ^ 0x6b226d665e5496d1L ^ seed))) {
            yt = -10;
         }
         // Half the text width, truncated toward zero; the backing quad spans this plus 1 on each
         // side and from -1 to 8 vertically.
         int width = fontRenderer.getStringWidth(nametag) / 2;
         GlStateManager.disableTexture2D();
         vertexBuffer.begin(7, VertexFormats.POSITION_COLOR);
         vertexBuffer.pos((double) (-width - 1), (double) (-1 + yt), 0.0D).color(0.0F, 0.0F, 0.0F, 0.25F).endVertex();
         vertexBuffer.pos((double) (-width - 1), (double) (8 + yt), 0.0D).color(0.0F, 0.0F, 0.0F, 0.25F).endVertex();
         vertexBuffer.pos((double) (width + 1), (double) (8 + yt), 0.0D).color(0.0F, 0.0F, 0.0F, 0.25F).endVertex();
         vertexBuffer.pos((double) (width + 1), (double) (-1 + yt), 0.0D).color(0.0F, 0.0F, 0.0F, 0.25F).endVertex();
         tessellator.renderFrame();
         GlStateManager.enableTexture2D();
         // First pass with depth testing off, so the name shows through blocks in this colour.
         fontRenderer.drawString(nametag, -fontRenderer.getStringWidth(nametag) / 2, yt, 553648127);
         GlStateManager.enableDepth();
         GlStateManager.depthMask(true);
         // Second pass with depth on and colour -1, every channel full, so unobstructed parts are
         // drawn over the first pass.
         fontRenderer.drawString(nametag, -fontRenderer.getStringWidth(nametag) / 2, yt, -1);
         GlStateManager.enableLighting();
         GlStateManager.disableBlend();
         GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
         GlStateManager.popMatrix();
      }

   }

   protected boolean shouldRenderName(Entity entity) {
      // Both the always-show flag and a custom name are required.
      return entity.getAlwaysRenderNameTag() && entity.hasCustomName();
   }

   protected void renderNameTagAt(Entity entity, double x, double y, double z, String nametag, float partialTicks, double distanceToPlayer) {
      // Always uses a 64-block limit; partialTicks and distanceToPlayer are not read.
      this.renderNameTag(entity, nametag, x, y, z, 64);
   }

   protected void renderLabel(Entity entity, double x, double y, double z) {
      if (this.shouldRenderName(entity)) {
         // The shown text is the getKind value of the entity's display name.
         this.renderNameTag(entity, entity.getDisplayName().getKind(), x, y, z, 64);
      }
   }

   /**
    * Subclasses pass the shared render manager; shadowRadius stays 0 until a subclass sets it.
    */
   protected ShadowRenderer(RenderManager2 renderManager) {
      this.renderManager = renderManager;
   }

   /**
    * Draws all six faces of the box as 24 vertices, each with an axis normal pointing outward,
    * offset by the given translation. The translation is reset afterwards so later batches are not
    * shifted.
    */
   public static void drawBox(BoundingBox3 boundingBox, double viewEntityPosX, double viewEntityPosY, double viewEntityPosZ) {
      GlStateManager.disableTexture2D();
      RenderManager tessellator = RenderManager.getInstance();
      VertexBuilder bufferBuilder = tessellator.getState();
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      bufferBuilder.setTranslation(viewEntityPosX, viewEntityPosY, viewEntityPosZ);
      bufferBuilder.begin(7, VertexFormats.POSITION_NORMAL);
      bufferBuilder.pos(boundingBox.minX, boundingBox.maxY, boundingBox.minZ).normal(0.0F, 0.0F, -1.0F).endVertex();
      bufferBuilder.pos(boundingBox.maxX, boundingBox.maxY, boundingBox.minZ).normal(0.0F, 0.0F, -1.0F).endVertex();
      bufferBuilder.pos(boundingBox.maxX, boundingBox.minY, boundingBox.minZ).normal(0.0F, 0.0F, -1.0F).endVertex();
      bufferBuilder.pos(boundingBox.minX, boundingBox.minY, boundingBox.minZ).normal(0.0F, 0.0F, -1.0F).endVertex();
      bufferBuilder.pos(boundingBox.minX, boundingBox.minY, boundingBox.maxZ).normal(0.0F, 0.0F, 1.0F).endVertex();
      bufferBuilder.pos(boundingBox.maxX, boundingBox.minY, boundingBox.maxZ).normal(0.0F, 0.0F, 1.0F).endVertex();
      bufferBuilder.pos(boundingBox.maxX, boundingBox.maxY, boundingBox.maxZ).normal(0.0F, 0.0F, 1.0F).endVertex();
      bufferBuilder.pos(boundingBox.minX, boundingBox.maxY, boundingBox.maxZ).normal(0.0F, 0.0F, 1.0F).endVertex();
      bufferBuilder.pos(boundingBox.minX, boundingBox.minY, boundingBox.minZ).normal(0.0F, -1.0F, 0.0F).endVertex();
      bufferBuilder.pos(boundingBox.maxX, boundingBox.minY, boundingBox.minZ).normal(0.0F, -1.0F, 0.0F).endVertex();
      bufferBuilder.pos(boundingBox.maxX, boundingBox.minY, boundingBox.maxZ).normal(0.0F, -1.0F, 0.0F).endVertex();
      bufferBuilder.pos(boundingBox.minX, boundingBox.minY, boundingBox.maxZ).normal(0.0F, -1.0F, 0.0F).endVertex();
      bufferBuilder.pos(boundingBox.minX, boundingBox.maxY, boundingBox.maxZ).normal(0.0F, 1.0F, 0.0F).endVertex();
      bufferBuilder.pos(boundingBox.maxX, boundingBox.maxY, boundingBox.maxZ).normal(0.0F, 1.0F, 0.0F).endVertex();
      bufferBuilder.pos(boundingBox.maxX, boundingBox.maxY, boundingBox.minZ).normal(0.0F, 1.0F, 0.0F).endVertex();
      bufferBuilder.pos(boundingBox.minX, boundingBox.maxY, boundingBox.minZ).normal(0.0F, 1.0F, 0.0F).endVertex();
      bufferBuilder.pos(boundingBox.minX, boundingBox.minY, boundingBox.maxZ).normal(-1.0F, 0.0F, 0.0F).endVertex();
      bufferBuilder.pos(boundingBox.minX, boundingBox.maxY, boundingBox.maxZ).normal(-1.0F, 0.0F, 0.0F).endVertex();
      bufferBuilder.pos(boundingBox.minX, boundingBox.maxY, boundingBox.minZ).normal(-1.0F, 0.0F, 0.0F).endVertex();
      bufferBuilder.pos(boundingBox.minX, boundingBox.minY, boundingBox.minZ).normal(-1.0F, 0.0F, 0.0F).endVertex();
      bufferBuilder.pos(boundingBox.maxX, boundingBox.minY, boundingBox.minZ).normal(1.0F, 0.0F, 0.0F).endVertex();
      bufferBuilder.pos(boundingBox.maxX, boundingBox.maxY, boundingBox.minZ).normal(1.0F, 0.0F, 0.0F).endVertex();
      bufferBuilder.pos(boundingBox.maxX, boundingBox.maxY, boundingBox.maxZ).normal(1.0F, 0.0F, 0.0F).endVertex();
      bufferBuilder.pos(boundingBox.maxX, boundingBox.minY, boundingBox.maxZ).normal(1.0F, 0.0F, 0.0F).endVertex();
      tessellator.renderFrame();
      bufferBuilder.setTranslation(0.0D, 0.0D, 0.0D);
      GlStateManager.enableTexture2D();
   }

   private World getWorld() {
      return this.renderManager.world;
   }

   private void renderShadowOnBlock(Block block, double x, double y, double z, Vector32 pos, float shadowStrength, float radius, double xOffset, double yOffset, double zOffset) {
      // Only full cubes receive a quad.
      if (block.isFullCube()) {
         VertexBuilder buffer = RenderManager.getInstance().getState();
         // Fades with the entity's height above the block floor and with block brightness. For
         // example, strength 0.8, height 0 and brightness 1 give (0.8 - 0) * 0.5 * 1 = 0.4. A
         // height of 2 gives (0.8 - 1) * 0.5 < 0, so no quad is drawn.
         double transparency = (shadowStrength - (y - (pos.getY() + yOffset)) / 2.0D) * 0.5D * (this.getWorld().getBrightness(pos));
         if (transparency >= 0.0D) {
            if (transparency > 1.0D) {
               // Clamped so alpha never exceeds 1.
               transparency = 1.0D;
            }
            double minX = pos.getX() + block.getMinX() + xOffset;
            double maxX = pos.getX() + block.getMaxX() + xOffset;
            // Lifted 1/64 above the face so the quad does not z-fight with the block top.
            double minY = pos.getY() + block.getMinY() + yOffset + 0.015625D;
            double minZ = pos.getZ() + block.getMinZ() + zOffset;
            double maxZ = pos.getZ() + block.getMaxZ() + zOffset;
            // Maps a square of side 2 * radius centred on the entity onto 0..1: the centre gives
            // 0.5, and a point one radius away gives 1.0 or 0.0.
            float minU = (float) ((x - minX) / 2.0D / radius + 0.5D);
            float maxU = (float) ((x - maxX) / 2.0D / radius + 0.5D);
            float minV = (float) ((z - minZ) / 2.0D / radius + 0.5D);
            float maxV = (float) ((z - maxZ) / 2.0D / radius + 0.5D);
            buffer.pos(minX, minY, minZ).tex(minU, minV).color(1.0F, 1.0F, 1.0F, (float) transparency).endVertex();
            buffer.pos(minX, minY, maxZ).tex(minU, maxV).color(1.0F, 1.0F, 1.0F, (float) transparency).endVertex();
            buffer.pos(maxX, minY, maxZ).tex(maxU, maxV).color(1.0F, 1.0F, 1.0F, (float) transparency).endVertex();
            buffer.pos(maxX, minY, minZ).tex(maxU, minV).color(1.0F, 1.0F, 1.0F, (float) transparency).endVertex();
         }
      }
   }

   // Decodes the modified UTF-8 form used by the string table.
   private static String decodeBytes(byte[] bytes) {
      // Decodes bytes as 1, 2 or 3 byte sequences. Bytes below 0xC0 become a char directly. For
      // example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9. The char array is sized by byte count,
      // since chars never outnumber bytes.
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;
      while (index < length) {
         int value;
         if ((value = 0xFF & bytes[index]) < 0xC0) {
            chars[count++] = (char) value;
         } else if (value < 0xE0) {
            char high = (char) ((char) (value & 0x1F) << 6);
            index++;
            char combined = (char) (high | (char) (bytes[index] & 0x3F));
            chars[count++] = combined;
         } else if (index < length - 2) {
            char high = (char) ((char) (value & 0xF) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
            index++;
            char combined = (char) (middle | (char) (bytes[index] & 0x3F));
            chars[count++] = combined;
         }
         index++;
      }
      return new String(chars, 0, count);
   }

   /**
    * The base render only draws the label; shadows are drawn only through renderShadow.
    */
   public void render(Entity entity, double x, double y, double z, float yaw, float partialTicks) {
      this.renderLabel(entity, x, y, z);
   }

   /**
    * Draws nothing when game settings are absent. Block shadows need shadows on in settings and in
    * the manager, a positive radius and a visible entity. The fire overlay is checked separately
    * and skipped for spectators.
    */
   protected void renderShadow(Entity entity, double x, double y, double z, float yaw, float partialTicks) {
      if (this.renderManager.gameSettings != null) {
         if (this.renderManager.gameSettings.entityShadows && this.shadowRadius > 0.0F && !entity.isInvisible() && this.renderManager.isShadowsEnabled()) {
            // Fades linearly with squared distance. For example, distSq 64 gives (1 - 0.25) *
            // shadowScale = 0.75, and from 256 (16 blocks) onward the value is not positive, so
            // nothing is drawn.
            float distanceToEntity = (float) ((1.0D - this.renderManager.getDistanceSq(entity.posX, entity.posY, entity.posZ) / 256.0D) * this.shadowScale);
            if (distanceToEntity > 0.0F) {
               this.renderShadowBlocks(entity, x, y, z, distanceToEntity, partialTicks);
            }
         }

         if (entity.canRenderOnFire() && (!(entity instanceof Player2) || !((Player2) entity).isSpectator())) {
            this.renderShadowTexture(entity, x, y, z, partialTicks);
         }

      }
   }

   /**
    * Builds a MutableCallSite whose first target gathers the call's arguments into an Object[] and
    * calls bootstrapString with the lookup, the site and name. explicitCastArguments adapts the
    * Object result to the site's type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite mutableCallSite = new MutableCallSite(type);
      try {
         MethodHandle methodHandle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
         Object[] objectArray = new Object[3];
         objectArray[0] = lookup;
         objectArray[1] = mutableCallSite;
         objectArray[2] = name;
         MethodHandle methodHandle2 = MethodHandles.insertArguments(methodHandle, 0, objectArray);
         MethodHandle methodHandle3 = MethodHandles.explicitCastArguments(methodHandle2, type);
         mutableCallSite.setTarget(methodHandle3);
      } catch (Exception e) {
         throw new RuntimeException("flashy/jb" + " : " + name + " : " + type.toString(), e);
      }
      return mutableCallSite;
   }

   /**
    * Links cell 0 to a call site on first use. A LinkageError is stored so every later call
    * rethrows the same error. invokeExact needs exactly (int, long) returning String, which
    * matches decryptSiteType.
    */
   private static String shadowTexturePath(int p0, long p1) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Finds the static bootstrap method in this class with the shape from bootstrapType, caching
    * the handle or the failure in cell 1.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ShadowRenderer.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective failures are converted to the matching LinkageError so they can be stored
            // and rethrown like linkage errors.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType decryptSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same pattern as shadowTexturePath, but cached in cell 2.
    */
   private static String firstSpriteName(int p0, long p1) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same pattern, cached in cell 3.
    */
   private static String secondSpriteName(int p0, long p1) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same pattern, cached in cell 4.
    */
   private static String offsetNameTag(int p0, long p1) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Finds the static method with the shape from bootstrapStringType, caching the handle or the
    * failure in cell 5.
    */
   private static MethodHandle bootstrapStringHandle() {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, MethodHandles.lookup().findStatic(ShadowRenderer.class, "", bootstrapStringType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(5, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapStringType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Write-once result slots for call sites and handles. Each holds either a value or a
    * LinkageError.
    */
   private static final class Linkage {
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // Only the first stored result wins; concurrent callers get whichever result
         // compareAndSet kept.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (error != null) {
            // A stored failure is rethrown on every get, not just the first.
            throw error;
         }
         return value;
      }

      /**
       * Invokes the bootstrap and checks that the result is a CallSite whose target type equals
       * arguments[2], the requested type. Errors pass through, and other throwables are wrapped in
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // The bootstrap must take at least two parameters, with a Lookup first, before being
            // called.
            if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            // Casts the bootstrap's result to the class given as arguments[2] by passing it
            // through an identity handle.
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      /**
       * Returns an existing LinkageError cause unchanged. Otherwise it picks the matching error
       * type, where later checks override earlier ones, and keeps the original cause or the
       * exception itself as the cause.
       */
      static LinkageError failure(ReflectiveOperationException re) {
         if (re.getCause() instanceof LinkageError) {
            return (LinkageError) re.getCause();
         }
         LinkageError error1 = new IncompatibleClassChangeError(re.getMessage());
         if (re instanceof IllegalAccessException) {
            error1 = new IllegalAccessError(re.getMessage());
         }
         if (re instanceof NoSuchMethodException) {
            error1 = new NoSuchMethodError(re.getMessage());
         }
         if (re instanceof NoSuchFieldException) {
            error1 = new NoSuchFieldError(re.getMessage());
         }
         error1.initCause(re.getCause() == null ? re : re.getCause());
         return error1;
      }

      /**
       * Rethrows without wrapping, like rethrowUnchecked.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }

}
