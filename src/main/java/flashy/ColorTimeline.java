/*
 * Loads one time-of-day sky layer from a Properties set and draws it as a textured cube whose
 * opacity follows a daily cycle of 24000 ticks. The constructor parses four clock times into
 * ticks, a blend mode, a rotation flag, a rotation multiplier and an axis. load then resolves the
 * texture path, fills in a missing hold end, and rejects schedules whose four wrapped segments do
 * not add up to one day. render multiplies the caller's alpha by computeFade and, when the result
 * is visible, draws six faces cut from a 3x2 texture grid. Property keys and log messages come
 * from a DES-enciphered string table that is decoded lazily and bound into call sites on first
 * use.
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
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ColorTimeline {
  /**
   * Cache of fully decoded strings, indexed by the same slot as encryptedStrings; a null entry
   * means that slot has not been looked up yet.
   */
  private static final String[] decryptedStrings;

  /**
   * Fallback rotation axis that parseVector returns when the property is absent or rejected. It is
   * returned as is, not reordered like parsed vectors, and the array is shared by every instance
   * that falls back to it.
   */
  public static final float[] DEFAULT_TINT = {1, 0, 0};

  /**
   * Maps a thread id to that thread's cipher, key factory and zero-IV triple, so lookupString
   * reuses one Cipher per thread instead of sharing a single instance.
   */
  private static final Map cipherByThread = new HashMap(13);

  /**
   * Holds the 23 strings left after the first decryption pass in the static initializer;
   * lookupString applies a second, key-specific pass to each entry.
   */
  private static final String[] encryptedStrings;
  /**
   * Master key for the class, obtained from ClassKeys. Every method-local key and the
   * static-initializer key is this value XORed with a constant, and those derived keys both select
   * and decrypt string-table entries.
   */
  private static final long KEY = ClassKeys.forClass(0x56037f2940dd374fL ^ 0xd39b8942cbb4b5f8L,
      0xf632a26b5ae2fe9fL ^ 0xe4e634a8d7e31454L, MethodHandles.lookup().lookupClass())
      .key(0x810383ce0a0b2038L ^ 0x81031b3ec3b2e72fL);
  static {
    // Builds the DES key from the 8 bytes of the derived long, most significant first: shifting
    // left by 8*i and then unsigned right by 56 isolates byte i. The IV is eight zero bytes, the
    // same one lookupString uses.
    try {
      long key = KEY ^ (0xf89f9b3d7b570c6eL ^ 0xf89f8616420f7293L);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[] {
          (byte)(key >>> 56), (byte)(key << 8 >>> 56), (byte)(key << 16 >>> 56), (byte)(key << 24 >>> 56), 
          (byte)(key << 32 >>> 56), (byte)(key << 40 >>> 56), (byte)(key << 48 >>> 56), (byte)(key << 56 >>> 56)
      })), new IvParameterSpec(new byte[8]));
      // The string table is stored in two encoded blocks of length-prefixed segments.
      String[] table = new String[23];
      // index counts the filled table entries and must end at 23 to match the arrays and the slot
      // range used by lookupString.
      int index = 0;
      String encoding = "";
      int segmentEnd = encoding.length();
      int segmentLength = 16;
      int segmentStart = -1;
      boolean lastBlock = false;
      // Walks the encoded text as consecutive segments. The first segment is 16 chars, and each
      // later segment's length is the char just after the previous segment, which is why
      // segmentStart is pre-incremented past that char. When one block runs out, the loop switches
      // once to the second block and resets length and position; running out of the second block
      // ends the loop.
      do {
        String segment = encoding.substring(++segmentStart, segmentStart + segmentLength);
        // ISO-8859-1 maps each char to exactly one byte, so the segment reaches the cipher
        // unchanged. Each result is decoded and interned.
        table[index++] = decodeBytes(cipher.doFinal(segment.getBytes("ISO-8859-1"))).intern();
        if ((segmentStart += segmentLength) < segmentEnd) {
          segmentLength = encoding.charAt(segmentStart);
          continue;
        }
        if (lastBlock) {
          break;
        }
        lastBlock = true;
        encoding = "";
        segmentEnd = encoding.length();
        segmentLength = 16;
        segmentStart = -1;
      } while (true);
      encryptedStrings = table;
      // Starts empty; lookupString fills it one slot at a time on demand.
      decryptedStrings = new String[23];
    } catch (Throwable throwable) {
      // Any failure, checked or not, is thrown as is through rethrow, so class initialization
      // fails with the original exception as its cause.
      throw rethrow(throwable);
    } 
  }

  /**
   * When true, render spins the whole cube around the tint axis by the caller's rotation. It is
   * parsed with a default of true.
   */
  private boolean smooth;

  /**
   * Sets every field to its unset value first (times -1, no hold end) and then overwrites each
   * from the properties. A missing time stays -1 so that load can detect it, and text falls back
   * to defaultTextureId. The parse helpers log invalid values and replace them with defaults
   * instead of throwing, so the object is only ready once load has succeeded.
   */
  public ColorTimeline(Properties properties, String defaultTextureId) {
    // The local key is passed with each index to the string lookups. Both the chosen slot and the
    // decryption depend on it, so it must stay paired with the indices used in this method.
    long key = KEY ^ (0x88af81b7de99aeaeL ^ 0x88afeaa4f2743254L);
    this.text = null;
    this.fadeInStart = -1;
    this.fadeInEnd = -1;
    this.holdEnd = -1;
    this.fadeOutEnd = -1;
    this.colorCode = 1;
    this.smooth = false;
    this.brightness = 1.0F;
    this.tint = DEFAULT_TINT;
    this.displayList = -1; this.text = properties.getProperty(linkedString3(605395545 ^ 605421346, 0xc07e68b6826c56d2L ^ 0xaba85af8107548eeL ^ key), defaultTextureId); this.fadeInStart = parseTime(properties.getProperty(linkedString4(238002381 ^ 238024536, 0xbb1426841bae8289L ^ 0x8191ed4647bfae49L ^ key))); this.fadeInEnd = parseTime(properties.getProperty(linkedString5(2124101712 ^ 2124108763, 0xf44c7eef0d65610L ^ 0x61476f110b8746d3L ^ key))); this.holdEnd = parseTime(properties.getProperty(linkedString6(1227746477 ^ 1227741775, 0xa6740554f325a7d5L ^ 0xb96db33c96306a78L ^ key))); this.fadeOutEnd = parseTime(properties.getProperty(linkedString7(-68671884 ^ -68672849, 0x88d985534f2bc1a9L ^ 0xe417602f8ed93e34L ^ key))); this.colorCode = BlendMode.parse(properties.getProperty(linkedString8(-1779854633 ^ -1779848728, 0x4b97391fb977da54L ^ 0x1e877ea8d9059a3cL ^ key))); this.smooth = parseBoolean(properties.getProperty(linkedString9(1682612606 ^ 1682634895, 0x280bab66e97d78a8L ^ 0x33365f018038da0fL ^ key)), true); this.brightness = parseFloat(properties.getProperty(linkedString10(-1901124325 ^ -1901114390, 0x32493ad44d99ed55L ^ 0x72cc04b33c1ef8e1L ^ key)), 1.0F); this.tint = parseVector(properties.getProperty(linkedString11(1765772849 ^ 1765777003, 0xb87e785973b18a1aL ^ 0xe68867fee1c06110L ^ key)), DEFAULT_TINT);
  }

  public void render(int time, float rotation, float alpha) {
    // The fade factor is applied before clamping; for example, alpha 0.8 at a fade of 0.25 gives
    // 0.2. Anything below 1e-4 skips the draw entirely, including the texture bind and the blend
    // setup.
    alpha = GameContext.clamp(alpha * computeFade(time), 0.0F, 1.0F);
    if (alpha >= 1.0E-4F) {
      GlStateManager.bindTexture(this.displayList); BlendMode.apply(this.colorCode, alpha);
      // With smooth set, the cube turns rotation*360*brightness degrees about the tint axis;
      // rotation 0.5 with brightness 2 gives 360, one full turn. This push is balanced by the pop
      // after the last face.
      GlStateManager.pushMatrix(); if (this.smooth) { GlStateManager.rotate(rotation * 360.0F * this.brightness, this.tint[0], this.tint[1], this.tint[2]); }
      RenderManager tessellator = RenderManager.getInstance();
      // The rotations accumulate, so their order sets each face's orientation. Cell 4 is drawn
      // first. Cells 1 and 0 are drawn under ±90 degree x-rotations inside their own push/pop, so
      // those rotations do not carry over. Cells 5, 2 and 3 each add a further 90 degrees about z.
      GlStateManager.rotate(90.0F, 1.0F, 0.0F, 0.0F);
      GlStateManager.rotate(-90.0F, 0.0F, 0.0F, 1.0F);
      drawCubeFace(tessellator, 4);
      GlStateManager.pushMatrix();
      GlStateManager.rotate(90.0F, 1.0F, 0.0F, 0.0F);
      drawCubeFace(tessellator, 1);
      GlStateManager.popMatrix();
      GlStateManager.pushMatrix();
      GlStateManager.rotate(-90.0F, 1.0F, 0.0F, 0.0F);
      drawCubeFace(tessellator, 0);
      GlStateManager.popMatrix();
      GlStateManager.rotate(90.0F, 0.0F, 0.0F, 1.0F);
      drawCubeFace(tessellator, 5);
      GlStateManager.rotate(90.0F, 0.0F, 0.0F, 1.0F);
      drawCubeFace(tessellator, 2);
      GlStateManager.rotate(90.0F, 0.0F, 0.0F, 1.0F);
      drawCubeFace(tessellator, 3);
      GlStateManager.popMatrix();
    }
  }

  // The texture is split into a 3x2 grid; the index selects the cell for this face.
  private void drawCubeFace(RenderManager tessellator, int index) {
    // For example, index 4 gives u = 4%3/3 = 1/3 and v = 4/3/2.0 = 0.5 (the integer division
    // happens first), the middle cell of the lower row; indices 0 to 2 form the upper row with v =
    // 0. The quad lies in the plane y = -100 and spans ±100 in x and z. Each vertex takes one
    // corner of a cell that is 1/3 wide and 1/2 tall.
    VertexBuilder buffer = tessellator.getState();
    double u = index % 3 / 3.0D;
    double v = index / 3 / 2.0D;
        buffer.begin(7, VertexFormats.POSITION_TEX);
        buffer.pos(-100.0D, -100.0D, -100.0D).tex(u, v).endVertex();
        buffer.pos(-100.0D, -100.0D, 100.0D).tex(u, v + 0.5D).endVertex();
        buffer.pos(100.0D, -100.0D, 100.0D).tex(u + 0.3333333333333333D, v + 0.5D).endVertex();
        buffer.pos(100.0D, -100.0D, -100.0D).tex(u + 0.3333333333333333D, v).endVertex();
      // Draws the four buffered vertices; each face's begin must be followed by this call before
      // the next face starts.
      tessellator.renderFrame();
  }
  /**
   * Piecewise-linear over the day: it ramps from 0 to 1 between fadeInStart and fadeInEnd, stays
   * at 1 until holdEnd, ramps from 1 to 0 until fadeOutEnd, and is 0 otherwise. Bounds are
   * inclusive and checked in this order, so a time equal to fadeInEnd takes the first ramp and
   * yields 1. It relies on holdEnd, which load may fill in.
   */
  private float computeFade(int time) {
    if (isBetween(time, this.fadeInStart, this.fadeInEnd)) {
      // Wrapped differences let a ramp cross the end of the day. With start 23000, end 1000 and
      // time 500, the duration is wrap(-22000) = 2000 and the progress is wrap(-22500) = 1500,
      // giving 0.75.
      int duration = wrapTime(this.fadeInEnd - this.fadeInStart);
      return (float) wrapTime(time - this.fadeInStart) / duration;
    }  if (isBetween(time, this.fadeInEnd, this.holdEnd))
      return 1.0F; 
    if (isBetween(time, this.holdEnd, this.fadeOutEnd)) {
      int duration = wrapTime(this.fadeOutEnd - this.holdEnd);
      // For example, holdEnd 11000, fadeOutEnd 12000 and time 11250 give 1 - 250/1000 = 0.75.
      return 1.0F - (float) wrapTime(time - this.holdEnd) / duration;
    } 
    return 0.0F;
  }

  /**
   * A null value means the property was absent and returns the default silently. Float.MIN_VALUE
   * is the parse-failure sentinel, so text that parses to exactly that number is also treated as
   * invalid. Invalid text is logged raw, and the default is used.
   */
  private float parseFloat(String value, float defaultValue) {
    long key = KEY ^ (0x1ec9c8a67035dcb3L ^ 0x1ec984e62803c895L);
    if (value == null) return defaultValue; 
    float result = GameContext.parseFloat(value, Float.MIN_VALUE);
    if (result == Float.MIN_VALUE) {
      GameContext.log(new StringBuilder(linkedString20(1749330572 ^ 1749329909, 0x7a30609cba9456acL ^ 0x2d17a063754b2843L ^ key)).append(value).toString());
      return defaultValue;
    } 
    return result;
  }

  /**
   * Matching is case-insensitive through toLowerCase against two table words. Any other text is
   * logged and falls back to the default; null returns the default without logging.
   */
  private boolean parseBoolean(String value, boolean defaultValue) {
    long key = KEY ^ (0xe9c72f949507e23eL ^ 0xe9c742722c155fe5L);
    if (value == null) return defaultValue; 
    if (value.toLowerCase().equals(linkedString0(-2068944969 ^ -2068946010, 0xf8f9795b71ed6c4eL ^ 0xab109440fcd6b237L ^ key))) return true; 
    if (value.toLowerCase().equals(linkedString1(-837530683 ^ -837523292, 0x5f1d6d103d7bbf0dL ^ 0x156979b5f1b64606L ^ key))) return false; 
    GameContext.log(new StringBuilder(linkedString2(-999315714 ^ -999304026, 0xa465d994d9ff27fbL ^ 0x949a583e067a0fc6L ^ key)).append(value).toString());
    return defaultValue;
  }

  /**
   * Must run after the constructor and before render or isActive depend on the schedule, because
   * it rewrites text to a resolved path and may fill in holdEnd. It logs and returns false at the
   * first failed check; any field changed before that check stays changed.
   */
  public boolean load(String directory) {
    long key = KEY ^ (0x43662ac5c2424275L ^ 0x4366672690929f37L);
    if (this.text == null) {
      GameContext.log(new StringBuilder(linkedString16(-1887387678 ^ -1887388255, 0xe4b02ae618e76929L ^ 0x930991564d86d181L ^ key)).append(directory).toString());
      return false;
    } 
    // The stored path is resolved against the parent of the given directory, replacing the raw
    // property value.
    this.text = GameResources.resolveRelativePath(this.text, GameResources.parentPath(directory));
    // parseTime returns -1 for both absent and invalid times, so this check catches both cases;
    // only holdEnd may be missing here.
    if (this.fadeInStart < 0 || this.fadeInEnd < 0 || this.fadeOutEnd < 0) {
      GameContext.log(linkedString19(1602285224 ^ 1602273298, 0x16acc82c433c516dL ^ 0x2418b3b69190452dL ^ key));
      return false;
    } 
    
    int duration = wrapTime(this.fadeInEnd - this.fadeInStart);
    if (this.holdEnd < 0) {
      // A missing holdEnd makes the fade-out as long as the fade-in. For example, fadeInStart 0,
      // fadeInEnd 1000 and fadeOutEnd 12000 give holdEnd 11000.
      this.holdEnd = wrapTime(this.fadeOutEnd - duration);
    }
    int easeInTime = wrapTime(this.holdEnd - this.fadeInEnd);
    int easeOutTime = wrapTime(this.fadeOutEnd - this.holdEnd);
    int holdTime = wrapTime(this.fadeInStart - this.fadeOutEnd);
    // Each wrapped segment lies in [0, 24000), and the raw differences cancel out, so the sum is
    // always a multiple of 24000. It equals exactly 24000 when the four times are distinct and in
    // cyclic order. Continuing the example: 1000 + 10000 + 1000 + 12000 = 24000.
    int totalDuration = duration + easeInTime + easeOutTime + holdTime;
    if (totalDuration != 24000) {
      GameContext.log(new StringBuilder(linkedString17(680462461 ^ 680467560, 0x571839c75a488eabL ^ 0x751f69c55ddd2046L ^ key)).append(totalDuration).toString());
      return false;
    } 
    
    // Only a negative multiplier is rejected; zero is allowed and stops the smooth rotation.
    if (this.brightness < 0.0F) {
      GameContext.log(new StringBuilder(linkedString18(973298263 ^ 973298964, 0xf8e49b5a5e0af00cL ^ 0x825a3f8c35a1cdb9L ^ key)).append(this.brightness).toString());
      return false;
    } 
    
    return true;
  }

  /**
   * With validation on, the input needs exactly three components, each in [-1, 1], and a squared
   * length of at least 1e-5; otherwise it logs and returns the default. Accepted input is
   * reordered to (z, y, -x), so components 1, 0, 0 become {0, 0, -1}. Float.MIN_VALUE is the
   * parse-failure sentinel, as in parseFloat.
   */
  private float[] parseVector(String vectorStr, float[] defaultValue) {
    long key = KEY ^ (0x59ad644827f4d143L ^ 0x59ad61bbc7f9d141L);
    // The flag is read once per call and chooses between the checked path below and the
    // single-component path.
    boolean validate = Flags.validationEnabled();
    if (validate && vectorStr == null) return defaultValue; 
    String[] components = GameContext.split(vectorStr, "");
    if (validate && components.length != 3) {
      GameContext.log(new StringBuilder(linkedString12(33699628 ^ 33690647, 0x149c2a819c3d5a3eL ^ 0x633dbebebf859eb1L ^ key)).append(vectorStr).toString());
      return defaultValue;
    } 
    float[] vector = new float[components.length];
    if (!validate) {
      // Without validation only the first component is parsed and checked.
      vector[0] = GameContext.parseFloat(components[0], Float.MIN_VALUE);
      if (!(vector[0] >= Float.MIN_VALUE)) {
        GameContext.log(new StringBuilder(linkedString15(1447863315 ^ 1447884142, 0x196971404c8f751L ^ 0x782fc9706a74185L ^ key)).append(vectorStr).toString());
        return defaultValue;
      }
      return vector;
    }
    for (int i = 0; i < components.length; i++) {
      vector[i] = GameContext.parseFloat(components[i], Float.MIN_VALUE);
      if (vector[i] == Float.MIN_VALUE) {
        GameContext.log(new StringBuilder(linkedString14(828305165 ^ 828282596, 0xef3717eda0a48fbbL ^ 0xe0aad6a1fcf691e7L ^ key)).append(vectorStr).toString());
        return defaultValue;
      }
      if (vector[i] < -1.0F || vector[i] > 1.0F) {
        GameContext.log(new StringBuilder(linkedString15(1447863315 ^ 1447884142, 0x196971404c8f751L ^ 0x782fc9706a74185L ^ key)).append(vectorStr).toString());
        return defaultValue;
      }
    }
    float x = vector[0];
    float y = vector[1];
    float z = vector[2];
    // Rejects near-zero axes. For example, components 0.001, 0.002 and 0 give a squared length of
    // 5e-6, which is below the limit.
    if (x * x + y * y + z * z < 1.0E-5F) {
      GameContext.log(new StringBuilder(linkedString13(-1295822594 ^ -1295816384, 0xcf58d325ef44fcc9L ^ 0x8a94367e8058a2ccL ^ key)).append(vectorStr).toString());
      return defaultValue;
    } 
    return new float[] { z, y, -x };
  }

  // Wraps a time of day into the range [0, 24000).
  private int wrapTime(int time) {
    // Adds or subtracts one day per iteration rather than using %, which also brings negative
    // values up into range. For example, -22000 becomes 2000 and 30000 becomes 6000.
    while (time >= 24000)
    {
      time -= 24000;
    }
    while (time < 0) {
      time += 24000;
    }
    return time;
  }

  // Inclusive range check that wraps around when start is after end.
  private boolean isBetween(int time, int start, int end) {
    // When start <= end, the window is [start, end]. Otherwise it wraps past the end of the day:
    // start 23000 and end 1000 accept 500 and 23500 but not 12000. When start == end, only that
    // single time matches.
    if (start <= end) return time >= start && time <= end;
    return time >= start || time <= end;
  }

  public boolean isActive(int time) {
    // Inactive only inside [fadeOutEnd, fadeInStart], the stretch where computeFade yields 0; both
    // endpoints count as inactive.
    if (isBetween(time, this.fadeOutEnd, this.fadeInStart)) return false;
    return true;
  }

  // Converts hours and minutes into ticks, where hour 6 maps to tick 0.
  private int parseTime(String timeStr) {
    // Produces ticks at 1000 per hour, counted from hour 6. For example, hour 18 and minute 30
    // give (18-6)*1000 + 30/60*1000 = 12500, and hour 3 and minute 15 give (3-6+24)*1000 + 250 =
    // 21250. Minutes are truncated, so 59 becomes 983.
    long key = KEY ^ (0x1a7823b962956c75L ^ 0x1a780567bfc79963L);
    if (timeStr == null) return -1; 
    String[] components = GameContext.split(timeStr, "");
    // Exactly two components are needed; a missing or extra part is logged and returns -1 like an
    // absent time.
    if (components.length != 2) {
      GameContext.log(new StringBuilder(linkedString21(538315397 ^ 538322490, 0xe9ce33bac54a499eL ^ 0xae279db9b9d0778cL ^ key)).append(timeStr).toString());
      return -1;
    } 

    String firstComponent = components[0];
    String secondComponent = components[1];
    
    int firstValue = GameContext.parseInt(firstComponent, -1);
    int secondValue = GameContext.parseInt(secondComponent, -1);
    
    // Hours must be 0 to 23 and minutes 0 to 59, which keeps the result in [0, 23983]; parseInt's
    // -1 fallback also fails here.
    if (firstValue < 0 || firstValue > 23 || secondValue < 0 || secondValue > 59) {
      GameContext.log(new StringBuilder(linkedString22(668874284 ^ 668864890, 0xafcdbb923b1d61fdL ^ 0xad15c934528ad413L ^ key)).append(timeStr).toString());
      return -1;
    } 
    
    firstValue -= 6;
    if (firstValue < 0) firstValue += 24; 
    int minutes = (int)(secondValue / 60.0D * 1000.0D);
    return firstValue * 1000 + minutes;
  }
  // Decrypts one entry of the string table on first use and caches it.
  private static String lookupString(int index, long key) {
    try {
      // The slot is the index XOR the low 15 bits of the key XOR a fixed mask, so the same index
      // with a different key reaches a different entry. Callers pass matched pairs, and a slot
      // outside 0 to 22 throws, which is rethrown.
      int slot = index ^ (int) (key & 0x7FFF) ^ 0x6634;
      if (decryptedStrings[slot] == null) {
        Object cached;
        try {
          // The per-thread cipher triple is created on a thread's first cache miss and reused on
          // its later misses.
          Long threadId = Long.valueOf(Thread.currentThread().getId());
          cached = cipherByThread.get(threadId);
          if (cached == null) {
            cached = new Object[] {
                Cipher.getInstance("DES/CBC/PKCS5Padding"), 
                SecretKeyFactory.getInstance("DES"), 
                new IvParameterSpec(new byte[8])
              };
            cipherByThread.put(threadId, cached);
          } 
        } catch (Exception e) {
          throw new RuntimeException("flashy/Fn", e);
        } 
      
        // The key bytes are taken most significant first, as in the static initializer. The cipher
        // is re-initialized on every miss because each caller may pass a different key.
        byte[] data = { (byte)(key >>> 56L), (byte)(key << 8L >>> 56L), (byte)(key << 16L >>> 56L), (byte)(key << 24L >>> 56L), (byte)(key << 32L >>> 56L), (byte)(key << 40L >>> 56L), (byte)(key << 48L >>> 56L), (byte)(key << 56L >>> 56L) };
        SecretKey secretKey = ((SecretKeyFactory)((Object[])cached)[1]).generateSecret(new DESKeySpec(data));
        ((Cipher)((Object[])cached)[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)((Object[])cached)[2]);
      
        // ISO-8859-1 turns each stored char back into one byte, matching how the entries were
        // produced.
        byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
        decryptedStrings[slot] = decodeBytes(((Cipher)((Object[])cached)[0]).doFinal(bytes));
      } 
      return decryptedStrings[slot];
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }
  /**
   * Decodes a UTF-8-style byte sequence. Bytes below 192 map straight to a char, so lone 0x80 to
   * 0xBF bytes pass through; 192 to 223 start a two-byte pair and 224 and up a three-byte triple.
   * For example, 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9. A three-byte lead with fewer than two
   * bytes after it is skipped, while a two-byte lead as the last byte reads past the end and
   * throws. values is sized to the byte count, an upper bound, and count trims it.
   */
  private static String decodeBytes(byte[] data) {
    int count = 0;
    int length = data.length;
    char[] values = new char[length];
    int i = 0;
    while (i < length) {
      int intValue = 0xFF & data[i];
      if (intValue < 192) {
        values[count++] = (char)intValue;
      } else if (intValue < 224) {
        char high = (char)((char)(intValue & 0x1F) << 6);
        i++;
        values[count++] = (char)(high | (char)(data[i] & 0x3F));
      } else if (i < length - 2) {
        char high = (char)((char)(intValue & 0xF) << 12);
        i++;
        char middle = (char)(high | (char)(data[i] & 0x3F) << 6);
        i++;
        values[count++] = (char)(middle | (char)(data[i] & 0x3F));
      } 
      i++;
    }
    return new String(values, 0, count);
  }
  /**
   * Returns a mutable call site whose first target is the handler found by linkedHandle1, with
   * signature (Lookup, MutableCallSite, String, Object[]) -> Object. asCollector packs the site's
   * own arguments into the trailing Object[], insertArguments fixes caller, site and name, and
   * explicitCastArguments adapts the handle to the site type. The handler receives the site so
   * that it can retarget it.
   */
  private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) { MutableCallSite site = new MutableCallSite(type);
    try {
      MethodHandle target = linkedHandle1().asCollector(Object[].class, type.parameterCount());
      Object[] leading = new Object[] { caller, site, name };
      site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(target, 0, leading), type));
    } catch (Exception e) {
      throw new RuntimeException(new StringBuilder().append("flashy/Fn").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
    }
    return site; }
  /**
   * On the first call it resolves the string from the boxed index and key, then retargets the site
   * to a constant that ignores both arguments, so later calls through that site skip lookupString.
   * It returns the string so the first call also gets its value.
   */
  private static Object bootstrapString(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] rest) { String result = lookupString(((Integer)rest[0]).intValue(), ((Long)rest[1]).longValue());
    MethodHandle constant = MethodHandles.constant(String.class, result);
    MethodHandle target = MethodHandles.dropArguments(constant, 0, new Class[] { int.class, long.class });
    site.setTarget(target);
    return result; }
  /**
   * Erasure lets any Throwable, checked exceptions included, be thrown without a throws clause. It
   * never returns; the RuntimeException return type lets callers write throw rethrow(t) so the
   * compiler sees the branch end.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T { throw (T) thrown; }
  /**
   * Holds 25 cells: cells 1 and 4 keep method handles, and the others keep one resolved call site
   * per linkedString method. Each cell holds either a value or the LinkageError raised while
   * resolving it.
   */
  private static final class CallSiteLinkage { static final AtomicReferenceArray cells = new AtomicReferenceArray(25);
    final Object value;
    
        CallSiteLinkage(Object value, LinkageError error) { this.value = value;
          this.error = error; }

        /**
         * compareAndSet stores only into an empty cell, so when threads race, the first stored
         * linkage wins and every caller gets that one back rather than its own.
         */
        final LinkageError error;                     static CallSiteLinkage keep(int slot, Object value, LinkageError error) { cells.compareAndSet(slot, null, new CallSiteLinkage(value, error));
          return (CallSiteLinkage)cells.get(slot); } Object get() {
      // Failures are cached, so every later get throws the same error instead of retrying
      // resolution.
      if (this.error != null) throw this.error; 
      return this.value;
    } static Object site(MethodHandle bootstrap, Object... args) { try {
        // Checks that the bootstrap result is a CallSite whose target type equals args[2], the
        // requested type. Errors pass through unchanged, and any other throwable is wrapped in
        // BootstrapMethodError.
        Object made = bootstrap.invokeWithArguments(args);
        if (!(made instanceof CallSite)) throw new ClassCastException(); 
            if (!((CallSite) made).getTarget().type().equals(args[2])) {
                throw new WrongMethodTypeException();
            }
        return made;
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }  } static Object constant(MethodHandle bootstrap, Object... args) { try {
        // Requires a bootstrap taking at least two parameters, the first a Lookup. The result goes
        // through identity for the class in args[2], which casts it and fails on a mismatch.
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }  } static LinkageError failure(ReflectiveOperationException cause) {
      // Prefers a LinkageError that is already the cause. Otherwise it maps
      // IllegalAccessException, NoSuchMethodException and NoSuchFieldException to their matching
      // errors, falls back to IncompatibleClassChangeError, and keeps the underlying cause
      // attached.
      if (cause.getCause() instanceof LinkageError) { LinkageError error = (LinkageError)cause.getCause(); return error; }
      LinkageError error2 = new IncompatibleClassChangeError(cause.getMessage());
      if (cause instanceof IllegalAccessException) error2 = new IllegalAccessError(cause.getMessage()); 
      if (cause instanceof NoSuchMethodException) error2 = new NoSuchMethodError(cause.getMessage()); 
      if (cause instanceof NoSuchFieldException) error2 = new NoSuchFieldError(cause.getMessage());
      error2.initCause((cause.getCause() == null) ? cause : cause.getCause());
      return error2;
    }
    /**
     * Same unchecked rethrow as the outer rethrow, used by the linked methods.
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; } }
  private static String linkedString0(int a, long b) {
    // The first call resolves a call site of type (int, long) -> String through the bootstrap
    // handle in cell 1 and stores the site, or the error, in cell 0. Every call then uses
    // invokeExact, which needs exactly an int and a long argument and a String-cast result.
    // linkedString0 to 2 serve parseBoolean.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(0); if (linkage == null) try { linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(0, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  /**
   * Looks up a static method of this class with the bootstrap signature linkedType0 and caches it,
   * or the mapped failure, in cell 1.
   */
  private static MethodHandle linkedHandle0() { CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(1); if (linkage == null) try { MethodHandle handle = MethodHandles.lookup().findStatic(ColorTimeline.class, "", linkedType0()); linkage = CallSiteLinkage.keep(1, handle, null); } catch (ReflectiveOperationException cause) { linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(cause)); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(1, null, err); }  return (MethodHandle)linkage.get(); }
  /**
   * Bootstrap signature: lookup, name and requested type in, call site out.
   */
  private static MethodType linkedType0() { return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class); }
  /**
   * Type of every string call site: an index and a key in, the decoded string out.
   */
  private static MethodType linkedType1() { return MethodType.methodType(String.class, int.class, long.class); }
  private static String linkedString1(int a, long b) {
    // Same pattern as linkedString0, with its call site kept in cell 2.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(2); if (linkage == null) try { linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(2, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  private static String linkedString2(int a, long b) {
    // Same pattern, cell 3; supplies parseBoolean's log prefix.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(3); if (linkage == null) try { linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(3, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  /**
   * Looks up the handler with signature linkedType2 that bootstrap installs as each site's first
   * target, and caches it or its failure in cell 4.
   */
  private static MethodHandle linkedHandle1() { CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(4); if (linkage == null) try { MethodHandle handle = MethodHandles.lookup().findStatic(ColorTimeline.class, "", linkedType2()); linkage = CallSiteLinkage.keep(4, handle, null); } catch (ReflectiveOperationException cause) { linkage = CallSiteLinkage.keep(4, null, CallSiteLinkage.failure(cause)); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(4, null, err); }  return (MethodHandle)linkage.get(); }
  /**
   * Handler signature: caller, site, name and the packed call arguments in, the resolved value
   * out.
   */
  private static MethodType linkedType2() { return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class); }
  private static String linkedString3(int a, long b) {
    // Same pattern, cell 5; linkedString3 to 11 supply the constructor's property keys in field
    // order.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(5); if (linkage == null) try { linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(5, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  private static String linkedString4(int a, long b) {
    // Cell 6, the fade-in start key.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(6); if (linkage == null) try { linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(6, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  private static String linkedString5(int a, long b) {
    // Cell 7, the fade-in end key.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(7); if (linkage == null) try { linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(7, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  private static String linkedString6(int a, long b) {
    // Cell 8, the hold end key.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(8); if (linkage == null) try { linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(8, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  private static String linkedString7(int a, long b) {
    // Cell 9, the fade-out end key.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(9); if (linkage == null) try { linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(9, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  private static String linkedString8(int a, long b) {
    // Cell 10, the blend mode key.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(10); if (linkage == null) try { linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(10, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  private static String linkedString9(int a, long b) {
    // Cell 11, the smooth flag key.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(11); if (linkage == null) try { linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(11, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  private static String linkedString10(int a, long b) {
    // Cell 12, the rotation multiplier key.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(12); if (linkage == null) try { linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(12, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  private static String linkedString11(int a, long b) {
    // Cell 13, the axis key.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(13); if (linkage == null) try { linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(13, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  private static String linkedString12(int a, long b) {
    // Cell 14; linkedString12 to 15 supply parseVector's log prefixes.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(14); if (linkage == null) try { linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(14, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  private static String linkedString13(int a, long b) {
    // Cell 15, used when the axis is near zero.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(15); if (linkage == null) try { linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(15, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  private static String linkedString14(int a, long b) {
    // Cell 16, used when a component fails to parse.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(16); if (linkage == null) try { linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(16, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  private static String linkedString15(int a, long b) {
    // Cell 17, used for an out-of-range component and on the unvalidated path.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(17); if (linkage == null) try { linkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(17, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  private static String linkedString16(int a, long b) {
    // Cell 18; linkedString16 to 19 supply load's messages, starting with the missing-texture
    // case.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(18); if (linkage == null) try { linkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(18, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  private static String linkedString17(int a, long b) {
    // Cell 19, for a day total other than 24000.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(19); if (linkage == null) try { linkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(19, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  private static String linkedString18(int a, long b) {
    // Cell 20, for a negative rotation multiplier.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(20); if (linkage == null) try { linkage = CallSiteLinkage.keep(20, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(20, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  private static String linkedString19(int a, long b) {
    // Cell 21, for a missing required time.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(21); if (linkage == null) try { linkage = CallSiteLinkage.keep(21, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(21, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  private static String linkedString20(int a, long b) {
    // Cell 22, parseFloat's log prefix.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(22); if (linkage == null) try { linkage = CallSiteLinkage.keep(22, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(22, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  private static String linkedString21(int a, long b) {
    // Cell 23, parseTime's message for a wrong component count.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(23); if (linkage == null) try { linkage = CallSiteLinkage.keep(23, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(23, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  }
  private static String linkedString22(int a, long b) {
    // Cell 24, parseTime's message for an out-of-range hour or minute.
    CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(24); if (linkage == null) try { linkage = CallSiteLinkage.keep(24, CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError err) { linkage = CallSiteLinkage.keep(24, null, err); }  try { CallSite site = (CallSite)linkage.get(); return (String)site.getTarget().invokeExact(a, b); } catch (Throwable thrw) { throw CallSiteLinkage.pass(thrw); }
  } public String text; private int fadeInStart; private int fadeInEnd; private int holdEnd; private int fadeOutEnd; private int colorCode; private float brightness; private float[] tint; public int displayList;
}
