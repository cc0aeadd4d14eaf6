/*
 * Draws a segmented flying boss and, when it has a beam target, a textured beam from the boss to
 * that target. The generic entity and creature callbacks cast their argument to
 * SegmentedFlyingBoss and forward to typed overloads, so any other entity type fails with
 * ClassCastException. applyRotations orients the model from the boss's trail samples and tilts it
 * while dying. renderModel draws a death overlay pass, the main pass and a hurt pass. The three
 * textures are resolved once in the static initializer and shared by every instance. doRender runs
 * the base render first and renderBeam only afterwards, and only when beamTarget is non-null.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BeamRenderer extends LayeredEntityRenderer
{
   /**
    * This must stay declared above the static block: static initializers run in textual order, and
    * the block reads this value to build its DES key.
    */
   private static final long KEY = KeyProvider.create(0x29e7921b85208aecL, 0x0f53a2879516e9d5L, MethodHandles.lookup().lookupClass()).key(0x548aca509d3fL);
   
   /**
    * Set in the constructor to mainModel cast to AnimatedModel, so it and mainModel refer to the
    * same model.
    */
   protected AnimatedModel model;
   
   private static final ResourceLocation TEXTURE;
   
   private static final ResourceLocation BEAM_TEXTURE;
   
   public static boolean assertionsDisabled;
   
   private static final ResourceLocation OVERLAY_TEXTURE;

   
   /**
    * Every boss gets the same texture, because getTexture ignores its argument.
    */
   @Override
   protected ResourceLocation getShadowInfo(final Entity entity) {
      return this.getTexture((SegmentedFlyingBoss) entity);
   }
   
   public void doRender(final LivingCreature creature, final double x, final double y, final double z, final float yaw, final float partialTicks) {
      this.doRender((SegmentedFlyingBoss) creature, x, y, z, yaw, partialTicks);
   }
   
   // Decrypts the texture paths; the chunks are length-prefixed
   static {
      try {
         // The resulting 64 bits are split high byte first into the eight-byte DES key below.
         final long key = KEY ^ 0x7a2f6119b7b3L;
         final Cipher instance;
         (instance = Cipher.getInstance("DES/CBC/PKCS5Padding")).init(2, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[] { (byte)(key >>> 56), (byte)(key << 8 >>> 56), (byte)(key << 16 >>> 56), (byte)(key << 24 >>> 56), (byte)(key << 32 >>> 56), (byte)(key << 40 >>> 56), (byte)(key << 48 >>> 56), (byte)(key << 56 >>> 56) })), new IvParameterSpec(new byte[8]));
         // Slot order follows chunk order; the assignments below map chunk 2 to the beam texture,
         // 0 to the overlay and 1 to the main texture.
         final String[] strings = new String[3];
         int count = 0;
         final String s = "";
         final int length = s.length();
         // The first chunk has a fixed length of 56; each later chunk's length is read from the
         // single char just before it.
         int chunk = 56;
         // Starting at -1 lets the increment at the top of the loop step over each length char.
         // Trace: pos becomes 0 and reads chars 0 to 55, then pos is 56 and the length is read
         // there, and the next pass starts reading at 57.
         int pos = -1;
         while (true) {
            pos++;
            final String part = s.substring(pos, pos + chunk);
            // ISO-8859-1 maps each char to exactly one byte, so the cipher gets back the original
            // bytes unchanged.
            strings[count++] = decode(instance.doFinal(part.getBytes("ISO-8859-1"))).intern();
            if ((pos += chunk) >= length) {
               break;
            }
            chunk = s.charAt(pos);
         }
         BEAM_TEXTURE = new ResourceLocation(strings[2]);
         OVERLAY_TEXTURE = new ResourceLocation(strings[0]);
         TEXTURE = new ResourceLocation(strings[1]);
      }
      catch (Throwable thrown) {
         // Any failure leaves the texture fields unset, and class initialization fails with it.
         throw sneakyThrow(thrown);
      }
   }
   
   @Override
   protected void rotateCorpse(final Entity2 entity, final float time, final float yaw, final float partialTicks) {
      this.applyRotations((SegmentedFlyingBoss) entity, time, yaw, partialTicks);
   }
   
   public BeamRenderer(final RenderManager2 renderManager) {
      super(renderManager, new AnimatedModel(0.0f), 0.5f);
      // The cast is done after super so that mainModel is already assigned.
      this.model = (AnimatedModel)this.mainModel;
      this.addLayer(new OverlayRenderer(this));
      this.addLayer(new ExplosionRenderer());
   }
   
   @Override
   protected void renderHighlight(final Entity2 entity, final float swing, final float swingAmount, final float age, final float headYaw, final float headPitch, final float scale) {
      this.renderModel((SegmentedFlyingBoss) entity, swing, swingAmount, age, headYaw, headPitch, scale);
   }
   
   protected void applyRotations(final SegmentedFlyingBoss boss, final float time, final float yaw, final float partialTicks) {
      final float trailYaw;
      // Yaw comes from component 0 of trail sample 7. Pitch is the difference in component 1
      // between samples 5 and 10, scaled by 10 when applied.
      trailYaw = (float)boss.interpolateTrail(7, partialTicks)[0];
      final float pitch;
      pitch = (float)(boss.interpolateTrail(5, partialTicks)[1] - boss.interpolateTrail(10, partialTicks)[1]);
      GlStateManager.rotate(-trailYaw, 0.0f, 1.0f, 0.0f);
      GlStateManager.rotate(pitch * 10.0f, 1.0f, 0.0f, 0.0f);
      GlStateManager.translate(0.0f, 0.0f, 1.0f);
      if (boss.deathTime > 0) {
         float deathProgress;
         // Progress grows as a square root and is capped at 1. With deathTime 13 and partialTicks
         // 0.5: (12.5 / 20) * 1.6 = 1.0, so the full death roll is reached there, and deathTime 1
         // at partialTicks 0 gives 0.
         deathProgress = FastMath.sqrtFloat((boss.deathTime + partialTicks - 1.0f) / 20.0f * 1.6f);
         if (deathProgress > 1.0f) {
            deathProgress = 1.0f;
         }
         GlStateManager.rotate(deathProgress * getDeathMaxRotation((Entity2)boss), 0.0f, 0.0f, 1.0f);
      }
   }
   
   protected ResourceLocation getTexture(final SegmentedFlyingBoss boss) {
      return BeamRenderer.TEXTURE;
   }
   
   public void doRender(final SegmentedFlyingBoss boss, final double x, final double y, final double z, final float yaw, final float partialTicks) {
      try {
         // The second argument is the constant false.
         RenderSettings.configure(boss, (boolean)(0x0 != 0));
         super.render(boss, x, y, z, yaw, partialTicks);
         if (boss.beamTarget == null) {
            return;
         }
         this.renderBeam(boss, x, y, z, partialTicks);
      }
      catch (GameException ex) {
         throw ex;
      }
      if (BeamRenderer.assertionsDisabled) {
         throw null;
      }
   }
   
   /**
    * depth is reused as an int holder: it holds deathTicks, then hurtTime, then 515 for the final
    * depthFunc call. The not-hurt path returns before that call.
    */
   protected void renderModel(final SegmentedFlyingBoss boss, final float swing, final float swingAmount, final float age, final float headYaw, final float headPitch, final float scale) {
      final boolean suppressed;
      suppressed = Flags.isSuppressed();
      int depth;
      try {
         depth = boss.deathTicks;
         if (!suppressed) {
            if (depth > 0) {
               if (BeamRenderer.assertionsDisabled) {
                  throw null;
               }
               final float alpha;
               // The overlay's alpha cutoff rises linearly with deathTicks. 100 ticks gives 0.5,
               // and 200 gives 1.0.
               alpha = boss.deathTicks / 200.0f;
               GlStateManager.depthFunc(515);
               GlStateManager.enableAlpha();
               GlStateManager.alphaFunc(516, alpha);
               this.registerShadow(BeamRenderer.OVERLAY_TEXTURE);
               this.mainModel.render(boss, swing, swingAmount, age, headYaw, headPitch, scale);
               // The cutoff goes back to 0.1, and the depth function changes to 514 before the
               // main pass.
               GlStateManager.alphaFunc(516, 0.1f);
               GlStateManager.depthFunc(514);
            }
            this.renderShadowOf((Entity)boss);
            this.mainModel.render(boss, swing, swingAmount, age, headYaw, headPitch, scale);
            depth = boss.hurtTime;
            if (depth <= 0) {
               return;
            }
            if (BeamRenderer.assertionsDisabled) {
               throw null;
            }
            // Red tint while hurt
            GlStateManager.depthFunc(514);
            GlStateManager.disableTexture();
            GlStateManager.enableBlend();
            GlStateManager.blendFunc(770, 771);
            // The color is set to half-transparent red while texturing is off, so the extra pass
            // only tints pixels the main pass already drew.
            GlStateManager.color(1.0f, 0.0f, 0.0f, 0.5f);
            this.mainModel.render(boss, swing, swingAmount, age, headYaw, headPitch, scale);
            GlStateManager.enableTexture();
            GlStateManager.disableBlend();
            depth = 515;
            if (BeamRenderer.assertionsDisabled) {
               throw null;
            }
         }
      }
      catch (GameException ex) {
         throw ex;
      }
      GlStateManager.depthFunc(depth);
   }
   
   protected void renderBeam(final SegmentedFlyingBoss boss, final double x, final double y, final double z, final float partialTicks) {
      // bob runs from 0 to 1, and lift = (bob² + bob) * 0.2 runs from 0 to 0.4. For example, bob
      // 0.5 gives 0.15.
      final float bob = FastMath.fastSin((boss.beamTarget.age + partialTicks) * 0.2f) / 2.0f + 0.5f;
      final float lift = (bob * bob + bob) * 0.2f;
      // Subtracting (prev - current) * (1 - partialTicks) gives the boss's interpolated position,
      // so dx, dy and dz point from the drawn boss to the target. dy also adds lift and subtracts
      // 1.0.
      final float dx = (float)(boss.beamTarget.x - boss.x - (boss.prevX - boss.x) * (1.0f - partialTicks));
      final float dy = (float)(lift + boss.beamTarget.y - 1.0 - boss.y - (boss.prevY - boss.y) * (1.0f - partialTicks));
      final float dz = (float)(boss.beamTarget.z - boss.z - (boss.prevZ - boss.z) * (1.0f - partialTicks));
      final boolean ak = Flags.isEnabled();
      final float horizontal = FastMath.sqrtFloat(dx * dx + dz * dz);
      final float distance = FastMath.sqrtFloat(dx * dx + dy * dy + dz * dz);
      GlStateManager.pushMatrix();
      GlStateManager.translate((float)x, (float)y + 2.0f, (float)z);
      // The yaw comes from atan2 over the horizontal components and the pitch from atan2 of
      // horizontal length over dy. Each is converted to degrees and offset by -90 so the strip's z
      // axis points at the target.
      GlStateManager.rotate((float)-Math.atan2(dz, dx) * 180.0f / 3.1415927f - 90.0f, 0.0f, 1.0f, 0.0f);
      GlStateManager.rotate((float)-Math.atan2(horizontal, dy) * 180.0f / 3.1415927f - 90.0f, 1.0f, 0.0f, 0.0f);
      final boolean finish = ak;
      final RenderManager manager = RenderManager.getInstance();
      final VertexBuilder state = manager.getState();
      DrawBatch.begin();
      GlStateManager.disableCull();
      this.registerShadow(BeamRenderer.BEAM_TEXTURE);
      GlStateManager.shadeModel(7425);
      final float vStart = 0.0f - (boss.ticksExisted + partialTicks) * 0.01f;
      // The texture scrolls 0.01 per tick and repeats once every 32 units of length. A 64-unit
      // beam spans v from vStart to vStart + 2.
      final float vEnd = FastMath.sqrtFloat(dx * dx + dy * dy + dz * dz) / 32.0f - (boss.ticksExisted + partialTicks) * 0.01f;
      state.begin(5, VertexFormats.POSITION_TEX_COLOR);
      try {
         // Triangle strip of eight segments around the beam axis
         int segment = 0;
         boolean checkEnd = finish;
         while (true) {
            int angleIndex;
            if (checkEnd) {
               // When finish is true, segments 0 through 8 each add one vertex pair. Segment 8
               // maps back to angle index 0, which closes the tube. At segment 9 the state is
               // restored and the method returns.
               if (segment <= 8) {
                  checkEnd = false;
                  continue;
               }
               manager.renderFrame();
               GlStateManager.enableCull();
               angleIndex = 7424;
               if (finish) {
                  GlStateManager.shadeModel(angleIndex);
                  DrawBatch.end();
                  GlStateManager.popMatrix();
                  return;
               }
            }
            else {
               angleIndex = segment % 8;
               if (BeamRenderer.assertionsDisabled) {
                  throw null;
               }
            }
            // The vertices lie on a circle of radius 0.75 stepped by one eighth of a turn. Segment
            // 2, for example, gives px 0.75 and py about 0.
            final float px = FastMath.fastSin(angleIndex * 3.1415927f * 2.0f / 8.0f) * 0.75f;
            final float py = FastMath.fastCos(segment % 8 * 3.1415927f * 2.0f / 8.0f) * 0.75f;
            final float u = segment % 8 * 1.0f / 8.0f;
            // At the boss end the vertex sits at one fifth of that radius, is black, and uses
            // vEnd. The target end, at the full distance, is white and uses vStart.
            state.pos(px * 0.2f, py * 0.2f, 0.0).tex(u, vEnd).putColor(0, 0, 0, 255).nextVertex();
            state.pos((double)px, (double)py, (double)distance).tex(u, vStart).putColor(255, 255, 255, 255).nextVertex();
            ++segment;
            checkEnd = true;
         }
      }
      catch (GameException ex) {
         throw ex;
      }
   }
   
   // Decodes modified UTF-8 bytes
   private static String decode(final byte[] bs) {
      // The char buffer is sized to the byte count, since no sequence produces more chars than
      // bytes.
      int count = 0;
      final int length;
      final char[] cs = new char[length = bs.length];
      int i = 0;
      while (i < length) {
         final int b;
         // Bytes below 0xC0 are copied as single chars, including stray continuation bytes 0x80 to
         // 0xBF. For example, 0xC3 0xA9 combines as (0x03 << 6) | 0x29 = 0xE9.
         if ((b = 0xFF & bs[i]) < 0xC0) {
            cs[count++] = (char) b;
         }
         else if (b < 0xE0) {
            final char c = (char) ((char) (b & 0x1F) << 6);
            i++;
            cs[count++] = (char) (c | (char) (bs[i] & 0x3F));
         }
         else if (i < length - 2) {
            final char c = (char) ((char) (b & 0x0F) << 12);
            i++;
            final char c1 = (char) (c | (char) (bs[i] & 0x3F) << 6);
            i++;
            cs[count++] = (char) (c1 | (char) (bs[i] & 0x3F));
         }
         i++;
      }
      return new String(cs, 0, count);
   }
   
   /**
    * T is inferred as unchecked at the call site, so checked exceptions pass without a throws
    * clause. The return type only lets callers write throw, and the method never returns.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
      throw (T) thrown;
   }
}
