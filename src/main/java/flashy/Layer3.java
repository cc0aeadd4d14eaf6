/*
 * Runs a full-screen shader pass: a ModConfig program reads the camera Frame and any extra
 * samplers added with addEntry, and draws into the viewport Frame. render resets GL state, binds
 * the camera and each extra entry to the program, sets matrix, size, time and per-entry offset
 * uniforms, then draws one quad covering the viewport and unbinds everything. Uniform and sampler
 * names come from an encrypted string table. Each name is resolved through a lazily linked call
 * site that caches the decrypted string after its first use. Static initializers run in textual
 * order, so key is set before the table block that needs it.
 */
package flashy;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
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

import org.lwjgl.util.vector.Matrix4f;

public class Layer3 {

   /**
    * Render target: its texture size sets the GL viewport and the quad's extent, and it is
    * prepared for drawing and reset afterwards.
    */
   public final Frame viewport;
   /**
    * Input bound under the first resolved name; its texture size is also passed to the program as
    * a vec2 uniform.
    */
   public final Frame camera;
   /**
    * Parallel lists: index i of renderables, labels, offsetX and offsetY describe one entry, and
    * addEntry appends to all four so their sizes stay equal.
    */
   private final List renderables = Lists.newArrayList();
   private final List labels = Lists.newArrayList();
   private final List offsetX = Lists.newArrayList();
   private final List offsetY = Lists.newArrayList();
   /**
    * Per-slot ciphertext filled by the second static block; each char is in 0..255 so it converts
    * back to bytes one-for-one.
    */
   private static final String[] encryptedStrings;
   /**
    * Plain strings cached by slot, null until decrypt first handles that slot; its size matches
    * the seven-entry table.
    */
   private static final String[] decryptedStrings = new String[7];


   private final ModConfig shaderProgram;
   /**
    * Set through setTransform and uploaded as a matrix uniform on every render; it stays null if
    * never set.
    */
   private Matrix4f transform;
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so a Cipher
    * instance is reinitialised by only one thread.
    */
   private static final Map threadCiphers;


   /**
    * Per-class key from KeySource; render and the table block derive their seeds from it by xor.
    */
   private static final long key;


   // Decrypts an entry of the string table once and caches it; ciphers are kept per thread.
   private static String decrypt(int id, long seed)  {
      try {
         // The caller's id and seed must combine to a slot in 0..6; this xor with the low 15 bits
         // of the seed is how each call site picks its string.
         int slot = id ^ (int)(seed & 32767L) ^ 5325;
         if(decryptedStrings[slot] == null) {
            Object[] ciphers;
            cached: {
               try {
                  Long threadId = Long.valueOf(Thread.currentThread().getId());
                  ciphers = (Object[])threadCiphers.get(threadId);
                  if(ciphers != null) {
                     break cached;
                  }

                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  // DES in CBC mode needs an eight-byte IV; here it is all zero.
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  threadCiphers.put(threadId, ciphers);
               } catch (Exception e) {
                  throw new RuntimeException("flashy/mn", e);
               }
            }

            byte[] keyBytes = new byte[8];
            // The seed's eight bytes become the key, most significant first; for i = 1, shifting
            // left 8 then right 56 isolates the second-highest byte.
            keyBytes[0] = (byte)((int)(seed >>> 56));

            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)((int)(seed << i * 8 >>> 56));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(spec);
            ((Cipher)ciphers[0]).init(2, secretKey, (IvParameterSpec)ciphers[2]);
            // ISO-8859-1 maps each char 0..255 to exactly one byte, so the stored string turns
            // back into the original ciphertext bytes.
            byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            decryptedStrings[slot] = decodeUtf8(((Cipher)ciphers[0]).doFinal(bytes));
         }

         return decryptedStrings[slot];
      } catch (Throwable t) {
         // Rethrows the original throwable unchanged, checked exceptions included, without
         // wrapping it.
         throw rethrowUnchecked(t);
      }
   }

   /**
    * Puts GL into a known state before the pass: white color, with blending, depth, alpha, fog,
    * lighting and color material off, 2D texturing on and no texture bound.
    */
   private void resetGlState() {
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      GlStateManager.disableBlend();
      GlStateManager.disableDepth();
      GlStateManager.disableAlpha();
      GlStateManager.disableFog();
      GlStateManager.disableLighting();
      GlStateManager.disableColorMaterial();
      GlStateManager.enableTexture2D();
      GlStateManager.bindTexture(0);
   }


   // Decodes one-, two- and three-byte sequences; lead bytes below 192 are taken as single chars.
   private static String decodeUtf8(byte[] bytes) {
      // count is the number of chars written; the array is sized to the byte count because each
      // char takes at least one byte.
      int count = 0;
      char[] chars = new char[bytes.length];

      for(int pos = 0; pos < chars.length; ++pos) {
         int lead = 255 & bytes[pos];
         // Values 128..191 are copied as chars of the same value rather than treated as
         // continuation bytes.
         if(lead < 192) {
            chars[count++] = (char)lead;
         } else if(lead < 224) {
            // Two-byte form: five bits from the lead and six from the next byte; for example, 0xC3
            // 0xA9 gives (3 << 6) | 0x29 = 0xE9.
            chars[count++] = (char)((char)(lead & 31) << 6 | bytes[++pos] & 63);
         } else if(pos < chars.length - 2) {
            chars[count++] = (char)((char)(lead & 15) << 12 | (bytes[++pos] & 63) << 6 | bytes[++pos] & 63);
         }
      }

      // The result can be shorter than the input when multi-byte sequences were combined.
      return new String(chars, 0, count);
   }

   /**
    * Stores the reference only; the matrix is read when the next render uploads it.
    */
   public void setTransform(Matrix4f transform) {
      this.transform = transform;
   }

	/**
	 * The program is built from the listener and name, and ModConfig construction can throw
	 * IOException or ConfigException.
	 */
	public Layer3(ResourceManager3 listener, String name, Frame camera, Frame viewport) throws IOException, ConfigException {
	   this.shaderProgram = new ModConfig(listener, name);
	   this.camera = camera;
	   this.viewport = viewport;
   }

   /**
    * Forwards to the program's register method on each tick.
    */
   public void tick() {
		this.shaderProgram.register();
   }

   public ModConfig getProgram() {
	  return this.shaderProgram;
   }


   /**
    * Per-frame pass: binds inputs, sets uniforms, draws one quad into the viewport and then
    * unbinds, all in one call.
    */
   public void render(float delta) {
      // Each call site's second argument is a constant xored with this seed, so decrypt receives
      // the per-string seed derived from key.
      long seed = key ^ (0xf3346685edb30059L ^ 0xf334411c62470937L);
      boolean flag = Flags.isSet();
      this.resetGlState();
      this.camera.resetState();
      float width = this.viewport.textureWidth;
      float height = this.viewport.textureHeight;
      // The GL viewport matches the target texture, truncated to int pixels.
      GlStateManager.viewport(0, 0, (int)width, (int)height);
      this.shaderProgram.put(callSite0(-1794643139 ^ -1794654030, 0xb326b96a1132f54L ^ 0x5b719a46253c2455L ^ seed), this.camera);

      // With the flag set, the first entry is bound unchecked and the uniforms are set over and over.
      int i = 0;
      // Without the flag, each entry index is checked against the list size before it is used, so
      // an empty list goes straight to the uniform step.
      boolean checkBounds = !flag;
      while(true) {
         if(checkBounds && i >= this.renderables.size()) {
            // This branch runs once every entry is bound: transform, camera texture size, viewport
            // size and delta are uploaded under names resolved from the table.
            this.shaderProgram.getEntryOrEmpty(callSite1(-86442987 ^ -86465051, 0xb6ff91b9bb5363d9L ^ 0xd9fad4c48a0c9aa1L ^ seed)).setMatrix4f(this.transform);
            this.shaderProgram.getEntryOrEmpty(callSite2(-205092120 ^ -205086605, 0x5f59f69a19a60302L ^ 0x53ef43311ab58913L ^ seed)).setVec2(this.camera.textureWidth, this.camera.textureHeight);
            this.shaderProgram.getEntryOrEmpty(callSite3(-545324760 ^ -545318881, 0xd70adca5aeed5564L ^ 0xf9eee3db795c6cdcL ^ seed)).setVec2(width, height);
            this.shaderProgram.getEntryOrEmpty(callSite4(-2083330131 ^ -2083338627, 0xff0a720eaef1e778L ^ 0x95a17c53a78ee623L ^ seed)).setFloat(delta);
            if(!flag) {
               GameClient2 client = GameClient2.getInstance();
               // The display size comes from the GameClient2 singleton.
               this.shaderProgram.getEntryOrEmpty(callSite5(-515100675 ^ -515096752, 0x78cefd8b914d33fbL ^ 0x542e63cbc92583dbL ^ seed)).setVec2(client.displayWidth, client.displayHeight);
               // The program must be active before the quad is drawn so that the sampler bindings
               // and uniforms above apply.
               this.shaderProgram.activate();
               this.viewport.prepareDraw();
               this.viewport.bindTexture(false);
               // Depth writes are turned off for the quad and restored right after the draw.
               GlStateManager.depthMask(false);
               GlStateManager.colorMask(true, true, true, true);
               RenderManager tessellator = RenderManager.getInstance();
               VertexBuilder buffer = tessellator.getState();
               // Mode 7 is GL_QUADS; the four white vertices at z 500 span 0..width by 0..height,
               // covering the whole target.
               buffer.begin(7, VertexFormats.POSITION_COLOR);
               buffer.pos(0.0D, (double)height, 500.0D).color(255, 255, 255, 255).endVertex();
               buffer.pos((double)width, (double)height, 500.0D).color(255, 255, 255, 255).endVertex();
               buffer.pos((double)width, 0.0D, 500.0D).color(255, 255, 255, 255).endVertex();
               buffer.pos(0.0D, 0.0D, 500.0D).color(255, 255, 255, 255).endVertex();
               tessellator.renderFrame();
               GlStateManager.depthMask(true);
               GlStateManager.colorMask(true, true, true, true);
               // Teardown runs in reverse: program reset, viewport reset, camera unbound, then
               // each renderable that is a Frame; other renderable types are left as they are.
               this.shaderProgram.reset();
               this.viewport.resetState();
               this.camera.unbindTexture();

               Iterator iterator = this.renderables.iterator();
               while(iterator.hasNext()) {
                  Object entry = iterator.next();
                  if(entry instanceof Frame) {
                     ((Frame)entry).unbindTexture();
                  }
               }

               return;
            }
         } else {
            try {
               // Labels must be Strings for this cast; the renderable at the same index is bound
               // under that label.
               this.shaderProgram.put((String) this.labels.get(i), this.renderables.get(i));
               // The offset uniform name is a table string with the index appended; for example,
               // entry 2 uses that name followed by "2", set to (offsetX[2], offsetY[2]).
               this.shaderProgram.getEntryOrEmpty(callSite6(978416726 ^ 978390042, 0x5aa6f2d16ba18c94L ^ 0xd5a8c67a95e5451L ^ seed) + i).setVec2(((Integer) this.offsetX.get(i)).intValue(), ((Integer) this.offsetY.get(i)).intValue());
            } catch (GameException e) {
               // GameException is rethrown unchanged.
               throw e;
            }
         }

         ++i;
         checkBounds = true;
      }
   }


   /**
    * Appends at the end of each list; insertion order fixes the index render uses in the offset
    * uniform names.
    */
   public void addEntry(String label, Object renderable, int x, int y) {
      this.labels.add(this.labels.size(), label);
      this.renderables.add(this.renderables.size(), renderable);
      this.offsetX.add(this.offsetX.size(), Integer.valueOf(x));
      this.offsetY.add(this.offsetY.size(), Integer.valueOf(y));
   }


   /**
    * Callers infer T as RuntimeException, so a checked exception passes without being declared;
    * the RuntimeException return type lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }

   // Bootstrap for the string call sites: routes calls to resolveString with the site bound in.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // A MutableCallSite lets resolveString replace the target after the first call.
      MutableCallSite site = new MutableCallSite(type);
      try {
         // asCollector packs the site's (int, long) arguments into an Object[], insertArguments
         // puts lookup, site and name in front, and explicitCastArguments adapts the Object result
         // to the site's String type.
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         handle = MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name});
         site.setTarget(MethodHandles.explicitCastArguments(handle, type));
      } catch (Exception e) {
          throw new RuntimeException("flashy/mn" + " : " + name + " : " + type.toString(), e);
      }
      return site;
   }


   // Decrypts the string once, then relinks the site to return it as a constant.
   private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decrypt(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // dropArguments makes the constant accept and ignore (int, long), so the new target keeps
      // siteType and later calls skip decryption.
      handle = MethodHandles.dropArguments(handle, 0, int.class, long.class);
      site.setTarget(handle);
      return value;
   }

   /**
    * Sets key from KeySource using this class, and creates the empty per-thread cipher map.
    */
   static
   {
      key = KeySource.forClass(0x6dceafa6996ca5b5L ^ 0x4fa1fe47bb080a47L, 0xbc0bdaacbc711eb3L ^ 0xcb519b590d4fb218L, MethodHandles.lookup().lookupClass()).derive(0xb842662f666c1a78L ^ 0xb842cb7ad44e87a0L);
      threadCiphers = new HashMap(13);
   }

   /**
    * Cell 0 caches the handle of this class's static method with resolverType, or the LinkageError
    * from the lookup; get rethrows a cached failure on every call.
    */
   private static MethodHandle resolverHandle() {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, MethodHandles.lookup().findStatic(Layer3.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective failures are converted into the matching LinkageError before caching.
            linked = Linkage.keep(0, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType resolverType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Same caching pattern as resolverHandle, using cell 2 and the bootstrap signature.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, MethodHandles.lookup().findStatic(Layer3.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(2, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Every site target must have exactly (int, long)String; Linkage.site rejects a bootstrap
    * result of any other type.
    */
   private static MethodType siteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 1: the first call builds the site through bootstrapHandle and caches it. invokeExact
    * needs the exact (int, long)String shape, so the argument types and the cast must not change.
    */
   private static String callSite0(int id, long seed) {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same as callSite0 with cell 3; render uses it for the transform uniform's name.
    */
   private static String callSite1(int id, long seed) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 4; names the camera texture size uniform.
    */
   private static String callSite2(int id, long seed) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 5; names the viewport size uniform.
    */
   private static String callSite3(int id, long seed) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 6; names the delta uniform.
    */
   private static String callSite4(int id, long seed) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 7; names the display size uniform.
    */
   private static String callSite5(int id, long seed) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 8; gives the prefix that render appends an entry index to.
    */
   private static String callSite6(int id, long seed) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Lazily linked call sites and method handles, one cell each; a failed link is kept and rethrown.
   private static final class Linkage
   {

      /**
       * Nine cells: 0 holds the resolver handle, 2 the bootstrap handle, and 1 and 3..8 the seven
       * call sites.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);

      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet installs only into an empty cell, so threads that race all return the first
       * stored result.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap with (lookup, name, type), then requires a CallSite whose target type
       * equals that type; non-Error throwables are wrapped in BootstrapMethodError.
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
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap with at least two parameters and a Lookup first, then passes the
       * result through identity of the class in arguments[2], which casts it to that class.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               Object result = bootstrap.invokeWithArguments(arguments);
               result = MethodHandles.identity((Class<?>) arguments[2]).invoke(result);
               return result;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned directly; otherwise the exception kind is mapped, e.g.
       * NoSuchMethodException becomes NoSuchMethodError, with IncompatibleClassChangeError as the
       * default.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         Object cause;
         if ((cause = thrown.getCause()) instanceof LinkageError) {
            return (LinkageError) cause;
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

   // Decrypts the string table, stored as two blobs of length-prefixed chunks.
   static {
      try {
         // The table key is key xored with its own constant, separate from the per-string seeds.
         long tableKey = key ^ (0x47df2fe05bc363b1L ^ 0x47df5142c4de1843L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(tableKey >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(tableKey << i * 8 >>> 56));
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] table = new String[7];
         int count = 0;
         String blob = "";
         int blobLength = blob.length();
         // The first chunk of each blob has a fixed length; each later chunk's length is read from
         // the char just before it.
         int chunkLength = 16;
         int pos = -1;
         boolean lastBlob = false;

         while(true) {
            // pos starts at -1, so the first chunk begins at 0; later it steps over the length
            // char. For example, with a length char of 8 at index 16, the second chunk spans
            // 17..24.
            ++pos;
            String chunk = blob.substring(pos, pos + chunkLength);
            // Interned so equal strings share one instance.
            table[count++] = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            pos += chunkLength;
            if(pos < blobLength) {
               chunkLength = blob.charAt(pos);
            } else if(!lastBlob) {
               blob = "";
               blobLength = blob.length();
               chunkLength = 24;
               pos = -1;
               lastBlob = true;
            } else {
               break;
            }
         }

         // These first-stage results are the ciphertext that decrypt later decodes per slot using
         // its own seed.
         encryptedStrings = table;
      } catch (Throwable t) {
         throw rethrowUnchecked(t);
      }
   }

}
