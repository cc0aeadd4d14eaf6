package flashy;

import java.awt.Color;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

public class SkeletonRenderer extends LabeledElement {

   private static final long cipherSeed = ClassKeys.forClass(0x78a28a20be86f3a1L ^ 0x5b6eb66dc83a6406L,
         0x3e5270156c4e13c5L ^ 0xa9801c9c5433cc2L, MethodHandles.lookup().lookupClass())
      .derive(0x7cfad476b7c64189L ^ 0x7cfab93858e78b28L);
   private static final String[] encryptedStrings;
   private static final String[] decryptedStrings;
   private static Map<Player2, float[][]> modelCache;
   private static final Map<Long, Object[]> threadCache = new HashMap<>(13);

   static {
      try {
         long key = cipherSeed ^ (0x28cc2e126c937ccdL ^ 0x28cc7331a1170ba0L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // DES key taken from the bytes of the long, most significant first
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
         }
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
            new IvParameterSpec(new byte[8]));
         String[] strings = new String[2];
         int count = 0;
         String data = "";
         int length = "".length();
         int chunk = 32;
         int pos = -1;
         // each chunk is followed by the char that gives the length of the next one
         while (true) {
            pos++;
            String part = data.substring(pos, pos + chunk);
            strings[count++] = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
            if ((pos += chunk) >= length) {
               break;
            }
            chunk = data.charAt(pos);
         }
         encryptedStrings = strings;
         decryptedStrings = new String[2];
         modelCache = new HashMap<>();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public SkeletonRenderer() {
      super(linkString0(1578949331 ^ 1578927210,
            0xd59d0e296916a07cL ^ 0x802f0a75466cc783L ^ cipherSeed ^ (0x4e740e718e69a0cbL ^ 0x4e7461f24507886fL)),
         linkString1(1084120093 ^ 1084112206,
            0xb38ca4edee54afe1L ^ 0xed80968fc65bf7f5L ^ cipherSeed ^ (0x4e740e718e69a0cbL ^ 0x4e7461f24507886fL)),
         Category.RENDER);
   }

   private boolean isUntracked(Player2 entityplayer) {
      long l = cipherSeed ^ (0xc8be9ce5392b8713L ^ 0xc8bea4e03b2a16bfL);
      return !GameClient2.world.playerEntities.contains(entityplayer);
   }

   private void setupGlState(boolean entering) {
      long l = cipherSeed ^ (0xd9764cc3ba9967daL ^ 0xd976516f7337daecL);
      if (entering) {
         GlStateManager.enableBlend();
         GlStateManager.disableTexture2D();
         GL11.glEnable(GL11.GL_LINE_SMOOTH);
         GlStateManager.disableDepth();
         GlStateManager.disableLighting();
         GL11.glHint(GL11.GL_LINE_SMOOTH_HINT, GL11.GL_NICEST);
      } else {
         GlStateManager.enableTexture2D();
         GlStateManager.enableLighting();
         GL11.glDisable(GL11.GL_LINE_SMOOTH);
         GlStateManager.enableDepth();
         GlStateManager.disableBlend();
      }
      GlStateManager.depthMask(!entering);
   }

   public static void cacheBones(Player2 ent, ArmoredBipedModel2 model) {
      modelCache
         .put(
            ent,
            new float[][]{
               {model.head.rotateAngleX, model.head.rotateAngleY, model.head.rotateAngleZ},
               {model.rightArm.rotateAngleX, model.rightArm.rotateAngleY, model.rightArm.rotateAngleZ},
               {model.leftArm.rotateAngleX, model.leftArm.rotateAngleY, model.leftArm.rotateAngleZ},
               {model.rightLeg.rotateAngleX, model.rightLeg.rotateAngleY, model.rightLeg.rotateAngleZ},
               {model.leftLeg.rotateAngleX, model.leftLeg.rotateAngleY, model.leftLeg.rotateAngleZ}
            }
         );
   }

   @MemberMarker
   public void renderModel(FloatBox pt) {
      this.setupGlState(true);
      GL11.glEnable(GL11.GL_COLOR_MATERIAL);
      GL11.glDisable(GL11.GL_LINE_SMOOTH);
      modelCache.keySet().removeIf(this::isUntracked);
      GameClient2.world.playerEntities.forEach((Consumer<Player2>) ent -> this.renderEntity(pt, ent));
      ShapeRenderer2.drawColoredRect(0, 0, 0, 0, 0);
      this.setupGlState(false);
   }

   private void renderEntity(FloatBox pt, Player2 ent) {
      this.renderSkeleton(pt, ent);
   }

   private Vec32 interpolatePosition(FloatBox pt, Player2 ent) {
      float f = pt.getValue();
      double d = ent.lastTickPosX + (ent.posX - ent.lastTickPosX) * f;
      double d1 = ent.lastTickPosY + (ent.posY - ent.lastTickPosY) * f;
      double d2 = ent.lastTickPosZ + (ent.posZ - ent.lastTickPosZ) * f;
      return new Vec32(d, d1, d2);
   }

   private void renderSkeleton(FloatBox pt, Player2 ent) {
      long l = cipherSeed ^ (0xf52c0d9c3a3b73c0L ^ 0xf52c72df1d658abbL);
      boolean bl = Flags.isActive();
      Color color = new Color(255, 255, 255);
      // without the flag the entity itself reaches the cast below
      Object cached = ent;
      if (bl) {
         if (ent.isInvisible()) {
            return;
         }
         cached = modelCache.get(ent);
      }
      float[][] f = (float[][]) cached;
      if (f == null) {
         return;
      }
      if (ent.getEntityId() == -1488) {
         return;
      }
      if (ent == GameClient2.player) {
         return;
      }
      if (ent.isSleeping()) {
         return;
      }

      GL11.glPushMatrix();
      GL11.glEnable(GL11.GL_LINE_SMOOTH);
      GL11.glLineWidth(1.5F);
      GlStateManager.color(255.0F, 255.0F, 255.0F, 1.0F);
      Vec32 vec3 = this.interpolatePosition(pt, ent);
      GL11.glTranslated(vec3.x - RenderManager2.renderPosX, vec3.y - RenderManager2.renderPosY, vec3.z - RenderManager2.renderPosZ);
      float f1 = ent.prevBodyYaw + (ent.bodyYaw - ent.prevBodyYaw) * pt.getValue();
      GL11.glRotatef(-f1, 0.0F, 1.0F, 0.0F);
      GL11.glTranslated(0.0, 0.0, ent.isSneaking() ? -0.235 : 0.0);
      float f2 = ent.isSneaking() ? 0.6F : 0.75F;

      // right leg
      GL11.glPushMatrix();
      GlStateManager.color(color.getRed() / 255, color.getGreen() / 255, color.getBlue() / 255, 1.0F);
      GL11.glTranslated(-0.125, f2, 0.0);
      if (f[3][0] != 0.0F) {
         GL11.glRotatef(f[3][0] * 57.295776F, 1.0F, 0.0F, 0.0F);
      }

      if (f[3][1] != 0.0F) {
         GL11.glRotatef(f[3][1] * 57.295776F, 0.0F, 1.0F, 0.0F);
      }

      if (f[3][2] != 0.0F) {
         GL11.glRotatef(f[3][2] * 57.295776F, 0.0F, 0.0F, 1.0F);
      }

      GL11.glBegin(GL11.GL_LINE_STRIP);
      GL11.glVertex3d(0.0, 0.0, 0.0);
      GL11.glVertex3d(0.0, -f2, 0.0);
      GL11.glEnd();
      GL11.glPopMatrix();

      // left leg
      GL11.glPushMatrix();
      GlStateManager.color(color.getRed() / 255, color.getGreen() / 255, color.getBlue() / 255, 1.0F);
      GL11.glTranslated(0.125, f2, 0.0);
      if (f[4][0] != 0.0F) {
         GL11.glRotatef(f[4][0] * 57.295776F, 1.0F, 0.0F, 0.0F);
      }

      if (f[4][1] != 0.0F) {
         GL11.glRotatef(f[4][1] * 57.295776F, 0.0F, 1.0F, 0.0F);
      }

      if (f[4][2] != 0.0F) {
         GL11.glRotatef(f[4][2] * 57.295776F, 0.0F, 0.0F, 1.0F);
      }

      GL11.glBegin(GL11.GL_LINE_STRIP);
      GL11.glVertex3d(0.0, 0.0, 0.0);
      GL11.glVertex3d(0.0, -f2, 0.0);
      GL11.glEnd();
      GL11.glPopMatrix();

      GL11.glTranslated(0.0, 0.0, ent.isSneaking() ? 0.25 : 0.0);
      GL11.glPushMatrix();
      GlStateManager.color(color.getRed() / 255, color.getGreen() / 255, color.getBlue() / 255, 1.0F);
      double d4 = ent.isSneaking() ? -0.05 : 0.0;
      double d5 = ent.isSneaking() ? -0.01725 : 0.0;
      GL11.glTranslated(0.0, d4, d5);

      // right arm
      GL11.glPushMatrix();
      GlStateManager.color(color.getRed() / 255, color.getGreen() / 255, color.getBlue() / 255, 1.0F);
      GL11.glTranslated(-0.375, f2 + 0.55, 0.0);
      if (f[1][0] != 0.0F) {
         GL11.glRotatef(f[1][0] * 57.295776F, 1.0F, 0.0F, 0.0F);
      }

      if (f[1][1] != 0.0F) {
         GL11.glRotatef(f[1][1] * 57.295776F, 0.0F, 1.0F, 0.0F);
      }

      if (f[1][2] != 0.0F) {
         GL11.glRotatef(-f[1][2] * 57.295776F, 0.0F, 0.0F, 1.0F);
      }

      GL11.glBegin(GL11.GL_LINE_STRIP);
      GL11.glVertex3d(0.0, 0.0, 0.0);
      GL11.glVertex3d(0.0, -0.5, 0.0);
      GL11.glEnd();
      GL11.glPopMatrix();

      // left arm
      GL11.glPushMatrix();
      GL11.glTranslated(0.375, f2 + 0.55, 0.0);
      if (f[2][0] != 0.0F) {
         GL11.glRotatef(f[2][0] * 57.295776F, 1.0F, 0.0F, 0.0F);
      }

      if (f[2][1] != 0.0F) {
         GL11.glRotatef(f[2][1] * 57.295776F, 0.0F, 1.0F, 0.0F);
      }

      if (f[2][2] != 0.0F) {
         GL11.glRotatef(-f[2][2] * 57.295776F, 0.0F, 0.0F, 1.0F);
      }

      GL11.glBegin(GL11.GL_LINE_STRIP);
      GL11.glVertex3d(0.0, 0.0, 0.0);
      GL11.glVertex3d(0.0, -0.5, 0.0);
      GL11.glEnd();
      GL11.glPopMatrix();

      // head
      GL11.glRotatef(f1 - ent.headYaw, 0.0F, 1.0F, 0.0F);
      GL11.glPushMatrix();
      GlStateManager.color(color.getRed() / 255, color.getGreen() / 255, color.getBlue() / 255, 1.0F);
      GL11.glTranslated(0.0, f2 + 0.55, 0.0);
      if (f[0][0] != 0.0F) {
         GL11.glRotatef(f[0][0] * 57.295776F, 1.0F, 0.0F, 0.0F);
      }

      GL11.glBegin(GL11.GL_LINE_STRIP);
      GL11.glVertex3d(0.0, 0.0, 0.0);
      GL11.glVertex3d(0.0, 0.3, 0.0);
      GL11.glEnd();
      GL11.glPopMatrix();
      GL11.glPopMatrix();

      GL11.glRotatef(ent.isSneaking() ? 25.0F : 0.0F, 1.0F, 0.0F, 0.0F);
      double d6 = ent.isSneaking() ? -0.16175 : 0.0;
      double d7 = ent.isSneaking() ? -0.48025 : 0.0;
      GL11.glTranslated(0.0, d6, d7);

      // hips
      GL11.glPushMatrix();
      GL11.glTranslated(0.0, f2, 0.0);
      GL11.glBegin(GL11.GL_LINE_STRIP);
      GL11.glVertex3d(-0.125, 0.0, 0.0);
      GL11.glVertex3d(0.125, 0.0, 0.0);
      GL11.glEnd();
      GL11.glPopMatrix();

      // spine
      GL11.glPushMatrix();
      GlStateManager.color(color.getRed() / 255, color.getGreen() / 255, color.getBlue() / 255, 1.0F);
      GL11.glTranslated(0.0, f2, 0.0);
      GL11.glBegin(GL11.GL_LINE_STRIP);
      GL11.glVertex3d(0.0, 0.0, 0.0);
      GL11.glVertex3d(0.0, 0.55, 0.0);
      GL11.glEnd();
      GL11.glPopMatrix();

      // shoulders
      GL11.glPushMatrix();
      GL11.glTranslated(0.0, f2 + 0.55, 0.0);
      GL11.glBegin(GL11.GL_LINE_STRIP);
      GL11.glVertex3d(-0.375, 0.0, 0.0);
      GL11.glVertex3d(0.375, 0.0, 0.0);
      GL11.glEnd();
      GL11.glPopMatrix();
      GL11.glPopMatrix();
   }

   private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle result = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
         site.setTarget(MethodHandles.explicitCastArguments(
            MethodHandles.insertArguments(
               result, 0, new Object[]{caller, site, name}
            ),
            type
         ));
      } catch (Exception e) {
         throw new RuntimeException(
            "flashy/Ii" + " : " + name + " : " + type.toString(), e
         );
      }
      return site;
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
      throw (T) throwable;
   }

   // decodes modified UTF-8 style bytes of one, two or three bytes per char
   private static String bytesToString(byte[] bs) {
      int i = 0;
      int length = bs.length;
      char[] cs = new char[length];

      for (int j = 0; j < length; j++) {
         int k = bs[j] & 255;
         if (k < 192) {
            cs[i++] = (char)k;
         } else if (k < 224) {
            cs[i++] = (char)(((k & 31) << 6) | (bs[++j] & 63));
         } else if (j < length - 2) {
            char c = (char)((k & 15) << 12);
            c = (char)(c | (bs[++j] & 63) << 6);
            cs[i++] = (char)(c | (bs[++j] & 63));
         }
      }

      return new String(cs, 0, i);
   }

   private static String linkString0(int index, long key) {
      LinkageCell linkageCell = LinkageCell.cells.get(0);
      if (linkageCell == null) {
         try {
            linkageCell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linkageCell = LinkageCell.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle0() {
      LinkageCell linkageCell = LinkageCell.cells.get(1);
      if (linkageCell == null) {
         try {
            linkageCell = LinkageCell.keep(
               1,
               MethodHandles.lookup()
                  .findStatic(
                     SkeletonRenderer.class, "", bootstrapType()
                  ),
               null
            );
         } catch (ReflectiveOperationException error) {
            linkageCell = LinkageCell.keep(
               1, null, LinkageCell.failure(error)
            );
         } catch (LinkageError error) {
            linkageCell = LinkageCell.keep(1, null, error);
         }
      }

      return (MethodHandle)linkageCell.get();
   }

   private static MethodType stringType() {
      return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
   }

   private static String linkString1(int index, long key) {
      LinkageCell linkageCell = LinkageCell.cells.get(2);
      if (linkageCell == null) {
         try {
            linkageCell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linkageCell = LinkageCell.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle1() {
      LinkageCell linkageCell = LinkageCell.cells.get(3);
      if (linkageCell == null) {
         try {
            linkageCell = LinkageCell.keep(
               3,
               MethodHandles.lookup()
                  .findStatic(
                     SkeletonRenderer.class, "", constantType()
                  ),
               null
            );
         } catch (ReflectiveOperationException error) {
            linkageCell = LinkageCell.keep(
               3, null, LinkageCell.failure(error)
            );
         } catch (LinkageError error) {
            linkageCell = LinkageCell.keep(3, null, error);
         }
      }

      return (MethodHandle)linkageCell.get();
   }

   private static MethodType bootstrapType() {
      return MethodType.methodType(
         CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class}
      );
   }

   private static Object resolveConstant(
      MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] args
   ) {
      String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      site.setTarget(MethodHandles.dropArguments(handle, 0, new Class<?>[]{int.class, long.class}));
      return value;
   }

   private static MethodType constantType() {
      return MethodType.methodType(
         Object.class, new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class}
      );
   }

   private static String decryptString(int index, long key) {
      try {
         int slot = index ^ (int) (key & 0x7FFFL) ^ (-2070354678 ^ -2070370485);
         if (decryptedStrings[slot] == null) {
            Object[] state;
            try {
               Long threadId = Thread.currentThread().getId();
               state = threadCache.get(threadId);
               if (state == null) {
                  state = new Object[3];
                  state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  state[1] = SecretKeyFactory.getInstance("DES");
                  state[2] = new IvParameterSpec(new byte[8]);
                  threadCache.put(threadId, state);
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/Ii", e);
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
               keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) state[1]).generateSecret(spec);
            ((Cipher) state[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) state[2]);
            byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            decryptedStrings[slot] = bytesToString(((Cipher) state[0]).doFinal(bytes));
         }

         return decryptedStrings[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static final class LinkageCell {
      static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;

      LinkageCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static LinkageCell keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new LinkageCell(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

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
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
