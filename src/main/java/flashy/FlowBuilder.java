/*
 * Configures and builds a processing pipeline. Fluent setters record the buffering, reversal and
 * finish flags, the mode and the sink. build() then picks a selector, creates either a
 * HandlerRegistry or a TypeGrouper stage and, if no sink was given, a matching sink that wraps
 * that stage. writeToStage and writeToPrimary use the stage, so build() must run first. Error
 * messages are kept encrypted in static tables and decrypted on first use through call sites
 * cached in JUMP_DISPATCHER, which then return the string as a constant.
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

@SuppressWarnings("unchecked")
public final class FlowBuilder {
  /**
   * Target of writeToSink; it is null until setSink or build supplies one, so writeToSink fails
   * with a NullPointerException before then.
   */
  private Sink sink;
  /**
   * If still null when build runs, it is chosen from the reversed and finished flags; a mode given
   * through setMode skips that choice.
   */
  private EntitySelector mode;
  private boolean buffered, reversed, finished;
  /**
   * Created by build; writeToStage and writeToPrimary dereference it, so they need build to have
   * run.
   */
  private SubscriptionRegistry stage;

  public FlowBuilder enableBuffering() {
    buffered = true;
    return this;
  }

  public FlowBuilder writeToSink(Object object) {
    sink.write(object);
    return this;
  }

  public FlowBuilder writeToStage(Object object) {
    // Mixes the class-wide keySeed with a per-call constant, so decodeFirst receives the key that
    // selects and decrypts this message.
    long key = keySeed ^ (0x7707041a040c93b6L ^ 0x77071cd8ddbbb31cL);
    // The null check runs only while validation is enabled; otherwise an unbuilt builder fails at
    // the dereference below with a NullPointerException.
    if (Flags.validationEnabled()) {
      if (stage == null) {
        throw new FlashyException(decodeFirst((int)-1986324329 ^ -1986329603,
          0xe0462da4de0549baL ^ 0x9a1183d65609baf1L ^ key));
      }
    }

    // Passes the object to the stage's unregister.
    stage.unregister(object);
    return this;
  }

  public FlowBuilder enableReversal() {
    reversed = true;
    return this;
  }

  /**
   * The stage is rebuilt on every call, but a sink is only created while none exists. A second
   * build after changing buffering therefore keeps the first sink, which wraps the earlier stage.
   */
  public FlowBuilder build() {
    if (mode == null) {
      // With neither flag set, reversal is the default.
      if (!reversed && !finished) reversed = true;
      // Choice table: both flags give fallbackSelector, only reversed gives defaultSelector, and
      // only finished gives alternateSelector.
      if (reversed && finished) {
        mode = EntitySelector.fallbackSelector();
      } else if (reversed) {
        mode = EntitySelector.defaultSelector();
      } else {
        mode = EntitySelector.alternateSelector();
      }
    }
    // The casts on the next line depend on this pairing: buffering means HandlerRegistry with
    // BufferedSink, otherwise TypeGrouper with DirectSink.
    stage = buffered ? new HandlerRegistry(mode) : new TypeGrouper(mode);
    if (sink == null) sink = buffered ? new BufferedSink((HandlerRegistry) stage) : new DirectSink((TypeGrouper) stage);
    return this;
  }

  public FlowBuilder setSink(Sink sink) {
    this.sink = sink;
    return this;
  }

  public FlowBuilder enableFinish() {
    finished = true;
    return this;
  }

  public FlowBuilder writeToPrimary(Object value) {
    long key = keySeed ^ (0xf80cdd8aac5431a5L ^ 0xf80c8c854054145eL);
    // Unlike the check in writeToStage, this check does not depend on the validation flag.
    if (stage == null) {
      throw new FlashyException(decodeSecond((int)-2069986460 ^ -2069982008,
        0x3d151f8933c2dc8bL ^ 0x7139a136e126a656L ^ key));
    }

    stage.dispatch(value);
    return this;
  }

  public FlowBuilder disableBuffering() {
    buffered = false;
    return this;
  }

  public FlowBuilder setMode(EntitySelector mode) {
    this.mode = mode;
    return this;
  }

  /**
   * Per-index cache of fully decrypted strings; decodeString fills it lazily and the static block
   * sizes it.
   */
  private static final String []
    decodedStrings;
  /**
   * Class-wide seed from KeyProvider. Each caller XORs it with its own constant to form the key it
   * passes in, and the static block derives its DES key from it.
   */
  private static final long
    keySeed = KeyProvider.forClass(0x77a7108d19a036c6L ^ 0xa75ce72cbb836aefL,
      0xfc55391bb34a6a1dL ^ 0xc6f96a854552ab6aL, MethodHandles.lookup().lookupClass())
      .derive(0x8077a13a5359c393L ^ 0x80771eb0b0a12c72L);
  /**
   * Strings from the static block's first decryption pass; decodeString decrypts each entry again
   * with the key passed by its caller.
   */
  private static final String []
    encryptedStrings;
  private static boolean
    assertionsOff;
  /**
   * Keyed by thread ID, each entry holds that thread's Cipher, SecretKeyFactory and zero IV, so
   * the cipher objects are not shared between threads.
   */
  private static final Map
    threadCache = new HashMap(
      (int)-1181994343 ^ -1181994348);

  /**
   * On the first call it builds a call site of type (int,long)String from the bootstrap handle and
   * stores it in slot 0. If linkage fails, it stores the LinkageError instead so every later call
   * rethrows it. Later calls invoke the site's current target, which after the first resolution is
   * a constant.
   */
  private static String decodeFirst(int value, long key) {
    Holder h = JUMP_DISPATCHER.get(0);
    if (h == null) {
      try {
        h = Holder.keep(0, site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError le) {
        h = Holder.keep(0, null, le);
      }
    }
    try {
      return (String) ((CallSite) h.get()).getTarget().invokeExact(value, key);
    } catch (Throwable t) {
      // Holder.pass rethrows any Throwable unchecked, so failures raised inside invokeExact
      // propagate without being wrapped.
      throw Holder.pass(t);
    }
  }

  // Decrypts the string at the index derived from value and key, caching the result.
  private static String decodeString(int value, long key) {
    try {
      // The index takes the low 15 bits of key, XORed with value and a fixed mask; the value and
      // key pair chosen by the caller decides the slot.
      int index = (
        (int)key & 32767
      ) ^ value ^ (int)-1002495424 ^ -1002477475;
      String decodedString = decodedStrings[index];
      // Only a cache miss decrypts; later hits on the same index return the stored string.
      if (decodedString == null) {
        Object []locals = (Object[])threadCache.get(
          Thread.currentThread().getId());
        // The first miss on a thread creates its cipher objects; failing to obtain them surfaces
        // as a RuntimeException.
        if (locals == null) {
          locals = new Object[
            (int)-583056133 ^ -583056136];
          try {
            locals[(int)-1371890049 ^ -1371890049] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            locals[(int)918486546 ^ 918486547] = SecretKeyFactory.getInstance("DES");
            locals[(int)183196241 ^ 183196243] = new IvParameterSpec(new byte[
              (int)425417660 ^ 425417652]);
            threadCache.put(Thread.currentThread().getId(), locals);
          } catch (Exception e) {
            throw new RuntimeException("flashy/o", e);
          }
        }
        // Each key byte is cut from key by shifting, so every distinct key yields its own DES key;
        // this is why the cipher is re-initialised on each miss.
        byte[] keyBytes = new byte[
          (int)614929968 ^ 614929976];
        long keyTemp0 = key;
        keyBytes[(int)-1794074179 ^ -1794074179] = (byte)(
          (int)(keyTemp0 >>> ((int)73645810 ^ 73645770)));
        for (int keyBytesIndex = (int)-1309544696 ^ -1309544695;
            keyBytesIndex < ((int)-603780958 ^ -603780950); keyBytesIndex++) {
          keyBytes[keyBytesIndex] = (byte)(
            (int)(keyTemp0 << (keyBytesIndex * ((int)-332553367 ^ -332553375)) >>> ((int)315692082 ^ 315692042)));
        }
        DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
        SecretKey secretKey = ((SecretKeyFactory)locals[
          (int)1999112775 ^ 1999112774]).generateSecret(desKeySpec);
        ((Cipher)locals[
          (int)1264011407 ^ 1264011407]).init((int)179084984 ^ 179084986, secretKey,
          (IvParameterSpec)locals[
          (int)-149435324 ^ -149435322]);
        // ISO-8859-1 maps each char to a single byte, so the stored string converts back to the
        // exact ciphertext bytes.
        byte temp0[] = encryptedStrings[index].getBytes("ISO-8859-1");
        decodedStrings[index] = bytesToString(((Cipher)locals[
          (int)-859352563 ^ -859352563]).doFinal(temp0));
      }
      return decodedStrings[index];
    } catch (Throwable t) {
      // Rethrows unchecked, so a cipher or encoding failure escapes as its original type.
      throw rethrow(t);
    }
  }

  // Replaces the call site's target with a constant holding the decrypted string.
  private static Object resolveConstant(MethodHandles.Lookup lookup, MutableCallSite callSite,
      String name, Object[] args) {
    // args carry the call's int and then its long, in the order set by stringSiteType.
    String value = decodeString(((Integer) args[(int)-1802348529 ^ -1802348529]).intValue(),
        ((Long) args[(int)401610911 ^ 401610910]).longValue());
    MethodHandle handle = MethodHandles.constant(String.class, value);
    Class[] dropped = new Class[(int)781590157 ^ 781590159];
    dropped[(int)-328827340 ^ -328827340] = int.class;
    dropped[(int)-170147244 ^ -170147243] = long.class;
    // Dropping the int and long at position 0 makes the constant handle fit (int,long)String, so
    // later calls through this site return the string without decrypting.
    callSite.setTarget(MethodHandles.dropArguments(handle, (int)-140407098 ^ -140407098, dropped));
    // The returned value answers the first call, which triggered the resolution.
    return value;
  }

  private static String decodeSecond(int value, long key) {
    Holder h = JUMP_DISPATCHER.get(2);
    if (h == null) {
      try {
        h = Holder.keep(2, site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError le) {
        h = Holder.keep(2, null, le);
      }
    }
    try {
      return (String) ((CallSite) h.get()).getTarget().invokeExact(value, key);
    } catch (Throwable t) {
      throw Holder.pass(t);
    }
  }

  /**
   * The site's first target collects the call's arguments into an Object[] and invokes the
   * constant bootstrap with lookup, the site and name prefixed. explicitCastArguments adapts that
   * Object result to the site's type.
   */
  private static CallSite bootstrap(MethodHandles.Lookup lookup,
      String name, MethodType type) {
    MutableCallSite callSite = new MutableCallSite(type);
    try {
      callSite.setTarget(MethodHandles.explicitCastArguments(
          MethodHandles.insertArguments(constantBootstrapHandle().asCollector
                  (Object[].class, type.parameterCount()), (int)85373326 ^ 85373326,
              lookup, callSite, name), type));
    } catch (Exception e) {
      // Bootstrap failures carry the name and method type in the message.
      throw new RuntimeException("flashy/o"
          + " : "
          + name
          + " : "
          + type.toString(), e);
    }
    if (assertionsOff) {
      throw null;
    }
    return callSite; }

  /**
   * Each lead byte is masked and compared with two thresholds. Below the first it becomes one
   * char, below the second it is joined with the next byte, and otherwise it is joined with the
   * next two. A three-byte sequence too close to the end adds no char.
   */
  private static String
    bytesToString(byte []bytes) {
    int charIndex = (int)-1174656571 ^ -1174656571;
    int bytesLength;
    char resultChars[] = new char[
      bytesLength = bytes.length];
    int byteValue;
    for (int byteIndex = (int)-2138670957 ^ -2138670957; byteIndex < bytesLength;) {
        if ((byteValue = ((int) -1443415322 ^ -1443415527) &
          bytes[byteIndex]) < (
            (int) -1729380152 ^ -1729380344)) {
          resultChars[charIndex++] = (char) byteValue;
        } else if (byteValue < (
            (int) -521140545 ^ -521140641)) {
          resultChars[charIndex++] = (char) (
              ((char) (
                  byteValue & (
                      (int) 946880015 ^ 946880016)
              ) << (
                  (int) -448461071 ^ -448461065)) | ((char) (
              bytes[
                  ++byteIndex] & (
                  (int) 677108362 ^ 677108405))));
        } else {
          if (byteIndex < bytesLength - (
              (int) 1072548677 ^ 1072548679)) {
            resultChars[charIndex++] = (char) (
                (char) ((char) (
                        byteValue & (
                            (int) 444195142 ^ 444195145)) << (
                        (int) 1038328531 ^ 1038328543)) |
                    (char) (bytes[
                        ++byteIndex] & (
                        (int) -1671257472 ^ -1671257409)) << (
                        (int) -681925587 ^ -681925589) |
                    (char) (bytes[
                        ++byteIndex] & (
                        (int) -1711784993 ^ -1711784992)));
          }
        }
        // Moves past the lead byte; continuation bytes were already consumed by the
        // pre-increments.
        byteIndex++;
      }
    // The array was sized to the byte count as an upper bound; only charIndex chars are filled,
    // because multi-byte sequences yield fewer chars than bytes.
    return new String(resultChars, (int)1695261850 ^ 1695261850, charIndex);
  }

  /**
   * Casting to a type parameter lets a checked Throwable escape without a throws clause. It never
   * returns normally; the return type only lets callers write throw rethrow(t).
   */
  private static <T extends Throwable> RuntimeException
    rethrow(Throwable t) throws T {
    throw (T)t;
  }

  /**
   * Four lazily set slots: 0 and 2 hold the call sites for decodeFirst and decodeSecond, 1 holds
   * the call-site bootstrap handle and 3 holds the constant bootstrap handle.
   */
  private static final AtomicReferenceArray<Holder> JUMP_DISPATCHER = new AtomicReferenceArray<>(4);

  /**
   * Invokes a bootstrap and accepts its result only if it is a CallSite whose target type equals
   * the requested type in args[2]. Any non-Error failure becomes a BootstrapMethodError, while an
   * Error is rethrown as it is.
   */
  private static Object site(MethodHandle bootstrap, Object... args) {
    try {
      Object result = bootstrap.invokeWithArguments(args);
      if (result instanceof CallSite) {
        if (((CallSite) result).getTarget().type().equals(args[2])) {
          return result;
        }
        throw new WrongMethodTypeException();
      }
      throw new ClassCastException();
    } catch (Throwable t) {
      if (t instanceof Error) {
        throw (Error) t;
      }
      throw new BootstrapMethodError(t);
    }
  }

  /**
   * Requires a bootstrap whose first parameter is a Lookup and which takes at least two
   * parameters. It invokes the bootstrap and passes the result through an identity handle of the
   * class in args[2], which casts it to that type.
   */
  private static Object constant(MethodHandle bootstrap,
      Object... args) {
    try {
      if (bootstrap.type().parameterCount() < 2 ||
          !bootstrap.type().parameterType(0).equals(MethodHandles.Lookup.class)) {
        throw new BootstrapMethodError();
      }
      return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
    } catch (Throwable t) {
      if (t instanceof Error) {
        throw (Error) t;
      }
      throw new BootstrapMethodError(t);
    }
  }

  /**
   * The lookup result is resolved once into slot 1. A reflective failure is converted by
   * Holder.failure and stored, so later calls throw that same error.
   */
  private static MethodHandle callSiteBootstrapHandle() {
    Holder h = JUMP_DISPATCHER.get(1);
    if (h == null) {
      try {
        h = Holder.keep(1, MethodHandles.lookup().findStatic(FlowBuilder.class,
          "", callSiteBootstrapType()
        ), null);
      } catch (ReflectiveOperationException roe) {
        h = Holder.keep(1, null, Holder.failure(roe));
      } catch (LinkageError le) {
        h = Holder.keep(1, null, le);
      }
    }
    return (MethodHandle) h.get();
  }

  /**
   * Matches the signature of bootstrap above.
   */
  private static MethodType callSiteBootstrapType() {
    return MethodType.methodType(
        CallSite.class, new Class<?>[] {MethodHandles.Lookup.class,
            String.class, MethodType.class});
  }

  private static MethodType stringSiteType() {
    return MethodType.methodType(
        String.class, new Class<?>[] {int.class, long.class});
  }

  private static MethodHandle constantBootstrapHandle() {
    Holder h = JUMP_DISPATCHER.get(3);
    if (h == null) {
      try {
        h = Holder.keep(3, MethodHandles.lookup().findStatic(FlowBuilder.class,
          "", constantBootstrapType()
        ), null);
      } catch (ReflectiveOperationException roe) {
        h = Holder.keep(3, null, Holder.failure(roe));
      } catch (LinkageError le) {
        h = Holder.keep(3, null, le);
      }
    }
    return (MethodHandle) h.get();
  }

  /**
   * Matches the signature of resolveConstant.
   */
  private static MethodType constantBootstrapType() {
    return MethodType.methodType(
        Object.class, new Class<?>[] {MethodHandles.Lookup.class,
            MutableCallSite.class, String.class, Object[].class});
  }

  /**
   * Holds either a resolved value or the LinkageError that resolving it raised; get rethrows the
   * error on every call.
   */
  private static final class Holder {
    final Object value;
    final LinkageError error;
    Holder(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }
    /**
     * compareAndSet keeps the first Holder stored, so a thread that loses the race returns the
     * winner's Holder and all callers see the same resolution.
     */
    static Holder keep(int index, Object value, LinkageError error) {
      JUMP_DISPATCHER.compareAndSet(index, null, new Holder(value, error));
      return JUMP_DISPATCHER.get(index);
    }
    /**
     * A LinkageError cause is returned as it is. Otherwise access, missing-method and
     * missing-field failures map to the matching Error type, and anything else to
     * IncompatibleClassChangeError.
     */
    static LinkageError failure(ReflectiveOperationException roe) {
      if (roe.getCause() instanceof LinkageError) {
        return (LinkageError) roe.getCause();
      }
      LinkageError le = new IncompatibleClassChangeError(roe.getMessage());
      if (roe instanceof IllegalAccessException) {
        le = new IllegalAccessError(roe.getMessage());
      }
      if (roe instanceof NoSuchMethodException) {
        le = new NoSuchMethodError(roe.getMessage());
      }
      if (roe instanceof NoSuchFieldException) {
        le = new NoSuchFieldError(roe.getMessage());
      }
      // Keeps the underlying cause, or the reflective exception itself when it has none, for
      // diagnosis.
      le.initCause(roe.getCause() == null ? roe : roe.getCause());
      return le;
    }
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T)t;
    }
  }

  static {
    // Derives a DES key from keySeed, decrypts the data in chunks into encryptedStrings and sizes
    // the decodedStrings cache. Any failure is rethrown unchecked, so class initialisation fails.
    try {
      long seed = keySeed ^ (0x2e11e921b89a46b3L ^ 0x2e118016760988f2L);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int cipherMode = (int)-1784926014 ^ -1784926016;
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[
        (int)-1616842079 ^ -1616842071];
      keyBytes[(int)160017405 ^ 160017405] = (byte)(
        (int)(seed >>> ((int)1492540596 ^ 1492540556)));
      for (int keyBytesIndex = (int)1955028515 ^ 1955028514;
          keyBytesIndex < ((int)1996874662 ^ 1996874670); keyBytesIndex++) {
        keyBytes[keyBytesIndex] = (byte)(
          (int)(seed << (keyBytesIndex * ((int)-1432180067 ^ -1432180075)) >>> ((int)-173789535 ^ -173789543)));
        if (assertionsOff) {
          throw null;
        }
      }
      cipher.init(cipherMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
        new IvParameterSpec(new byte[(int)70095921 ^ 70095929]));
      String[] strings = new String[(int)165456730 ^ 165456728];
      int count = (int)-1305235910 ^ -1305235910;
      String data = "";
      int length = ""
        .length();
      // Only the first chunk's length is fixed here; each later length is read from the data
      // itself.
      int chunkLength = (int)-2125189539 ^ -2125189579;
      int offset = (int)-909915296 ^ 909915295;
      // Each chunk of the data is decrypted; the char after a chunk gives the next chunk's length.
      while (true) {
        // The pre-increment steps over the length char read at the end of the previous pass.
        offset++;
        String chunk = data.substring(offset, offset + chunkLength);
        int sentinel = (int)776377362 ^ -776377363;
        if (assertionsOff) {
          throw null;
        }
        // Interning makes equal decoded strings share one instance.
        String decoded = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
        if (assertionsOff) {
          throw null;
        }
        strings[count++] = decoded;
        // The loop ends once offset reaches the end of the data; otherwise the char at offset
        // gives the next chunk's length.
        if ((offset += chunkLength) >= length) {
          break;
        }
        chunkLength = data.charAt(offset);
        if (assertionsOff) {
          throw null;
        }
      }
      encryptedStrings = strings;
      decodedStrings = new String[(int)-546827273 ^ -546827275];
      if (assertionsOff) {
        throw null;
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }
}
