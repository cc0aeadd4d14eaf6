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

public class DesStringDecoder extends LabeledElement {
   private static final String[] encryptedStrings;
   private static final String[] decryptedCache;
   private static final Map threadCiphers;
   private static final long keySeed = KeyDeriver.combine(
               0x6198368ca268ef33L ^ 0xa6770e086c4433c3L,
               0x8916968a1ea3fd84L ^ 0x51eca735214cdedfL,
               MethodHandles.lookup().lookupClass()
            )
            .findNext(0x40d55004aeb5b8b2L ^ 0x40d595f8a7e2b192L);
   public static boolean assertionsDisabled;
   int counter;

   // Decrypts the string table with a DES key derived from keySeed.
   static {
      try {
         threadCiphers = new HashMap<>((int)((long)-437911888 ^ -437911875));
         long seed = keySeed ^ (0x4300981c8389e10bL ^ 0x4300e75800103593L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)1288974852 ^ 1288974854);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)((long)828319862 ^ 828319870)];
         keyBytes[(int)((long)-2073979062 ^ -2073979062)] = (byte)(int)(seed >>> (int)((long)1916492528 ^ 1916492488));
         int keyIndex = (int)((long)382048912 ^ 382048913);
         while (keyIndex < (int)((long)645561207 ^ 645561215)) {
            keyBytes[keyIndex] = (byte)(int)(seed << keyIndex * (int)((long)-685835847 ^ -685835855)
               >>> (int)((long)-1491556566 ^ -1491556590));
            keyIndex++;
            if (assertionsDisabled) {
               throw null;
            }
         }
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
            new IvParameterSpec(new byte[(int)((long)375197991 ^ 375197999)]));
         String[] decoded = new String[(int)((long)-1237821340 ^ -1237821343)];
         int count = (int)((long)1114313098 ^ 1114313098);
         String data = "";
         int length = ""
            .length();
         int chunkLength = (int)((long)-1074603539 ^ -1074603675);
         int position = (int)((long)-513432979 ^ 513432978);
         outer:
         while (true) {
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int round = (int)((long)538042291 ^ -538042292);
            if (assertionsDisabled) {
               throw null;
            }
            do {
               String plain = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (round) {
                  case 0:
                     decoded[count++] = plain;
                     if ((position += chunkLength) < length) {
                        chunkLength = data.charAt(position);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        break;
                     }
                     encryptedStrings = decoded;
                     decryptedCache = new String[(int)((long)2043414977 ^ 2043414980)];
                     if (assertionsDisabled) {
                        throw null;
                     }
                     break outer;
                  default:
                     decoded[count++] = plain;
                     if ((position += chunkLength) < length) {
                        chunkLength = data.charAt(position);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        continue outer;
                     }
                     data = "";
                     length = ""
                        .length();
                     chunkLength = (int)((long)1340717741 ^ 1340717749);
                     position = (int)((long)-1206426441 ^ 1206426440);
                     break;
               }
               position++;
               chunk = data.substring(position, position + chunkLength);
               round = (int)((long)-1544339366 ^ -1544339366);
            } while (!assertionsDisabled);
            throw null;
         }
      } catch (Throwable undeclared) {
         throw rethrowUnchecked(undeclared);
      }
   }

   public DesStringDecoder() {
      super(
         stringSite0(
            (int)((long)490244986 ^ 490256974),
            0x2c0b6f64fd2e1bd9L ^ 0x34c4a863a11b078cL ^ keySeed ^ (0x1de0e2c193597c45L ^ 0x1de08e8addef53c3L)
         ),
         stringSite1(
            (int)((long)1926330925 ^ 1926326998),
            0x25d3d942b9a80f10L ^ 0x475cf4e243c4b289L ^ keySeed ^ (0x1de0e2c193597c45L ^ 0x1de08e8addef53c3L)
         ),
         Category.MISC
      );
   }

   private static Object bootstrapConstant(
      MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments
   ) {
      String value = decryptString(
         ((Integer)arguments[(int)((long)1755648751 ^ 1755648751)]).intValue(),
         ((Long)arguments[(int)((long)-1246894557 ^ -1246894558)]).longValue()
      );
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] types = new Class[(int)((long)550570365 ^ 550570367)];
      types[(int)((long)1128104511 ^ 1128104511)] = int.class;
      types[(int)((long)-1632987196 ^ -1632987195)] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, (int)((long)1740629862 ^ 1740629862), types));
      return value;
   }

   @MemberMarker
   public void onSinkEvent(SignalEvent event) {
      event.setCancelled((int)((long)-1789332028 ^ -1789332027) != 0);
   }

   private static CallSite bootstrapCallSite(
      MethodHandles.Lookup lookup, String name, MethodType type
   ) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = callSiteBootstrap()
            .asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[(int)((long)319522015 ^ 319522012)];
         leading[(int)((long)1144093730 ^ 1144093730)] = lookup;
         leading[(int)((long)-542525210 ^ -542525209)] = site;
         leading[(int)((long)448506782 ^ 448506780)] = name;
         site.setTarget(MethodHandles.explicitCastArguments(
            MethodHandles.insertArguments(handle, (int)((long)1393454999 ^ 1393454999), leading), type));
      } catch (Exception e) {
         throw new RuntimeException(
            new StringBuilder().append("flashy/Ia").append(" : ").append(name).append(" : ").append(type.toString()).toString(),
            e
         );
      }

      if (assertionsDisabled) {
         throw null;
      }

      return site;
   }

   @Override
   public void refreshDisplayWidth() {
   }

   @MemberMarker
   public void onTick(Orientation event) {
      this.counter += (int)((long)1815769392 ^ 1815769393);
   }

   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static FlashyException wrapException(FlashyException exception) {
      return exception;
   }

   @MemberMarker
   public void onShutdown(Wrapper event) {
   }

   @MemberMarker
   public void onMessage(Holder holder) {
      try {
         long key = keySeed ^ (0xb143b4be0f462a7dL ^ 0xb143f04da2797f88L);
         boolean enabled = Flags.isEnabled();
         if (!(holder.getTarget() instanceof HandlePacket)) {
            return;
         }

         ItemData entry = game.getCurrentEntry();
         if (!enabled) {
            if (assertionsDisabled) {
               throw null;
            }

            if (entry == null) {
               return;
            }

            if (assertionsDisabled) {
               throw null;
            }

            entry = game.getCurrentEntry();
            if (assertionsDisabled) {
               throw null;
            }
         }

         if (entry.name.toLowerCase()
               .contains(stringSite2((int)((long)1128371083 ^ 1128372397), 0xa882f11328c49585L ^ 0x92cb10c894b7c9b0L ^ key))) {
            HandlePacket packet = (HandlePacket)holder.getTarget();
            boolean contains;
            check: {
               System.out.println(packet.getPayload().getText());
               String text = packet.getPayload().getText();
               contains = text.contains(game.localPlayer.getName());
               if (enabled) {
                  break check;
               }

               if (contains) {
                  if (assertionsDisabled) {
                     throw null;
                  }

                  holder.setCancelled((int)((long)-1886277610 ^ -1886277609) != 0);
                  if (assertionsDisabled) {
                     throw null;
                  }
               }

               contains = packet.getPayload()
                  .getText()
                  .contains(stringSite3((int)((long)1882049596 ^ 1882053567), 0x38863b94b1cb678bL ^ 0x4b1fbf6ce681271dL ^ key));
            }

            String message;
            reply: {
               recheck: {
                  if (enabled) {
                     break recheck;
                  }

                  if (!contains) {
                     return;
                  }

                  if (assertionsDisabled) {
                     throw null;
                  }

                  message = packet.getPayload().getText();
                  if (enabled) {
                     break reply;
                  }

                  if (assertionsDisabled) {
                     throw null;
                  }

                  contains = message.contains(game.localPlayer.getName());
                  if (assertionsDisabled) {
                     throw null;
                  }
               }

               if (!contains) {
                  return;
               }

               message = stringSite4((int)((long)1732462998 ^ 1732448335), 0x319ba4a953bce783L ^ 0x772e90ec3ba0694aL ^ key);
            }

            Chat2.send(message);
         }
      } catch (FlashyException exception) {
         throw wrapException(exception);
      }
   }

   @Override
   public void refreshTextWidth() {
   }

   // Decrypts one table entry on first use and caches it.
   private static String decryptString(int encryptedIndex, long keyHash) {
      try {
         int index = encryptedIndex
               ^ (int)(keyHash & (0xce8be848b28eee86L ^ 0xce8be848b28e9179L))
               ^ (int)((long)-1608959315 ^ -1608951123);
         if (decryptedCache[index] == null) {
            Object[] ciphers;
            cached: {
               try {
                  Long threadId = Thread.currentThread().getId();
                  ciphers = (Object[])threadCiphers.get(threadId);
                  if (ciphers != null) {
                     break cached;
                  }

                  ciphers = new Object[(int)((long)-1378897401 ^ -1378897404)];
                  ciphers[(int)((long)126279907 ^ 126279907)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[(int)((long)1482397459 ^ 1482397458)] = SecretKeyFactory.getInstance("DES");
                  ciphers[(int)((long)1601527678 ^ 1601527676)] = new IvParameterSpec(
                     new byte[(int)((long)-1472216936 ^ -1472216944)]
                  );
                  threadCiphers.put(threadId, ciphers);
               } catch (Exception e) {
                  throw new RuntimeException("flashy/Ia", e);
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[(int)((long)-1639938800 ^ -1639938792)];
            keyBytes[(int)((long)958524194 ^ 958524194)] = (byte)(int)(keyHash >>> (int)((long)2014619787 ^ 2014619827));

            int keyIndex = (int)((long)-1317845168 ^ -1317845167);
            while (keyIndex < (int)((long)-852623600 ^ -852623592)) {
               keyBytes[keyIndex] = (byte)(int)(keyHash << keyIndex * (int)((long)427833857 ^ 427833865)
                  >>> (int)((long)499375689 ^ 499375729));
               keyIndex++;
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)ciphers[(int)((long)-655926783 ^ -655926784)])
               .generateSecret(spec);
            ((Cipher)ciphers[(int)((long)847604984 ^ 847604984)])
               .init(
                  (int)((long)814677620 ^ 814677622),
                  secretKey,
                  (IvParameterSpec)ciphers[(int)((long)-1557809819 ^ -1557809817)]
               );
            byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptedCache[index] = decodeModifiedUtf8(
               ((Cipher)ciphers[(int)((long)-1244910759 ^ -1244910759)]).doFinal(encrypted)
            );
         }

         return decryptedCache[index];
      } catch (Throwable undeclared) {
         throw rethrowUnchecked(undeclared);
      }
   }

   private static String decodeModifiedUtf8(byte[] bytes) {
      int count = (int)((long)-1678261413 ^ -1678261413);
      int length = bytes.length;
      char[] chars = new char[length];
      int position = (int)((long)1580665075 ^ 1580665075);

      while (position < length) {
         int lead;
         if ((lead = (int)((long)-1990996027 ^ -1990996166) & bytes[position])
            < (int)((long)-655692011 ^ -655691819)) {
            chars[count++] = (char)lead;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (lead < (int)((long)-1512419702 ^ -1512419734)) {
            char twoByte = (char)((char)(lead & (int)((long)1801938157 ^ 1801938162))
               << (int)((long)-260828656 ^ -260828650));
            twoByte |= (char)(bytes[++position] & (int)((long)-557048134 ^ -557048187));
            chars[count++] = twoByte;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (position < length - (int)((long)1026038136 ^ 1026038138)) {
            char threeByte = (char)((char)(lead & (int)((long)-1031252930 ^ -1031252943))
               << (int)((long)-262175311 ^ -262175299));
            threeByte |= (char)(bytes[++position] & (int)((long)731982375 ^ 731982360))
               << (int)((long)-1150416356 ^ -1150416358);
            threeByte |= (char)(bytes[++position] & (int)((long)-381103392 ^ -381103393));
            chars[count++] = threeByte;
         }

         position++;
         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, (int)((long)-873688313 ^ -873688313), count);
   }

   private static String stringSite0(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(0, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringMethodType()), null);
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

   private static MethodHandle stringBootstrap() {
      CallLinkage linked = CallLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               1,
               MethodHandles.lookup()
                  .findStatic(
                     DesStringDecoder.class, "", bootstrapMethodType()
                  ),
               null
            );
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapMethodType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType stringMethodType() {
      Class<?>[] parameters = new Class<?>[]{int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String stringSite1(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(2, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringMethodType()), null);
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

   private static MethodHandle callSiteBootstrap() {
      CallLinkage linked = CallLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               3,
               MethodHandles.lookup()
                  .findStatic(
                     DesStringDecoder.class, "", callSiteMethodType()
                  ),
               null
            );
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(3, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(3, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType callSiteMethodType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static String stringSite2(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(4, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringMethodType()), null);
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

   private static String stringSite3(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(5, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringMethodType()), null);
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

   private static String stringSite4(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(6, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringMethodType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   // Holds each linked call site or handle, or the error that linking raised, per slot.
   private static final class CallLinkage {
      static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(7);
      final Object value;
      final LinkageError error;

      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(
         MethodHandle bootstrap, Object... arguments
      ) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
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
         throw (T)thrown;
      }
   }
}
