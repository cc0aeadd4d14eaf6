package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EntryPanel implements HotbarEntry, EntryCategory {
  private final List entries;

  public EntryPanel() {
    this.entries = Lists.newArrayList();
    for (Object group : GameClient2.getInstance().world.getScoreboard().getGroups()) {
      this.entries.add(new EntryItem(this, (Group) group));
    }
  }

  @Override
  public List getEntries() {
    return entries;
  }

  @Override
  public Expression getLabel() {
    return new KeyCursor(resolveStringOne(24998, 0x06b0b3f118099043L ^ key));
  }

  @Override
  public boolean isActive() {
    for (Object entry : entries) {
      if (((HotbarEntry) entry).isActive()) {
        return true;
      }
    }

    return false;
  }

  @Override
  public Expression getTitle() {
    return new KeyCursor(resolveStringTwo(16770, 0x7a3a83f92cb73066L ^ key));
  }

  @Override
  public void onPress(HotbarState ctx) {
    ctx.open(this);
  }

  @Override
  public void renderX(float brightness, int alpha) {
    GameClient2.getInstance().getTextureManager().register(HotbarHud.barTexture);
    ShapeRenderer2.drawTexturedQuad(0, 0, 16.0F, 0.0F, 16, 16, 256.0F, 256.0F);
  }
  private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) { String value = decodeString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue()); site.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, value), 0, new Class[]{Integer.TYPE, Long.TYPE})); return value; }
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) { MutableCallSite site = new MutableCallSite(type); try { MethodHandle handle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount()); handle = MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name}), type); site.setTarget(handle); } catch (Exception e) { throw new RuntimeException("flashy/fH" + " : " + name + " : " + type.toString(), e); } return site; }
  private static MethodHandle bootstrapStringHandle() { CallLinkage linked = (CallLinkage)CallLinkage.cells.get(2); if (linked == null) { try { MethodHandle handle = MethodHandles.lookup().findStatic(EntryPanel.class, "", bootstrapStringType()); linked = CallLinkage.keep(2, handle, (LinkageError)null); } catch (ReflectiveOperationException | LinkageError error) { linked = CallLinkage.keep(2, (MethodHandle)null, error instanceof ReflectiveOperationException ? CallLinkage.failure((ReflectiveOperationException)error) : (LinkageError)error); } } return (MethodHandle)linked.get(); }
  private static String resolveStringOne(int index, long seed) { CallLinkage linked = (CallLinkage)CallLinkage.cells.get(0); if (linked == null) { try { CallSite site = (CallSite)CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()); linked = CallLinkage.keep(0, site, (LinkageError)null); } catch (LinkageError error) { linked = CallLinkage.keep(0, (CallSite)null, error); } } try { return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed); } catch (Throwable thrown) { throw CallLinkage.pass(thrown); } }
  private static MethodType decryptType() { Class[] ptypes = new Class[]{Integer.TYPE, Long.TYPE}; return MethodType.methodType(String.class, ptypes); }
  private static MethodType bootstrapType() { Class[] ptypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class}; return MethodType.methodType(CallSite.class, ptypes); }
  private static MethodType bootstrapStringType() { Class[] ptypes = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class}; return MethodType.methodType(Object.class, ptypes); }
  // Decodes bytes in a UTF-8 like scheme of one, two or three bytes per char.
  private static String bytesToString(byte[] bytes) { char[] chars = new char[bytes.length];int count = 0; for (int i = 0; i < chars.length; ++i) { int value = 255 & bytes[i]; if (value < 192) { chars[count++] = (char)value; } else if (value < 224) { chars[count++] = (char)(((char)(31 & value) << 6) | (char)(63 & bytes[++i])); } else if (i < chars.length - 2) { chars[count++] = (char)(((char)(15 & value) << 12) | ((char)(63 & bytes[++i]) << 6) | (char)(63 & bytes[++i])); } } return new String(chars, 0, count); }
  private static MethodHandle bootstrapHandle() { CallLinkage linked = (CallLinkage)CallLinkage.cells.get(1); if (linked == null) { try { MethodHandle handle = MethodHandles.lookup().findStatic(EntryPanel.class, "", bootstrapType()); linked = CallLinkage.keep(1, handle, (LinkageError)null); } catch (ReflectiveOperationException | LinkageError error) { linked = CallLinkage.keep(1, (MethodHandle)null, error instanceof ReflectiveOperationException ? CallLinkage.failure((ReflectiveOperationException)error) : (LinkageError)error); } } return (MethodHandle)linked.get(); }
  private static String resolveStringTwo(int index, long seed) { CallLinkage linked = (CallLinkage)CallLinkage.cells.get(3); if (linked == null) { try { CallSite site = (CallSite)CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()); linked = CallLinkage.keep(3, site, (LinkageError)null); } catch (LinkageError error) { linked = CallLinkage.keep(3, (CallSite)null, error); } } try { return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed); } catch (Throwable thrown) { throw CallLinkage.pass(thrown); } }
  private static final long key = CachedNode.combine(0xb07690067d9bca83L, 0x5e44309b5513ed2dL, MethodHandles.lookup().lookupClass()).findNext(0x8610a89d1164L);
  private static final String[] decodedStrings; private static final String[] encodedStrings; private static final Map cache;
  // Decrypts the string table once; each entry is decrypted again on its first lookup.
  static  {    cache = new HashMap(13);
    try {
      long seed = key ^ 0x51f37017f994L;
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (seed >>> 56);
      for (int i = 1; i < 8; ++i) {
        keyBytes[i] = (byte) (seed << i * 8 >>> 56);
      }

      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      String[] strings = new String[2];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      int chunkLength = 40;
      int offset = -1;
      while (true) {
        ++offset;
        String chunk = data.substring(offset, offset + chunkLength);
        strings[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
        if ((offset += chunkLength) >= dataLength) {
          break;
        }
        // The char after each chunk holds the length of the next one.
        chunkLength = data.charAt(offset);
      }

      encodedStrings = strings;
      decodedStrings = new String[2];
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  private static String decodeString(int index, long seed) {
    try {
      int slot = index ^ (int) (seed & 0x7fff) ^ 0x4023;
      if (decodedStrings[slot] == null) {
        // Cipher objects are kept per thread.
        Object[] ciphers;
        try {
          Long threadId = Thread.currentThread().getId();
          ciphers = (Object[]) cache.get(threadId);
          if (ciphers == null) {
            ciphers = new Object[3];
            ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            ciphers[1] = SecretKeyFactory.getInstance("DES");
            ciphers[2] = new IvParameterSpec(new byte[8]);
            cache.put(threadId, ciphers);
          }
        } catch (Exception e) {
          throw new RuntimeException("flashy/fH", e);
        }
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (seed >>> 56);
        for (int i = 1; i < 8; ++i) {
          keyBytes[i] = (byte) (seed << i * 8 >>> 56);
        }
        DESKeySpec spec = new DESKeySpec(keyBytes);
        SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
        ((Cipher) ciphers[0]).init(2, secretKey, (IvParameterSpec) ciphers[2]);
        byte[] bytes = encodedStrings[slot].getBytes("ISO-8859-1");
        decodedStrings[slot] = bytesToString(((Cipher) ciphers[0]).doFinal(bytes));
      }
      return decodedStrings[slot];
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
    throw (T) exception;
  }
  private static FlashyException wrapThrowable(FlashyException t) {
    return t;
  }

  private static final class CallLinkage { final Object value; final LinkageError error; static final AtomicReferenceArray cells;

 static Object constant(MethodHandle bootstrap, Object... args) { try { if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) { throw new BootstrapMethodError(); } Class type = (Class)args[2]; MethodHandle identity = MethodHandles.identity(type); Object value = bootstrap.invokeWithArguments(args); return identity.invoke(value); } catch (Error error) { throw error; } catch (Throwable thrown) { throw new BootstrapMethodError(thrown); } } CallLinkage(Object value, LinkageError error) { this.value = value; this.error = error; } static Object site(MethodHandle bootstrap, Object... args) { try { Object site = bootstrap.invokeWithArguments(args); if (!(site instanceof CallSite)) { throw new ClassCastException(); } else if (!((CallSite)site).getTarget().type().equals(args[2])) { throw new WrongMethodTypeException(); } else { return site; } } catch (Error error) { throw error; } catch (Throwable thrown) { throw new BootstrapMethodError(thrown); } } static CallLinkage keep(int cell, Object value, LinkageError error) { cells.compareAndSet(cell, (Object)null, new CallLinkage(value, error)); return (CallLinkage)cells.get(cell); } static LinkageError failure(ReflectiveOperationException cause) { if (cause.getCause() instanceof LinkageError) { return (LinkageError)cause.getCause(); } else { LinkageError failure = new IncompatibleClassChangeError(cause.getMessage()); if (cause instanceof IllegalAccessException) { failure = new IllegalAccessError(cause.getMessage()); } if (cause instanceof NoSuchMethodException) { failure = new NoSuchMethodError(cause.getMessage()); } if (cause instanceof NoSuchFieldException) { failure = new NoSuchFieldError(cause.getMessage()); } failure.initCause(cause.getCause() == null ? cause : cause.getCause()); return failure; } } Object get() { if (this.error != null) { throw this.error; } else { return this.value; } } static RuntimeException pass(Throwable thrown) { CallLinkage.sneak(thrown); return null; } static { cells = new AtomicReferenceArray(4); } private static <T extends Throwable> void sneak(Throwable thrown) throws T { throw (T)thrown; } }

  public static boolean assertionsOff; }
