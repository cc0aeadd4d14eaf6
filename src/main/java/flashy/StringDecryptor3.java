package flashy;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringDecryptor3 {
   private static boolean disabled;
   private static final Map cipherCache;
   private static final String[] encryptedStrings;
   private static final long keySeed = SeedSource.create(0x7d54b58e9e3011a0L, 0xb354f28e4ca97061L,
         MethodHandles.lookup().lookupClass()).derive(0x000053c1a6173d20L);
   private static ColorTimeline[][] ruleArrays;
   private static final String[] decryptedStrings;

   static {
      try {
         cipherCache = new HashMap(13);
         byte[] key = new byte[8];
         long q = keySeed ^ 0x00005fe1a1db8749L;
         Cipher decrypt = null;
         decrypt = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int decryptMode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         key[0] = (byte)((int)(q >>> 56));
         int i = 1;

         while(i < 8) {
            key[i] = (byte)((int)(q << i * 8 >>> 56));
            ++i;
            if (disabled) {
               throw null;
            }
         }

         DESKeySpec keySpec = new DESKeySpec(key);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         decrypt.init(decryptMode, secretKey, new IvParameterSpec(new byte[8]));
         String[] strings = new String[6];
         int index = 0;
         String s = "";
         int len = s.length();
         int c = 16;
         int pos = -1;
         boolean secondPass = false;

         // Each chunk is preceded by its length; two packed strings are read one after the other
         while(true) {
            ++pos;
            String e = s.substring(pos, pos + c);
            if (disabled) {
               throw null;
            }

            strings[index++] = fromBytes(decrypt.doFinal(e.getBytes("ISO-8859-1"))).intern();
            if ((pos += c) < len) {
               c = s.charAt(pos);
               if (disabled) {
                  throw null;
               }
               continue;
            }

            if (secondPass) {
               break;
            }

            s = "";
            len = s.length();
            c = 56;
            pos = -1;
            secondPass = true;
         }

         encryptedStrings = strings;
         decryptedStrings = new String[6];
         if (disabled) {
            throw null;
         }

         ruleArrays = null;
      } catch (Throwable t) {
         throw rethrowUnchecked(t);
      }
   }

   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite cs = new MutableCallSite(type);

      try {
         MethodHandle acc = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
         acc = MethodHandles.insertArguments(acc, 1480052605 ^ 1480052605, new Object[]{lookup, cs, name});
         acc = MethodHandles.explicitCastArguments(acc, type);
         cs.setTarget(acc);
      } catch (Exception e) {
         throw new RuntimeException("flashy/Fm" + " : " + name + " : " + type.toString(), e);
      }

      if (disabled) {
         throw null;
      } else {
         return cs;
      }
   }

   public static void initialize() {
      try {
         long key = keySeed ^ 0x00007250b43cdac2L;

         try {
            reset();
            if (!GameContext.isReady()) {
               return;
            }

            ruleArrays = loadRules();
         } catch (FlashyException e) {
            throw passThrough(e);
         }

         if (disabled) {
            throw null;
         }
      } catch (Throwable t) {
         throw rethrowUnchecked(t);
      }
   }

   private static String decrypt(int id, long keyMaterial) {
      try {
         // The slot comes from the call-site id mixed with the low bits of the key
         int x = id ^ (int)(keyMaterial & 0x7fffL) ^ 22665;
         if (decryptedStrings[x] == null) {
            Object[] cached;
            try {
               long threadId = Thread.currentThread().getId();
               cached = (Object[])cipherCache.get(threadId);
               if (cached == null) {
                  cached = new Object[3];
                  cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[1] = SecretKeyFactory.getInstance("DES");
                  cached[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, cached);
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/Fm", e);
            }

            if (disabled) {
               throw null;
            }

            byte[] key = new byte[8];
            key[0] = (byte)((int)(keyMaterial >>> 56));
            int i = 1;

            while(i < 8) {
               key[i] = (byte)((int)(keyMaterial << i * 8 >>> 56));
               ++i;
               if (disabled) {
                  throw null;
               }
            }

            DESKeySpec dks = new DESKeySpec(key);
            SecretKey sk = ((SecretKeyFactory)cached[1]).generateSecret(dks);
            ((Cipher)cached[0]).init(Cipher.DECRYPT_MODE, sk, (IvParameterSpec)cached[2]);
            byte[] encrypted = encryptedStrings[x].getBytes("ISO-8859-1");
            decryptedStrings[x] = fromBytes(((Cipher)cached[0]).doFinal(encrypted));
         }

         return decryptedStrings[x];
      } catch (Throwable t) {
         throw rethrowUnchecked(t);
      }
   }

   private static Exception passThrough(Exception e) {
      return e;
   }

   public static void applyFilters(World world, TextureManager tasks, float delta, float partialTicks) {
      try {
         long key = keySeed ^ 0x00002d4d929b0827L;

         try {
            if (ruleArrays == null || GameContext.getCurrent().level < 8) {
               return;
            }
         } catch (FlashyException e) {
            throw passThrough(e);
         }

         if (disabled) {
            throw null;
         }

         int dim;
         try {
            dim = world.provider.getDimension();
            if (dim < 0 || dim >= ruleArrays.length) {
               return;
            }
         } catch (FlashyException e) {
            throw passThrough(e);
         }

         if (disabled) {
            throw null;
         }

         ColorTimeline[] rules = ruleArrays[dim];
         if (rules != null) {
            int time = (int)(world.getTime() % 24000L);
            int index = 0;
            if (disabled) {
               throw null;
            }

            while(index < rules.length) {
               ColorTimeline r = rules[index];

               try {
                  if (r.isActive(time)) {
                     r.render(time, delta, partialTicks);
                     if (disabled) {
                        throw null;
                     }
                  }
               } catch (FlashyException e) {
                  throw passThrough(e);
               }

               ++index;
            }

            try {
               ArcanePanel.tick(partialTicks);
            } catch (FlashyException e) {
               throw passThrough(e);
            }

            if (disabled) {
               throw null;
            }
         }
      } catch (Throwable t) {
         throw rethrowUnchecked(t);
      }
   }

   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String type, Object[] args) {
      String value = decrypt((Integer)args[0], (Long)args[1]);
      MethodHandle handle = MethodHandles.constant(String.class, value);
      callSite.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE}));
      return value;
   }

   public static void reset() {
      ruleArrays = null;
   }

   private static ColorTimeline[][] loadRules() {
      try {
         long key = keySeed ^ 0x0000617a3b59060bL;
         boolean client = !Flags.isClient();
         ColorTimeline[][] rules = new ColorTimeline[10][0];
         String basePath = decryptSite0(4175, 0x0136c649883ddd8fL ^ key);
         int last = -1;

         for (int dim = 0; dim < rules.length; ++dim) {
            String dimPath = basePath + dim + decryptSite1(17772, 0x27df36de3d3708a9L ^ key);
            List list = new ArrayList();

            for (int index = 1; index < 1000; ++index) {
               String path = dimPath + index + decryptSite2(26076, 0x5415c39b14bba81bL ^ key);

               try {
                  InputStream is = GameContext.open(new ResourceLocation(path));
                  if (is == null && !client) {
                     break;
                  }

                  Properties props = new Properties();
                  props.load(is);
                  GameContext.log(decryptSite3(20374, 0x4bb11c3bd70a0250L ^ key) + path);
                  String prefix = dimPath + index + decryptSite4(924, 0x2dc074b3d2164e58L ^ key);
                  ColorTimeline r = new ColorTimeline(props, prefix);
                  if (r.load(path)) {
                     ResourceLocation loc = new ResourceLocation(r.text);
                     ImageProcessor cells = GameResources.loadTexture(loc);
                     if (!client) {
                        if (cells == null) {
                           GameContext.warn(decryptSite5(23473, 0x191cd9388a5e9670L ^ key) + loc);
                        } else {
                           r.displayList = cells.getKind();
                           list.add(r);
                           is.close();
                           if (disabled) {
                              throw null;
                           }
                        }
                     }
                  }
               } catch (FileNotFoundException e) {
                  if (disabled) {
                     throw null;
                  }
                  break;
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }

            if (client || list.size() > 0) {
               rules[dim] = (ColorTimeline[])list.toArray(new ColorTimeline[list.size()]);
               last = dim;
            }
         }

         int count = last;
         if (!client) {
            if (count < 0) {
               if (disabled) {
                  throw null;
               }
               return null;
            }
            count = last + 1;
         }

         ColorTimeline[][] result = new ColorTimeline[count][0];
         // client is false in a normal run, so the bound check holds
         for (int i = 0; client || i < result.length; ++i) {
            result[i] = rules[i];
         }

         return result;
      } catch (Throwable t) {
         throw rethrowUnchecked(t);
      }
   }

   private static String fromBytes(byte[] bytes) {
      int count = 0;
      char[] chars = new char[bytes.length];
      int pos = 0;

      while(pos < bytes.length) {
         int b = 255 & bytes[pos];
         if (b < 192) {
            chars[count++] = (char)b;
            if (disabled) {
               throw null;
            }
         } else if (b < 224) {
            chars[count++] = (char)((char)((b & 31) << 6) | (char)(bytes[++pos] & 63));
            if (disabled) {
               throw null;
            }
         } else if (pos < bytes.length - 2) {
            chars[count++] = (char)((char)((b & 15) << 12) | (char)((bytes[++pos] & 63) << 6) | (char)(bytes[++pos] & 63));
         }

         ++pos;
         if (disabled) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   public static boolean hasRules(World world) {
      try {
         long key = keySeed ^ 0x00005160dd6c3bd2L;
         if (ruleArrays == null) {
            return false;
         }

         if (GameContext.getCurrent().level < 8) {
            return false;
         }

         int dim = world.provider.getDimension();
         if (dim < 0 || dim >= ruleArrays.length) {
            return false;
         }

         if (disabled) {
            throw null;
         }

         ColorTimeline[] rules = ruleArrays[dim];
         if (rules == null) {
            if (disabled) {
               throw null;
            }
            return false;
         }

         if (rules.length > 0) {
            if (disabled) {
               throw null;
            }
            return true;
         }

         return false;
      } catch (Throwable t) {
         throw rethrowUnchecked(t);
      }
   }

   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static MethodHandle bootstrapHandle() {
      StringDecryptor3.CallSiteLinkage linked = (StringDecryptor3.CallSiteLinkage)StringDecryptor3.CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = StringDecryptor3.CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(StringDecryptor3.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException e) {
            linked = StringDecryptor3.CallSiteLinkage.keep(0, null, StringDecryptor3.CallSiteLinkage.failure(e));
         } catch (LinkageError e) {
            linked = StringDecryptor3.CallSiteLinkage.keep(0, null, e);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class[] parameterTypes = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameterTypes);
   }

   private static String decryptSite0(int id, long keyMaterial) {
      StringDecryptor3.CallSiteLinkage linked = (StringDecryptor3.CallSiteLinkage)StringDecryptor3.CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            CallSite callSite = (CallSite)StringDecryptor3.CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType());
            linked = StringDecryptor3.CallSiteLinkage.keep(1, callSite, null);
         } catch (LinkageError e) {
            linked = StringDecryptor3.CallSiteLinkage.keep(1, null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, keyMaterial);
      } catch (Throwable t) {
         throw StringDecryptor3.CallSiteLinkage.pass(t);
      }
   }

   private static MethodHandle siteBootstrapHandle() {
      StringDecryptor3.CallSiteLinkage linked = (StringDecryptor3.CallSiteLinkage)StringDecryptor3.CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            MethodHandle handle = MethodHandles.lookup().findStatic(StringDecryptor3.class, "", siteBootstrapType());
            linked = StringDecryptor3.CallSiteLinkage.keep(2, handle, null);
         } catch (ReflectiveOperationException e) {
            linked = StringDecryptor3.CallSiteLinkage.keep(2, null, StringDecryptor3.CallSiteLinkage.failure(e));
         } catch (LinkageError e) {
            linked = StringDecryptor3.CallSiteLinkage.keep(2, null, e);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType siteBootstrapType() {
      Class[] parameterTypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameterTypes);
   }

   private static MethodType siteType() {
      Class[] parameterTypes = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameterTypes);
   }

   private static String decryptSite1(int id, long keyMaterial) {
      StringDecryptor3.CallSiteLinkage linked = (StringDecryptor3.CallSiteLinkage)StringDecryptor3.CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            CallSite callSite = (CallSite)StringDecryptor3.CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType());
            linked = StringDecryptor3.CallSiteLinkage.keep(3, callSite, null);
         } catch (LinkageError e) {
            linked = StringDecryptor3.CallSiteLinkage.keep(3, null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, keyMaterial);
      } catch (Throwable t) {
         throw StringDecryptor3.CallSiteLinkage.pass(t);
      }
   }

   private static String decryptSite2(int id, long keyMaterial) {
      StringDecryptor3.CallSiteLinkage linked = (StringDecryptor3.CallSiteLinkage)StringDecryptor3.CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            CallSite callSite = (CallSite)StringDecryptor3.CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType());
            linked = StringDecryptor3.CallSiteLinkage.keep(4, callSite, null);
         } catch (LinkageError e) {
            linked = StringDecryptor3.CallSiteLinkage.keep(4, null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, keyMaterial);
      } catch (Throwable t) {
         throw StringDecryptor3.CallSiteLinkage.pass(t);
      }
   }

   private static String decryptSite3(int id, long keyMaterial) {
      StringDecryptor3.CallSiteLinkage linked = (StringDecryptor3.CallSiteLinkage)StringDecryptor3.CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            CallSite callSite = (CallSite)StringDecryptor3.CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType());
            linked = StringDecryptor3.CallSiteLinkage.keep(5, callSite, null);
         } catch (LinkageError e) {
            linked = StringDecryptor3.CallSiteLinkage.keep(5, null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, keyMaterial);
      } catch (Throwable t) {
         throw StringDecryptor3.CallSiteLinkage.pass(t);
      }
   }

   private static String decryptSite4(int id, long keyMaterial) {
      StringDecryptor3.CallSiteLinkage linked = (StringDecryptor3.CallSiteLinkage)StringDecryptor3.CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            CallSite callSite = (CallSite)StringDecryptor3.CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType());
            linked = StringDecryptor3.CallSiteLinkage.keep(6, callSite, null);
         } catch (LinkageError e) {
            linked = StringDecryptor3.CallSiteLinkage.keep(6, null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, keyMaterial);
      } catch (Throwable t) {
         throw StringDecryptor3.CallSiteLinkage.pass(t);
      }
   }

   private static String decryptSite5(int id, long keyMaterial) {
      StringDecryptor3.CallSiteLinkage linked = (StringDecryptor3.CallSiteLinkage)StringDecryptor3.CallSiteLinkage.cells.get(7);
      if (linked == null) {
         try {
            CallSite callSite = (CallSite)StringDecryptor3.CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType());
            linked = StringDecryptor3.CallSiteLinkage.keep(7, callSite, null);
         } catch (LinkageError e) {
            linked = StringDecryptor3.CallSiteLinkage.keep(7, null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, keyMaterial);
      } catch (Throwable t) {
         throw StringDecryptor3.CallSiteLinkage.pass(t);
      }
   }

   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<StringDecryptor3.CallSiteLinkage> cells = new AtomicReferenceArray(8);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static StringDecryptor3.CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new StringDecryptor3.CallSiteLinkage(value, error));
         return (StringDecryptor3.CallSiteLinkage)cells.get(cell);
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
            Object value = bootstrap.invokeWithArguments(arguments);
            if (!(value instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)value).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return value;
            }
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            return MethodHandles.identity((Class)arguments[1997566593 ^ 1997566595]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      static LinkageError failure(ReflectiveOperationException exception) {
         if (exception.getCause() instanceof LinkageError) {
            return (LinkageError)exception.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
               error = new IllegalAccessError(exception.getMessage());
            }

            if (exception instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(exception.getMessage());
            }

            if (exception instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(exception.getMessage());
            }

            ((LinkageError)error).initCause(exception.getCause() == null ? exception : exception.getCause());
            return (LinkageError)error;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
         throw (T)error;
      }
   }
}
