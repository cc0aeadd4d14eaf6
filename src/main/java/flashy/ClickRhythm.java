package flashy;

import io.netty.util.internal.ThreadLocalRandom;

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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.input.Mouse;

public class ClickRhythm extends LabeledElement {
   public static boolean $assertionsDisabled$;
   private static final String[] decoded;
   private static final String[] encrypted;
   private static final Map ciphers;
   private static final long key = KeyChain.of(0x2c49969d45c99dd4L ^ 0x2f4c1823c86fa053L, 0xda0615de0830a16cL ^ 0xbadb17701285fff5L, MethodHandles.lookup().lookupClass()).derive(0x37e287ddb6d9f632L ^ 0x37e2d75e33fe236aL);
   private long pressTime;
   BoundedValue first;
   private double releaseInterval;
   BoundedValue second;
   private double pressInterval;
   private long releaseTime;
   private double upper;
   private double lower;

   public ClickRhythm() {
      super(stringSite1(-420758745 ^ -420741455, 0xd94922b632b47d7fL ^ 0xf0a1f60c10e6fbf4L ^ ClickRhythm.key ^ (0x15d9c2bebae8b83fL ^ 0x15d9cd5f8fc3587eL)), stringSite2(337056715 ^ 337064790, 0x68f75733d64ce1b8L ^ 0xaddcc9d927a823fL ^ ClickRhythm.key ^ (0x15d9c2bebae8b83fL ^ 0x15d9cd5f8fc3587eL)), Category.GENERAL);
      this.first = new BoundedValue(stringSite3(-611692758 ^ -611703538, 0x2daff8aba9cfdafL ^ 0x3ffb10dc654e5492L ^ ClickRhythm.key ^ (0x15d9c2bebae8b83fL ^ 0x15d9cd5f8fc3587eL)), stringSite4(-799206112 ^ -799184857, 0xae92c812fb73169eL ^ 0x90da0342c52c2885L ^ ClickRhythm.key ^ (0x15d9c2bebae8b83fL ^ 0x15d9cd5f8fc3587eL)), null, 6.0, 6.0, 20.0, 1.0, null);
      this.second = new BoundedValue(stringSite5(421300442 ^ 421298403, 0xa5f9019f7e859604L ^ 0x9fc8944b8fa35d26L ^ ClickRhythm.key ^ (0x15d9c2bebae8b83fL ^ 0x15d9cd5f8fc3587eL)), stringSite6(-795346159 ^ -795360266, 0xa1053f16c8b8b2daL ^ 0xf146717cf4fe4925L ^ ClickRhythm.key ^ (0x15d9c2bebae8b83fL ^ 0x15d9cd5f8fc3587eL)), null, 6.0, 6.0, 20.0, 1.0, null);
      this.registerEntries(new Setting[]{this.second, this.first});
   }

   // Presses the attack key once the press interval has elapsed and releases it after the release interval.
   @MemberMarker
   public void onMouse(Orientation event) {
      boolean bypass = Flags.isActive();
      int state = Mouse.isButtonDown(0) ? 1 : 0;
      if (!bypass) {
         if (state == 0) {
            return;
         }
         if ($assertionsDisabled$) {
            throw null;
         }
         double elapsed = System.currentTimeMillis() - this.pressTime;
         double limit = this.pressInterval * 1000.0;
         state = elapsed > limit ? 1 : elapsed == limit ? 0 : -1;
         if ($assertionsDisabled$) {
            throw null;
         }
      }

      if (!bypass) {
         if (state > 0) {
            if ($assertionsDisabled$) {
               throw null;
            }
            this.pressTime = System.currentTimeMillis();
            if ($assertionsDisabled$) {
               throw null;
            }
            if (this.releaseTime < this.pressTime) {
               if ($assertionsDisabled$) {
                  throw null;
               }
               this.releaseTime = this.pressTime;
               if ($assertionsDisabled$) {
                  throw null;
               }
            }
            int keyCode = flashy.Client.attackKey.getKeyCode();
            KeyBinding.setKeyState(keyCode, true);
            KeyBinding.pressKey(keyCode);
            this.recomputeIntervals();
            return;
         }
         double elapsed = System.currentTimeMillis() - this.releaseTime;
         double limit = this.releaseInterval * 1000.0;
         state = elapsed > limit ? 1 : elapsed == limit ? 0 : -1;
         if ($assertionsDisabled$) {
            throw null;
         }
      }

      if (!bypass) {
         if (state <= 0) {
            return;
         }
         if ($assertionsDisabled$) {
            throw null;
         }
         state = flashy.Client.attackKey.getKeyCode();
         if ($assertionsDisabled$) {
            throw null;
         }
      }

      KeyBinding.setKeyState(state, false);
      this.recomputeIntervals();
   }

   @MemberMarker
   public void onTick(Vec33 event) {
      this.setLabel(Math.round((Double)this.first.getValue()) + stringSite0(-1284540909 ^ -1284548107, 0x744b44cbf9c83ba6L ^ 0x3202bd2edca8b00aL ^ ClickRhythm.key ^ (0x4185a044210fbf2aL ^ 0x418599ed1d28b83fL)) + Math.round((Double)this.second.getValue()));
   }

   private void recomputeIntervals() {
      this.lower = (Double)this.first.getValue();
      this.upper = (Double)this.second.getValue();
      if (this.lower >= this.upper) {
         this.upper = this.lower + 1.0;
         if ($assertionsDisabled$) {
            throw null;
         }
      }

      this.pressInterval = 1.0 / ThreadLocalRandom.current().nextDouble(this.lower - 0.2, this.upper);
      this.releaseInterval = this.pressInterval / ThreadLocalRandom.current().nextDouble(this.lower, this.upper);
   }

   @Override
   public void refreshTextWidth() {
      super.refreshTextWidth();
      this.recomputeIntervals();
   }

   // Decrypts the table entry selected by the id and seed, caching the result and one cipher set per thread.
   private static String decrypt(int id, long seed) {
      try {
         int index = id ^ (int)(seed & 0x7FFFL) ^ 29955;
         if (decoded[index] == null) {
            Object[] entry;
            created: {
               try {
                  Long threadId = Thread.currentThread().getId();
                  entry = (Object[])ciphers.get(threadId);
                  if (entry != null) {
                     break created;
                  }
                  entry = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                  ciphers.put(threadId, entry);
               } catch (Exception e) {
                  throw new RuntimeException("flashy/GM", e);
               }
               if ($assertionsDisabled$) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(seed >>> 56));
            int position = 1;

            while(position < 8) {
               keyBytes[position] = (byte)((int)(seed << position * 8 >>> 56));
               ++position;
               if ($assertionsDisabled$) {
                  throw null;
               }
            }

            ((Cipher)entry[0]).init(2, ((SecretKeyFactory)entry[1]).generateSecret(new DESKeySpec(keyBytes)), (IvParameterSpec)entry[2]);
            decoded[index] = decodeBytes(((Cipher)entry[0]).doFinal(encrypted[index].getBytes("ISO-8859-1")));
         }

         return decoded[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Builds the encrypted string table from the key-derived DES cipher.
   static {
      try {
         ciphers = new HashMap(13);
         long derived = key ^ 0x203F50F32F2EL;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 1980002124 ^ 1980002126;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(derived >>> 56));
         int position = 1;

         while(position < 8) {
            keyBytes[position] = (byte)((int)(derived << position * 8 >>> 56));
            ++position;
            if ($assertionsDisabled$) {
               throw null;
            }
         }

         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] strings = new String[7];
         int count = 0;
         String data = "";
         int length = "".length();
         int chunk = 16;
         int offset = -1;

         table:
         while(true) {
            ++offset;
            String piece = data.substring(offset, offset + chunk);
            int phase = -1;
            if ($assertionsDisabled$) {
               throw null;
            }

            do {
               String plain = decodeBytes(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
               switch(phase) {
               case 0:
                  strings[count++] = plain;
                  if ((offset += chunk) < length) {
                     chunk = data.charAt(offset);
                     if ($assertionsDisabled$) {
                        throw null;
                     }
                     break;
                  }

                  if ($assertionsDisabled$) {
                     throw null;
                  }
                  break table;
               default:
                  strings[count++] = plain;
                  if ((offset += chunk) < length) {
                     chunk = data.charAt(offset);
                     if ($assertionsDisabled$) {
                        throw null;
                     }
                     continue table;
                  }

                  data = "";
                  length = "".length();
                  chunk = 32;
                  offset = -1;
                  break;
               }

               ++offset;
               piece = data.substring(offset, offset + chunk);
               phase = 0;
            } while(!$assertionsDisabled$);

            throw null;
         }

         encrypted = strings;
         decoded = new String[7];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String decodeBytes(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      int position = 0;

      int value;
      while(position < length) {
         if ((value = 255 & bytes[position]) < 192) {
            chars[count++] = (char)value;
            if ($assertionsDisabled$) {
               throw null;
            }
         } else if (value < 224) {
            chars[count++] = (char)((char)(value & 31) << 6 | (char)(bytes[++position] & 63));
            if ($assertionsDisabled$) {
               throw null;
            }
         } else if (position < length - 2) {
            chars[count++] = (char)((char)(value & 15) << 12 | (char)(bytes[++position] & 63) << 6 | (char)(bytes[++position] & 63));
         }

         ++position;
         if ($assertionsDisabled$) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static Object bootstrapConstant10(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decrypt((Integer)arguments[0], (Long)arguments[1]);
      MethodHandle constant = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[]{Integer.TYPE, Long.TYPE};
      site.setTarget(MethodHandles.dropArguments(constant, 0, dropped));
      return value;
   }

   private static String stringSite6(int id, long seed) {
      Linkage linked = (Linkage)Linkage.cells.get(8);
      if (linked == null) {
         Linkage kept;
         try {
            kept = Linkage.keep(8, Linkage.site(siteHandle(), MethodHandles.lookup(), "", siteType()), (LinkageError)null);
         } catch (LinkageError error) {
            kept = Linkage.keep(8, (Object)null, error);
         }

         linked = kept;
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite5(int id, long seed) {
      Linkage linked = (Linkage)Linkage.cells.get(7);
      if (linked == null) {
         Linkage kept;
         try {
            kept = Linkage.keep(7, Linkage.site(siteHandle(), MethodHandles.lookup(), "", siteType()), (LinkageError)null);
         } catch (LinkageError error) {
            kept = Linkage.keep(7, (Object)null, error);
         }

         linked = kept;
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite4(int id, long seed) {
      Linkage linked = (Linkage)Linkage.cells.get(6);
      if (linked == null) {
         Linkage kept;
         try {
            kept = Linkage.keep(6, Linkage.site(siteHandle(), MethodHandles.lookup(), "", siteType()), (LinkageError)null);
         } catch (LinkageError error) {
            kept = Linkage.keep(6, (Object)null, error);
         }

         linked = kept;
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite3(int id, long seed) {
      Linkage linked = (Linkage)Linkage.cells.get(5);
      if (linked == null) {
         Linkage kept;
         try {
            kept = Linkage.keep(5, Linkage.site(siteHandle(), MethodHandles.lookup(), "", siteType()), (LinkageError)null);
         } catch (LinkageError error) {
            kept = Linkage.keep(5, (Object)null, error);
         }

         linked = kept;
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite2(int id, long seed) {
      Linkage linked = (Linkage)Linkage.cells.get(4);
      if (linked == null) {
         Linkage kept;
         try {
            kept = Linkage.keep(4, Linkage.site(siteHandle(), MethodHandles.lookup(), "", siteType()), (LinkageError)null);
         } catch (LinkageError error) {
            kept = Linkage.keep(4, (Object)null, error);
         }

         linked = kept;
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite1(int id, long seed) {
      Linkage linked = (Linkage)Linkage.cells.get(3);
      if (linked == null) {
         Linkage kept;
         try {
            kept = Linkage.keep(3, Linkage.site(siteHandle(), MethodHandles.lookup(), "", siteType()), (LinkageError)null);
         } catch (LinkageError error) {
            kept = Linkage.keep(3, (Object)null, error);
         }

         linked = kept;
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType siteType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   private static MethodType siteBootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodHandle siteHandle() {
      Linkage linked = (Linkage)Linkage.cells.get(2);
      if (linked == null) {
         Linkage kept;
         try {
            kept = Linkage.keep(2, MethodHandles.lookup().findStatic(ClickRhythm.class, "", siteBootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            kept = Linkage.keep(2, (Object)null, Linkage.failure(error));
         } catch (LinkageError error) {
            kept = Linkage.keep(2, (Object)null, error);
         }

         linked = kept;
      }

      return (MethodHandle)linked.get();
   }

   private static String stringSite0(int id, long seed) {
      Linkage linked = (Linkage)Linkage.cells.get(1);
      if (linked == null) {
         Linkage kept;
         try {
            kept = Linkage.keep(1, Linkage.site(siteHandle(), MethodHandles.lookup(), "", siteType()), (LinkageError)null);
         } catch (LinkageError error) {
            kept = Linkage.keep(1, (Object)null, error);
         }

         linked = kept;
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[]{lookup, site, name};
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception e) {
         throw new RuntimeException("flashy/GM" + " : " + name + " : " + type.toString(), e);
      }

      if ($assertionsDisabled$) {
         throw null;
      }
      return site;
   }

   private static MethodHandle bootstrapHandle() {
      Linkage linked = (Linkage)Linkage.cells.get(0);
      if (linked == null) {
         Linkage kept;
         try {
            kept = Linkage.keep(0, MethodHandles.lookup().findStatic(ClickRhythm.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            kept = Linkage.keep(0, (Object)null, Linkage.failure(error));
         } catch (LinkageError error) {
            kept = Linkage.keep(0, (Object)null, error);
         }

         linked = kept;
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static final class Linkage {
      final Object value;
      final LinkageError error;
      static final AtomicReferenceArray cells = new AtomicReferenceArray(9);

      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, (Object)null, new Linkage(value, error));
         return (Linkage)cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            BootstrapMethodError wrapped = new BootstrapMethodError(thrown);
            throw wrapped;
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            ((LinkageError)error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return (LinkageError)error;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (made instanceof CallSite) {
               if (((CallSite)made).getTarget().type().equals(arguments[2])) {
                  return made;
               } else {
                  throw new WrongMethodTypeException();
               }
            } else {
               throw new ClassCastException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            BootstrapMethodError wrapped = new BootstrapMethodError(thrown);
            throw wrapped;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }
   }
}
