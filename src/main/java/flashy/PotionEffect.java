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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PotionEffect
{
    private final static Logger logger;

    /** The potion ID number for this effect instance */
    private int potionId;
    /** The duration of the potion effect */
    private int duration;
    /** The amplifier of the potion effect */
    private int amplifier;

    private boolean persistent;

    private boolean showParticles;

    private boolean ambient;

    private boolean showIcon;

    public PotionEffect(final int potionId, final int duration)
    {
        this(potionId, duration, 0);
    }

    public PotionEffect(final int potionId, final int duration, final int amplifier)
    {
        this(potionId, duration, amplifier, false, true);
    }

    public PotionEffect(final int potionId, final int duration, final int amplifier, final boolean ambient, final boolean showParticles)
    {
        this.potionId = potionId;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
    }

    /**
     * Create a PotionEffect template from the given PotionEffect's data.
     */
    public PotionEffect(final PotionEffect potionEffect)
    {
        potionId = potionEffect.potionId;
        duration = potionEffect.duration;
        amplifier = potionEffect.amplifier;
        ambient = potionEffect.ambient;
        showParticles = potionEffect.showParticles;
    }

    /**
     * merges this PotionEffect with the specified one.
     * The higher amplifier is taken together with its duration; with equal amplifiers the longer duration is kept.
     * Otherwise an ambient effect becomes non-ambient when the specified one is not ambient.
     * The particle flag is always taken from the specified effect.
     */
    public void mergeWith(final PotionEffect newEffect)
    {
        final long key = keyMaterial ^ (0x6b6d444c2c2467feL ^ 0x6b6d17dbd4c395f8L);

        if (potionId != newEffect.potionId)
        {
            logger.warn(linkedString6(1241106689 ^ 1241090563, 0x9ca27a79b72e331dL ^ 0x9f775d60af5cbee1L ^ key));
        }

        if (newEffect.amplifier > amplifier)
        {
            amplifier = newEffect.amplifier;
            duration = newEffect.duration;
        }
        else if (newEffect.amplifier == amplifier && duration < newEffect.duration)
        {
            duration = newEffect.duration;
        }
        else if (!newEffect.ambient && ambient)
        {
            ambient = newEffect.ambient;
        }

        showParticles = newEffect.showParticles;
    }

    public void applyEffect(final Entity2 entityLiving)
    {
        if (duration > 0)
        {
            StatusEffect.all[potionId].applyEffectTick(entityLiving, amplifier);
        }
    }

    private int decrementDuration()
    {
        return --duration;
    }

    public void setPersistent(final boolean persistent)
    {
        this.persistent = persistent;
    }

    public boolean isPermanent()
    {
        return persistent;
    }

    public void setShowIcon(final boolean showIcon)
    {
        this.showIcon = showIcon;
    }

    public void setDuration(final int duration)
    {
        this.duration = duration;
    }

    public int getPotionId()
    {
        return potionId;
    }

    public int getDuration()
    {
        return duration;
    }

    public int getAmplifier()
    {
        return amplifier;
    }


    public boolean tickEffect(final Entity2 entityLiving)
    {
        if (duration > 0)
        {
            if (StatusEffect.all[potionId].shouldApply(duration, amplifier))
            {
                applyEffect(entityLiving);
            }

            decrementDuration();
        }

        return duration > 0;
    }

    /** Returns the name of this effect's potion. */
    public String getPotionName()
    {
        return StatusEffect.all[potionId].getName();
    }

    public boolean isShowIcon()
    {
        return showIcon;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (!(obj instanceof PotionEffect))
        {
            return false;
        }
        else
        {
            final PotionEffect potioneffect = (PotionEffect)obj;
            return potionId != potioneffect.potionId ? false : (duration != potioneffect.duration ? false : (amplifier != potioneffect.amplifier ? false : (persistent != potioneffect.persistent ? false : ambient == potioneffect.ambient)));
        }
    }

    @Override
    public int hashCode()
    {
        return potionId;
    }

    @Override
    public String toString()
    {
        final long key = keyMaterial ^ (0xa21150eaae328408L ^ 0xa2115288717fd70bL);
        final boolean detailed = Flags.isDetailed();
        String s;

        if (detailed && getAmplifier() > 0)
        {
            s = (new StringBuilder(String.valueOf(getPotionName()))).append(linkedString13(-1320638424 ^ -1320633494, 0xdf92d69d36a05ffaL ^ 0xe09819be16262348L ^ key)).append(getAmplifier() + 1).append(linkedString12(90184088 ^ 90198472, 0x5143b7592159870eL ^ 0xf5c689d3aa2a0a1L ^ key)).append(getDuration()).toString();
        }
        else
        {
            s = (new StringBuilder(String.valueOf(getPotionName()))).append(linkedString14(704476397 ^ 704471894, 0x9348355c017d818eL ^ 0xe457a77dd43979c7L ^ key)).append(getDuration()).toString();
        }

        // without details the persistent flag alone decides the brackets
        boolean bracketed = persistent;

        if (detailed)
        {
            if (persistent)
            {
                s = (new StringBuilder(String.valueOf(s))).append(linkedString15(-813189427 ^ -813192832, 0x692f5ec8f357afd0L ^ 0x16b1bbd34fb7df61L ^ key)).toString();
            }

            if (!showParticles)
            {
                s = (new StringBuilder(String.valueOf(s))).append(linkedString16(604460956 ^ 604470911, 0xffbbfb1f46f483dcL ^ 0x8868ccaf37d9c5caL ^ key)).toString();
            }

            bracketed = StatusEffect.all[potionId].isVisible();
        }

        if (bracketed)
        {
            s = (new StringBuilder("(")).append(s).append(")").toString();
        }

        return s;
    }

    public boolean isAmbient()
    {
        return ambient;
    }

    public boolean shouldShowParticles()
    {
        return showParticles;
    }

	public CompoundTag writeToNBT(final CompoundTag root)
    {
        final long key = keyMaterial ^ (0xe7605968248202feL ^ 0xe7600f9e147bfb5eL);

        root.setByte(linkedString7(401710697 ^ 401712717, 0xa90fab234d541167L ^ 0xc68b9b2b480fec17L ^ key), (byte)getPotionId());
        root.setByte(linkedString8(-124211433 ^ -124216389, 0xf7b534d3cf7c59c1L ^ 0x9ca6c830bfe6a83aL ^ key), (byte)getAmplifier());
        root.setInteger(linkedString9(928676156 ^ 928664276, 0x91570389bc8e1b00L ^ 0xc97ee51c4b936db8L ^ key), getDuration());
        root.setBoolean(linkedString10(350186244 ^ 350177166, 0xaf874395bcaada85L ^ 0x9f730e8d197b3354L ^ key), isAmbient());
        root.setBoolean(linkedString11(-404084964 ^ -404065275, 0x315aaa9611d8fcbbL ^ 0x373773dfef86eaffL ^ key), shouldShowParticles());

        return root;
    }

	public static PotionEffect readFromNBT(final CompoundTag tag)
    {
        final long key = keyMaterial ^ (0xfc754ca2cebbb9e1L ^ 0xfc7563af60d70fefL);
        final byte b0 = tag.getByte(linkedString0(-1005629591 ^ -1005633005, 0xcd3d79b93a59fb75L ^ 0xf15420463b947cfbL ^ key));

        if (b0 >= 0 && b0 < StatusEffect.all.length && StatusEffect.all[b0] != null)
        {
            final byte b1 = tag.getByte(linkedString1(-629123374 ^ -629120247, 0xfe4d487a588b32cbL ^ 0xdaa15621c4810de7L ^ key));
            final int i = tag.getInteger(linkedString2(-1320565837 ^ -1320551598, 0x25174ef561ae685fL ^ 0x652b207011b2da42L ^ key));
            final boolean flag = tag.getBoolean(linkedString3(-1500727772 ^ -1500732992, 0x6941b2ca9e7ff641L ^ 0x30b3d629a2ceb55L ^ key));
            boolean flag2 = true;

            if (tag.hasKey(linkedString4(-699116362 ^ -699114436, 0xcfca4b4650eaf5eaL ^ 0xacdcc682dde2f79bL ^ key), 1))
            {
                flag2 = tag.getBoolean(linkedString5(-773921939 ^ -773919769, 0xd2097e6ed11d5b7L ^ 0x6e361a226019d7c6L ^ key));
            }

            return new PotionEffect(b0, i, b1, flag, flag2);
        }
        else
        {
            return null;
        }
    }

        private static final long keyMaterial = KeyChain.combine(0x22540700505680L ^ 0xea8c231c9a544fb7L, 0x5e826d2dd0bc18daL ^ 0x942d686db4d5960aL, MethodHandles.lookup().lookupClass()).findNext(0x3f2e4967f34a0dddL ^ 0x3f2ec4048fe32f91L);
        private static final Map threadCiphers;
        private static final String[] stringTable;
        private static final String[] stringCache;

        /** Decrypts an entry of the string table with a per-thread DES cipher and caches it. */
        private static String decryptString(final int index, final long key)
        {
            try
            {
                final int cacheIndex = index ^ (int) (key & 0x7FFFL) ^ 2965;

                if (stringCache[cacheIndex] == null)
                {
                    Object[] threadCipher = null;

                    try
                    {
                        threadCipher = (Object[]) threadCiphers.get(Thread.currentThread().getId());

                        if (threadCipher == null)
                        {
                            threadCipher = new Object[3];
                            threadCipher[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                            threadCipher[1] = SecretKeyFactory.getInstance("DES");
                            threadCipher[2] = new IvParameterSpec(new byte[8]);
                            threadCiphers.put(Thread.currentThread().getId(), threadCipher);
                        }
                    }
                    catch (final Exception e)
                    {
                        throw new RuntimeException("flashy/xA", e);
                    }

                    final byte[] desKey = new byte[8];

                    desKey[0] = (byte)(key >>> 56);

                    for (int i=1;i<8;++i)
                    {
                        desKey[i] = (byte)(key << (i * 8) >>> 56);
                    }

                    final SecretKey secretKey = ((SecretKeyFactory) threadCipher[1]).generateSecret(new DESKeySpec(desKey));
                    ((Cipher) threadCipher[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) threadCipher[2]);
                    final byte[] val = ((Cipher) threadCipher[0]).doFinal(stringTable[cacheIndex].getBytes("ISO-8859-1"));
                    stringCache[cacheIndex] = decodeUtf8Bytes(val);
                }

                return stringCache[cacheIndex];
            }
            catch (final Throwable t)
            {
                throw rethrow(t);
            }
        }

        /** Decodes decrypted bytes; lead bytes below 0xC0 stand for themselves. */
        private static String decodeUtf8Bytes(final byte[] bytes)
        {
            int count = 0;
            final int length = bytes.length;
            final char[] chars = new char[length];
            int i = 0;

            while (i < length)
            {
                final int lead = 0xFF & bytes[i];

                if (lead < 0xC0)
                {
                    chars[count++] = (char) lead;
                }
                else if (lead < 0xE0)
                {
                    final char high = (char) ((char) (lead & 0x1F) << 6);
                    i++;
                    chars[count++] = (char) (high | (char) (bytes[i] & 0x3F));
                }
                else if (i < length - 2)
                {
                    final char high = (char) ((char) (lead & 0x0F) << 12);
                    i++;
                    final char middle = (char) (high | (char) (bytes[i] & 0x3F) << 6);
                    i++;
                    chars[count++] = (char) (middle | (char) (bytes[i] & 0x3F));
                }

                i++;
            }

            return new String(chars, 0, count);
        }

        private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T
        {
           throw (T) t;
        }

  private static String linkedString0(final int xbefore, final long xafter)
  {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null)
    {
      try
      {
        linked = Linkage.keep(0, Linkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      }
      catch (final LinkageError error)
      {
        linked = Linkage.keep(0, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xbefore, xafter);
    }
    catch (final Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle linkHandle0()
  {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null)
    {
      try
      {
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PotionEffect.class, "", linkType0()), null);
      }
      catch (final ReflectiveOperationException error)
      {
        linked = Linkage.keep(1, null, Linkage.failure(error));
      }
      catch (final LinkageError error)
      {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType linkType0()
  {
    return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
  }

  private static MethodType linkType1()
  {
    return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
  }

  private static String linkedString1(final int xbefore, final long xafter)
  {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null)
    {
      try
      {
        linked = Linkage.keep(2, Linkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      }
      catch (final LinkageError error)
      {
        linked = Linkage.keep(2, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xbefore, xafter);
    }
    catch (final Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }

  private static String linkedString2(final int xbefore, final long xafter)
  {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null)
    {
      try
      {
        linked = Linkage.keep(3, Linkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      }
      catch (final LinkageError error)
      {
        linked = Linkage.keep(3, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xbefore, xafter);
    }
    catch (final Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }

  private static String linkedString3(final int xbefore, final long xafter)
  {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null)
    {
      try
      {
        linked = Linkage.keep(4, Linkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      }
      catch (final LinkageError error)
      {
        linked = Linkage.keep(4, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xbefore, xafter);
    }
    catch (final Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }

  private static String linkedString4(final int xbefore, final long xafter)
  {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null)
    {
      try
      {
        linked = Linkage.keep(5, Linkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      }
      catch (final LinkageError error)
      {
        linked = Linkage.keep(5, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xbefore, xafter);
    }
    catch (final Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }

  private static String linkedString5(final int xbefore, final long xafter)
  {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null)
    {
      try
      {
        linked = Linkage.keep(6, Linkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      }
      catch (final LinkageError error)
      {
        linked = Linkage.keep(6, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xbefore, xafter);
    }
    catch (final Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }

  private static String linkedString6(final int xbefore, final long xafter)
  {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null)
    {
      try
      {
        linked = Linkage.keep(7, Linkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      }
      catch (final LinkageError error)
      {
        linked = Linkage.keep(7, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xbefore, xafter);
    }
    catch (final Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle linkHandle1()
  {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null)
    {
      try
      {
        linked = Linkage.keep(8, MethodHandles.lookup().findStatic(PotionEffect.class, "", linkType2()), null);
      }
      catch (final ReflectiveOperationException error)
      {
        linked = Linkage.keep(8, null, Linkage.failure(error));
      }
      catch (final LinkageError error)
      {
        linked = Linkage.keep(8, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType linkType2()
  {
    return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
  }

  private static String linkedString7(final int xbefore, final long xafter)
  {
    Linkage linked = Linkage.cells.get(9);
    if (linked == null)
    {
      try
      {
        linked = Linkage.keep(9, Linkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      }
      catch (final LinkageError error)
      {
        linked = Linkage.keep(9, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xbefore, xafter);
    }
    catch (final Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }

  private static String linkedString8(final int xbefore, final long xafter)
  {
    Linkage linked = Linkage.cells.get(10);
    if (linked == null)
    {
      try
      {
        linked = Linkage.keep(10, Linkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      }
      catch (final LinkageError error)
      {
        linked = Linkage.keep(10, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xbefore, xafter);
    }
    catch (final Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }

  private static String linkedString9(final int xbefore, final long xafter)
  {
    Linkage linked = Linkage.cells.get(11);
    if (linked == null)
    {
      try
      {
        linked = Linkage.keep(11, Linkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      }
      catch (final LinkageError error)
      {
        linked = Linkage.keep(11, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xbefore, xafter);
    }
    catch (final Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }

  private static String linkedString10(final int xbefore, final long xafter)
  {
    Linkage linked = Linkage.cells.get(12);
    if (linked == null)
    {
      try
      {
        linked = Linkage.keep(12, Linkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      }
      catch (final LinkageError error)
      {
        linked = Linkage.keep(12, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xbefore, xafter);
    }
    catch (final Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }

  private static String linkedString11(final int xbefore, final long xafter)
  {
    Linkage linked = Linkage.cells.get(13);
    if (linked == null)
    {
      try
      {
        linked = Linkage.keep(13, Linkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      }
      catch (final LinkageError error)
      {
        linked = Linkage.keep(13, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xbefore, xafter);
    }
    catch (final Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }

  private static String linkedString12(final int xbefore, final long xafter)
  {
    Linkage linked = Linkage.cells.get(14);
    if (linked == null)
    {
      try
      {
        linked = Linkage.keep(14, Linkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      }
      catch (final LinkageError error)
      {
        linked = Linkage.keep(14, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xbefore, xafter);
    }
    catch (final Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }

  private static String linkedString13(final int xbefore, final long xafter)
  {
    Linkage linked = Linkage.cells.get(15);
    if (linked == null)
    {
      try
      {
        linked = Linkage.keep(15, Linkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      }
      catch (final LinkageError error)
      {
        linked = Linkage.keep(15, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xbefore, xafter);
    }
    catch (final Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }

  private static String linkedString14(final int xbefore, final long xafter)
  {
    Linkage linked = Linkage.cells.get(16);
    if (linked == null)
    {
      try
      {
        linked = Linkage.keep(16, Linkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      }
      catch (final LinkageError error)
      {
        linked = Linkage.keep(16, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xbefore, xafter);
    }
    catch (final Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }

  private static String linkedString15(final int xbefore, final long xafter)
  {
    Linkage linked = Linkage.cells.get(17);
    if (linked == null)
    {
      try
      {
        linked = Linkage.keep(17, Linkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      }
      catch (final LinkageError error)
      {
        linked = Linkage.keep(17, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xbefore, xafter);
    }
    catch (final Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }

  private static String linkedString16(final int xbefore, final long xafter)
  {
    Linkage linked = Linkage.cells.get(18);
    if (linked == null)
    {
      try
      {
        linked = Linkage.keep(18, Linkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      }
      catch (final LinkageError error)
      {
        linked = Linkage.keep(18, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(xbefore, xafter);
    }
    catch (final Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }

        /** Resolves a string site once and pins its target to the decrypted constant. */
        private static Object bootstrapConstant(final MethodHandles.Lookup xlookup, final MutableCallSite xcallSite, final String xname, final Object[] xdata)
        {
                final String value = decryptString(((Integer) xdata[0]).intValue(), ((Long) xdata[1]).longValue());
                final MethodHandle constant = MethodHandles.constant(String.class, value);
                final Class[] dropped = new Class[2];
                dropped[0] = int.class;
                dropped[1] = long.class;
                xcallSite.setTarget(MethodHandles.dropArguments(constant, 0, dropped));
                return value;
        }

        private static CallSite bootstrapCallSite(final MethodHandles.Lookup xlookup, final String xname, final MethodType xtype)
        {
                final MutableCallSite callSite = new MutableCallSite(xtype);

                try
                {
                        final MethodHandle mh = linkHandle1().asCollector(Object[].class, xtype.parameterCount());
                        final Object data[] = new Object[3];
                        data[0] = xlookup;
                        data[1] = callSite;
                        data[2] = xname;

                        callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(mh, 0, data), xtype));
                }
                catch (final Exception e)
                {
                        throw new RuntimeException("flashy/xA" + " : " + xname + " : " + xtype.toString(), e);
                }

                return callSite;
        }

            	static
            	{
                        	try
                        	{
                                threadCiphers = new HashMap(13);

                                final long tableKey = keyMaterial ^ (0x9a0fd87a8f3d19e1L ^ 0x9a0fa7c673ecc771L);
                                final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                                final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                                final byte[] desKey = new byte[8];

                                desKey[0] = (byte)(tableKey >>> 56);

                                for (int i=1;i<8;++i)
                                {
                                        desKey[i] = (byte)(tableKey << (i * 8) >>> 56);
                                }

                                cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(desKey)), new IvParameterSpec(new byte[8]));

                                final String[] table = new String[16];
                                int index = 0;
                                String encoded = "";
                                int encodedLength = encoded.length();
                                int chunkLength = 24;
                                int chunkStart = -1;
                                boolean secondSegment = false;

                                // the table is stored in two segments of length-prefixed chunks
                                while (true)
                                {
                                        ++chunkStart;
                                        final String chunk = encoded.substring(chunkStart, chunkStart + chunkLength);
                                        table[index++] = decodeUtf8Bytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();

                                        if ((chunkStart += chunkLength) < encodedLength)
                                        {
                                                chunkLength = encoded.charAt(chunkStart);
                                                continue;
                                        }

                                        if (secondSegment)
                                        {
                                                break;
                                        }

                                        encoded = "";
                                        encodedLength = encoded.length();
                                        chunkLength = 24;
                                        chunkStart = -1;
                                        secondSegment = true;
                                }

                                stringTable = table;
                                stringCache = new String[16];
                                logger = LogManager.getLogger();
                        	}
                        	catch (final Throwable e)
                        	{
                                	throw rethrow(e);
                        	}
            	}

    /** Lazily linked call sites and method handles, one cell each. */
    private static final class Linkage
    {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(19);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int cell, final Object value, final LinkageError error)
        {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get()
        {
            if (error != null)
            {
                throw error;
            }
            return value;
        }

        static Object site(final MethodHandle bootstrap, final Object... arguments)
        {
            try
            {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite))
                {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2]))
                {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (final Error error)
            {
                throw error;
            }
            catch (final Throwable thrown)
            {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... arguments)
        {
            try
            {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (final Error error)
            {
                throw error;
            }
            catch (final Throwable thrown)
            {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(final ReflectiveOperationException thrown)
        {
            if (thrown.getCause() instanceof LinkageError)
            {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException)
            {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException)
            {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException)
            {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T
        {
            throw (T) thrown;
        }
    }
}
