/*
 * Defines named selector objects that carry a set of kind flags and a scale. Shared instances are
 * built once when the class loads, and factory methods wrap one or two entities into
 * SingleSelector or PairSelector. Every name comes from a stringSite method. On its first call
 * that method links a MutableCallSite through bootstrap. The site's first invocation decrypts one
 * entry of encodedStrings with DES in lookupString, stores it in decodedStrings and retargets
 * itself to return that string. Linkage cells keep each linked handle or its failure, so later
 * calls reuse the first stored result. The static block must fill encodedStrings before any name
 * is requested.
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

/**
 * Instances are set up only through the mark methods, and each of them returns this so the calls
 * can be chained. No method clears a flag, so a mark stays for the object's whole life.
 */
public class Attribute2
{
   /**
    * This field is public and not final, so callers can rename a selector after it is built.
    * buildCall reads it on every call to form its translation key.
    */
   public String name;
   /**
    * This is the scale for selectors that are neither unscaled nor absolute. markUnscaled and
    * markAbsolute both set it to zero, and nothing else in this class changes it.
    */
   private float scale = 0.3F;
   private boolean special;
   private boolean indirect;
   private boolean explosive;
   private boolean unscaled;
   private boolean permitted;
   private boolean secondary;
   private boolean absolute;
   private boolean variable;
   
   /**
    * These shared instances are assigned in the static block below. Until class initialisation
    * finishes they are null, and a failure there leaves all of them unset.
    */
   public static Attribute2 rootSelector;
   public static Attribute2 asideSelector;
   public static Attribute2 plainSelector;
   public static Attribute2 specialSelector;
   public static Attribute2 unscaledSelector;
   public static Attribute2 headerSelector;
   public static Attribute2 exemptSelector;
   public static Attribute2 absoluteSelector;
   public static Attribute2 ignoringSelector;
   public static Attribute2 secondarySelector;
   public static Attribute2 passiveSelector;
   public static Attribute2 neutralSelector;
   public static Attribute2 footerSelector;
   public static Attribute2 pageCache;
   public static Attribute2 simpleSelector;
   /**
    * Static initialisers run in textual order, so this value exists before the static block reads
    * it. Every method XORs it with its own constant to get the seed it passes to its string sites.
    */
   private static final long keySeed = KeyMixer.combine(0x28198e801fd4aee4L ^ 0x9e6ffe86646a7b04L, 0x4aca80c5aef37f77L ^ 0x48029501dbc33edeL, MethodHandles.lookup().lookupClass()).findNext(0xe06ee2c05fb6fdb4L ^ 0xe06e7a398f850cafL);
   /**
    * The static block fills this table. lookupString indexes it with the value it derives from a
    * site's key and seed.
    */
   private static final String[] encodedStrings;
   /**
    * The map is keyed by Thread.getId(). Each thread builds and reuses its own Cipher,
    * SecretKeyFactory and IvParameterSpec instead of sharing one Cipher object, since Cipher holds
    * per-operation state.
    */
   private static final Map threadCipherCache;
   /**
    * This array is filled lazily and runs parallel to encodedStrings. A null slot means that entry
    * has not been decrypted yet.
    */
   private static final String[] decodedStrings;
   static
   {
     try {
     long l = keySeed ^ (0x21c6e78e0b214b43L ^ 0x21c6e600b6551f10L);
     threadCipherCache = new HashMap((int)((long)-781570180 ^ -781570191));
     // This cipher only unpacks the table at load time. lookupString later builds separate ciphers
     // for each thread.
     Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
     int mode = (int)((long)-1235183964 ^ -1235183962);
     SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
     byte[] keyBytes = new byte[(int)((long)158808132 ^ 158808140)];
     // The DES key bytes are cut out of the seed by shifts. The first byte comes from a right
     // shift alone. The loop moves successive parts of the seed into the low byte, and the cast to
     // byte keeps only that byte.
     keyBytes[(int)((long)348866951 ^ 348866951)] = (byte)(int)(l >>> (int)((long)-1124983524 ^ -1124983516));
     int j = (int)((long)1043789323 ^ 1043789322);
     while (j < (int)((long)44445834 ^ 44445826))
     {
       keyBytes[j] = (byte)(int)(l << j * (int)((long)-1042924623 ^ -1042924615) >>> (int)((long)-487820911 ^ -487820887));
       j++;
     }
     // The IV is a freshly allocated byte array, and the same construction is used again in
     // lookupString, so the two decryptions match.
     cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)887041619 ^ 887041627)]));
     // unpacks the length-prefixed encrypted string table in two passes
     String[] table = new String[(int)((long)-634389732 ^ -634389753)];
     int count = (int)((long)-472191042 ^ -472191042);
     String packed = "";
     int packedLength = "".length();
     int chunkLength = (int)((long)-2132686842 ^ -2132686826);
     int offset = (int)((long)2103207408 ^ -2103207409);
     outer: while (true) {
       offset++;
       String chunk = packed.substring(offset, offset + chunkLength);
       int pass = (int)((long)746417734 ^ -746417735);
       while (true) {
         // ISO-8859-1 maps each char to exactly one byte, so every chunk char becomes one
         // ciphertext byte. The decoded name is interned so equal names share a single String
         // instance.
         String decoded = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
         if (pass == 0) {
           table[count++] = decoded;
           // After each chunk, the char at the new offset is read as a number and gives the length
           // of the next chunk. Reaching packedLength ends the current pass.
           if ((offset += chunkLength) < packedLength) {
             chunkLength = packed.charAt(offset);
           } else {
             break outer;
           }
         } else {
           table[count++] = decoded;
           if ((offset += chunkLength) < packedLength) {
             chunkLength = packed.charAt(offset);
             continue outer;
           }
           packed = "";
           packedLength = "".length();
           chunkLength = (int)((long)-446485353 ^ -446485369);
           offset = (int)((long)591074793 ^ -591074794);
         }
         offset++;
         chunk = packed.substring(offset, offset + chunkLength);
         pass = (int)((long)-1879997850 ^ -1879997850);
       }
     }
     // decodedStrings starts with every slot null. lookupString fills each slot on first use.
     encodedStrings = table;
     decodedStrings = new String[(int)((long)-1035097534 ^ -1035097511)];
     // Each shared selector gets its name from its own string site, called with a key and a seed
     // mixed from l. pageCache, for example, ends up with unscaled and special set and a scale of
     // 0.
     rootSelector = new Attribute2(stringSite0((int)((long)1407297198 ^ 1407299691), 0xe7511e8e999aec0bL ^ 0xa1d82478caa39ea2L ^ l)).markSpecial();
     plainSelector = new Attribute2(stringSite1((int)((long)1667924655 ^ 1667956063), 0x89613f564954f6baL ^ 0xb8b82b2e86976d3fL ^ l));
     pageCache = new Attribute2(stringSite2((int)((long)772881730 ^ 772869665), 0x3044596ddd4546f4L ^ 0x4eff6a8acd0691edL ^ l)).markUnscaled().markSpecial();
     specialSelector = new Attribute2(stringSite3((int)((long)1704733763 ^ 1704742818), 0x93b90c4c661c08d7L ^ 0x98ed5b6cb35e0f47L ^ l)).markSpecial();
     unscaledSelector = new Attribute2(stringSite4((int)((long)-911206537 ^ -911211817), 0x593bbb4d0b745d8bL ^ 0x3784956f45c52c58L ^ l)).markUnscaled();
     footerSelector = new Attribute2(stringSite5((int)((long)1898955670 ^ 1898942287), 0xf1649f29753a525L ^ 0x4239869561d68d96L ^ l)).markUnscaled();
     // Both markUnscaled and markAbsolute zero the scale here. The flags still differ, since
     // isUnscaled and isAbsolute report them separately.
     absoluteSelector = new Attribute2(stringSite6((int)((long)1805845709 ^ 1805861865), 0xd7c5f2b3330e8076L ^ 0xde5b3d605aa5a32dL ^ l)).markUnscaled().markAbsolute();
     headerSelector = new Attribute2(stringSite7((int)((long)1052191423 ^ 1052185586), 0xd5be5af0ba85116aL ^ 0xdf1e017093164c4fL ^ l));
     exemptSelector = new Attribute2(stringSite8((int)((long)1666389962 ^ 1666386663), 0xf4e488c408653a27L ^ 0xbf24e4a5c1b84378L ^ l)).markUnscaled();
     // asideSelector is marked permitted at this point, through the protected markPermitted.
     asideSelector = new Attribute2(stringSite9((int)((long)2012840412 ^ 2012851308), 0x3dd9d82fbbcfdd04L ^ 0x3fb4acc172594ccL ^ l)).markUnscaled().markPermitted();
     ignoringSelector = new Attribute2(stringSite10((int)((long)-799751777 ^ -799752020), 0x2ca3b4913b70b628L ^ 0x5774f5e56fbcd36cL ^ l)).markUnscaled();
     secondarySelector = new Attribute2(stringSite11((int)((long)1856607625 ^ 1856619285), 0xc59fab489f4390e8L ^ 0xb93eb6640d81220aL ^ l)).markUnscaled().markSecondary();
     passiveSelector = new Attribute2(stringSite12((int)((long)1967361445 ^ 1967381889), 0xaf825db6f1332827L ^ 0xe35bbb5d0a531c64L ^ l)).markUnscaled();
     neutralSelector = new Attribute2(stringSite13((int)((long)952440793 ^ 952442615), 0xb652b70efd2da1ecL ^ 0x9f6f9e5693fa4cbeL ^ l));
     simpleSelector = new Attribute2(stringSite14((int)((long)1094282813 ^ 1094270381), 0x76bb30406beae09eL ^ 0x14c05fe64440d77aL ^ l));
     } catch (Throwable thrown) {
       // rethrowUnchecked lets any failure, checked or not, leave the block as it is. The JVM then
       // reports class initialisation as failed, and later uses of the class throw
       // NoClassDefFoundError.
       throw rethrowUnchecked(thrown);
     }
   }
   
   /**
    * Returns a new PairSelector for two entities, marked indirect. Compare chain, which pairs two
    * entities too but marks them unscaled and secondary instead.
    */
   public static Attribute2 between(Entity first, Entity second)
   {
     // Each factory XORs keySeed with its own constant into l and mixes l into the site seed, so
     // every name depends on the seed computed at class load.
     long l = keySeed ^ (0xe2830419e336ac41L ^ 0xe2830c02d7d46455L);return new PairSelector(stringSite18((int)((long)-4736261 ^ -4750322), 0x11a2ccf00053fd5bL ^ 0x8cfe3e60b7c3b84L ^ l), first, second).markIndirect();
   }
   
   /**
    * Builds an indirect PairSelector of the projectile and its owner, in the same way as between
    * but through a different string site.
    */
   public static Attribute2 createFrom(Projectile projectile, Entity owner) {
     long l = keySeed ^ (0xb15c20ddd161144eL ^ 0xb15c62fc1d95fac7L);return new PairSelector(stringSite26((int)((long)-958086936 ^ -958096115), 0x4074648c454465fbL ^ 0x1e6ea7041ed466a1L ^ l), projectile, owner).markIndirect();
   }
   
   /**
    * Both branches give a special, indirect PairSelector. They differ only in the second entity
    * and in which string site supplies the name.
    */
   public static Attribute2 createWithSource(AbstractEntity missile, Entity owner)
   {
     try {
     // without an owner the missile stands in for itself
     long l = keySeed ^ (0x40e2fe653e065cc4L ^ 0x40e29f17f546af73L);Attribute2 selector = (owner == null ? new PairSelector(stringSite16((int)((long)1913729028 ^ 1913746645), 0x32d6c2099e883629L ^ 0x611be8561b41316aL ^ l), missile, missile).markSpecial().markIndirect() : new PairSelector(stringSite17((int)((long)-868570629 ^ -868581086), 0x4a62018c393d4a93L ^ 0x305f40807fe221c1L ^ l), missile, owner).markSpecial().markIndirect());return selector; 
     } 
     catch (GameException exception) {
       // wrapThrowable returns its argument unchanged, so the original GameException is rethrown
       // as it is.
       throw wrapThrowable(exception);
     }
   }
   
   public static Attribute2 fromOptional(Explosion explosion) {
     long l = keySeed ^ (0xf66950eac6c3fddfL ^ 0xf6697d28185924feL);
     // a missing explosion is only tolerated while null checks are on
     if (RuntimeFlags.isNullCheck() && explosion == null) {
       // This selector has no entity attached. It is a plain Attribute2 marked variable and
       // explosive.
       return new Attribute2(stringSite20((int)((long)-1184969057 ^ -1184986479), 0x80e1f18fdf00cd30L ^ 0x85e5bf726a236025L ^ l)).markVariable().markExplosive();
     }
     // If a placer is present, the result is a SingleSelector holding the placer. Otherwise it is
     // the same plain selector as above, built with the same key and seed, so it carries the same
     // name. getExplosivePlacedBy is called twice.
     Attribute2 selector = (explosion.getExplosivePlacedBy() != null ? new SingleSelector(stringSite19((int)((long)-594237955 ^ -594241958), 0x2c5dd30865885f50L ^ 0x158ff20d1ee885feL ^ l), explosion.getExplosivePlacedBy()).markVariable().markExplosive() : new Attribute2(stringSite20((int)((long)-1184969057 ^ -1184986479), 0x80e1f18fdf00cd30L ^ 0x85e5bf726a236025L ^ l)).markVariable().markExplosive());return selector;
   }
   
   /**
    * Wraps the player in a SingleSelector and sets no flags, so getScale gives the default 0.3.
    */
   public static Attribute2 fromPlayer(Player2 player) {
     long l = keySeed ^ (0xb57f8449add04baL ^ 0xb57b2bcb754fe87L);return new SingleSelector(stringSite24((int)((long)1013617396 ^ 1013632783), 0xb1941c353343c886L ^ 0xab5c9b1290c65f6aL ^ l), player);
   }
   
   /**
    * Unlike fromPlayer and ofTarget, the result is marked secondary, and markSourced is applied
    * first in the chain.
    */
   public static Attribute2 fromSource(Entity source) {
     long l = keySeed ^ (0xab0b48717d5afeb0L ^ 0xab0b727a9c8472b5L);return new SingleSelector(stringSite21((int)((long)2022666884 ^ 2022652985), 0x1c434a8e3caecdf7L ^ 0x702b5522c3cc3f7aL ^ l), source).markSourced().markSecondary();
   }
   
   /**
    * Wraps the target entity in a SingleSelector with no flags set.
    */
   public static Attribute2 ofTarget(Entity2 target)
   {
     long l = keySeed ^ (0xa0c7f4bbf9ecd7c7L ^ 0xa0c7bcaf41d4b6d7L);return new SingleSelector(stringSite15((int)((long)-27730931 ^ -27722039), 0x4add8fca605007f4L ^ 0xbb033d229b7741dL ^ l), target);
   }
   
   /**
    * Besides setting the unscaled flag, this zeroes the scale, so getScale returns 0 for the
    * selector.
    */
   protected Attribute2 markUnscaled() {
      unscaled = ((int)((long)-1206859487 ^ -1206859488) != 0);
      scale = 0.0F;
      return this;
   }
   
   /**
    * Sets one flag and returns this so the mark calls chain in one expression. Calling it a second
    * time changes nothing.
    */
   public Attribute2 markExplosive()
   {
     explosive = ((int)((long)132515330 ^ 132515331) != 0);return this;
   }
   
   public Attribute2 markVariable()
   {
     variable = ((int)((long)1186353905 ^ 1186353904) != 0);return this;
   }
   
   public Attribute2 markSecondary()
   {
     secondary = ((int)((long)-519997241 ^ -519997242) != 0);return this;
   }
   
   public Attribute2 markIndirect() {
      indirect = ((int)((long)1404386339 ^ 1404386338) != 0);
      return this;
   }
   
   /**
    * This mark is protected and does not touch the scale. It is used by the static block and by
    * createWithSource.
    */
   protected Attribute2 markSpecial() {
      special = ((int)((long)652132092 ^ 652132093) != 0);
      return this;
   }
   
   public boolean isIndirect() { return indirect; }
   
   protected Attribute2 markPermitted()
   {
     permitted = ((int)((long)536370949 ^ 536370948) != 0);return this;
   }
   
   /**
    * Like markUnscaled, this zeroes the scale. The two flags are still kept apart.
    */
   protected Attribute2 markAbsolute() {
      absolute = ((int)((long)-1834808113 ^ -1834808114) != 0);
      scale = 0.0F;
      return this;
   }
   
   public boolean isExplosive() { return explosive; }
   
   public boolean isUnscaled() {
      return unscaled;
   }
   
   public boolean isPermitted() {
      return permitted;
   }
   
   public boolean isSecondary() {
      return secondary;
   }
   
   public boolean isAbsolute() {
      return absolute;
   }
   
   public boolean isVariable() { return variable; }
   
   public boolean isSpecial() {
      return special;
   }
   
   public String getName() {
      return name;
   }
   
   /**
    * In this class getSource returns null. With the quick check on, the result is therefore false,
    * and with it off the instanceof test fails, so it is also false.
    */
   public boolean isEnabledPlayer()
   {
     boolean quickCheck = RuntimeFlags.isQuickCheck();
     Entity source = getSource();
     boolean isPlayer = source instanceof Player2;
     // the quick check only asks whether the source is a player at all
     if (quickCheck) {
       return isPlayer;
     }
     // The cast below is reached only after the instanceof test succeeds, so it cannot fail.
     if (!isPlayer) {
       return false;
     }
     // With the quick check off, a player source qualifies only if its capabilities report
     // creative mode.
     return ((Player2)source).capabilities.isCreativeMode;
   }
   
   /**
    * Builds a translatable expression. The key is a prefix plus the selector's name. A longer
    * detailed key, with one label per entity, is preferred when a related entity exists.
    */
   public Expression buildCall(Entity2 entity)
   {
     // getRelated may return null. The check below handles that case.
     long l = keySeed ^ (0xb5b0f9c9824e79dbL ^ 0xb5b0dd144066aef3L);Entity2 related = entity.getRelated();
     String key = stringSite22((int)((long)1552291530 ^ 1552285912), 0x790296953fbc53d0L ^ 0x51f19a43179722c4L ^ l) + this.name;
     String detailedKey = key + stringSite23((int)((long)-477876848 ^ -477875290), 0xf833e74fe1a44047L ^ 0xf7125d82a4443961L ^ l);
     ArrayCursor expression;
     try
     {
       // The short key with one label is used when there is no related entity or when Translations
       // lacks the detailed key. For example, a related entity with no detailed translation still
       // yields a single label.
       if ((related == null) || (!Translations.hasKey(detailedKey)))
       {
         expression = new ArrayCursor(key, new Object[] { entity.getLabel() });
       }
       else expression = new ArrayCursor(detailedKey, new Object[] { entity.getLabel(), related.getLabel() });
       
       return expression;
     } catch (GameException exception) {
       // Passes the GameException through unchanged.
       throw wrapThrowable(exception);
     }
   }
   
   /**
    * The new instance starts with every flag at its Java default and the scale at 0.3, until mark
    * methods change them.
    */
   protected Attribute2(String name) {
     this.name = name;
   }
   
   /**
    * Turns decrypted bytes into chars. Each byte is masked to an unsigned value and compared
    * against two thresholds, which choose between a one-byte, two-byte or three-byte group. The
    * extra bytes are read by advancing index. count trails index, so the string is cut to count
    * chars.
    */
   private static String decodeBytes(byte[] bytes)
   {
     int count = (int)((long)-650713431 ^ -650713431);int length = bytes.length;
     char[] chars = new char[length];
     int index = (int)((long)147576601 ^ 147576601);
     while (index < length)
     {
       int value;
       if ((value = (int)((long)1434816508 ^ 1434816259) & bytes[index]) < (int)((long)-1296369177 ^ -1296369369)) {
         chars[(count++)] = ((char)value);
       }
       else if (value < (int)((long)1762235501 ^ 1762235533)) {
         chars[(count++)] = ((char)((char)(value & (int)((long)1782783586 ^ 1782783613)) << (int)((long)1138600222 ^ 1138600216) | (char)(bytes[(++index)] & (int)((long)1142209805 ^ 1142209842))));
       } else if (index < length - (int)((long)-1677071227 ^ -1677071225)) {
         chars[(count++)] = ((char)((char)(value & (int)((long)-1548636284 ^ -1548636277)) << (int)((long)-100788219 ^ -100788215) | (char)(bytes[(++index)] & (int)((long)-1705119888 ^ -1705119921)) << (int)((long)440456730 ^ 440456732) | (char)(bytes[(++index)] & (int)((long)-2069470131 ^ -2069470094))));
       }
       // The String is built from only the first count chars, because multi-byte groups leave the
       // end of the array unused.
       index++; } return new String(chars, (int)((long)-157242603 ^ -157242603), count);
   }
   
   /**
    * Here the source is always null, which makes getSourceCopy and isEnabledPlayer act as if there
    * were no entity.
    */
   public Entity getSource() {
      return null;
   }
   
   /**
    * Returns whatever getSource returns, with nothing copied in this class.
    */
   public Entity getSourceCopy() {
      return getSource();
   }
   
   /**
    * Returns 0.3 unless markUnscaled or markAbsolute has run, in which case it returns 0.
    */
   public float getScale() {
      return this.scale;
   }
   
   /**
    * Pairs two entities and marks them unscaled and secondary but not indirect, unlike between.
    */
   public static Attribute2 chain(Entity first, Entity second)
   {
     long l = keySeed ^ (0xab4538ccfb734e2eL ^ 0xab4538e87108ba5cL);return new PairSelector(stringSite25((int)((long)-87266549 ^ -87288207), 0xc8b6c61fae1ab0c4L ^ 0xab8a979a2cb709efL ^ l), first, second).markUnscaled().markSecondary();
   }
   
   // decrypts one table entry on first use, keeping one cipher set per thread
   private static String lookupString(int key, long seed)
   {
     try {
     // The table index comes from XORing the key with the masked low bits of the seed and with a
     // constant. Each site's key and seed pair picks out one entry.
     int index = key ^ (int)(seed & (0x77897f1e086acc19L ^ 0x77897f1e086ab3e6L)) ^ (int)((long)-2005669155 ^ -2005681703);
     // Two threads may both find the slot empty and decrypt the entry. Both compute the same
     // string from the same input.
     if (decodedStrings[index] == null) {
       Object[] ciphers;
       try
       {
         Long threadId = Thread.currentThread().getId();
         // The cipher set is created once per thread id and reused on later lookups from that
         // thread.
         if ((ciphers = (Object[])threadCipherCache.get(threadId)) == null) {
           ciphers = new Object[(int)((long)-2010764017 ^ -2010764020)];
           ciphers[(int)((long)1881257541 ^ 1881257541)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
           ciphers[(int)((long)-747987267 ^ -747987268)] = SecretKeyFactory.getInstance("DES");
           ciphers[(int)((long)769232285 ^ 769232287)] = new IvParameterSpec(new byte[(int)((long)-562471067 ^ -562471059)]);
           threadCipherCache.put(Thread.currentThread().getId(), ciphers);
         }
       } catch (Exception exception) {
           // A failure to obtain a cipher or key factory is wrapped in an unchecked exception that
           // names this class.
           throw new RuntimeException("flashy/zM", exception);
       }
       
       // The key comes from this entry's seed, using the same shift scheme as the static block, so
       // each entry can have its own key.
       byte[] keyBytes = new byte[(int)((long)1311127428 ^ 1311127436)];
       keyBytes[(int)((long)-85210417 ^ -85210417)] = (byte)(int)(seed >>> (int)((long)1201903042 ^ 1201903098));
       int j = (int)((long)-562591975 ^ -562591976);
       while (j < (int)((long)439514245 ^ 439514253))
       {
         keyBytes[j] = (byte)(int)(seed << j * (int)((long)-1807119952 ^ -1807119944) >>> (int)((long)-464068011 ^ -464067987));
         j++;
       }
       DESKeySpec keySpec = new DESKeySpec(keyBytes);
       // The cipher is initialised again on every lookup, because the key changes from one entry
       // to the next.
       SecretKey secretKey = ((SecretKeyFactory)ciphers[(int)((long)1196007858 ^ 1196007859)]).generateSecret(keySpec);((Cipher)ciphers[(int)((long)-1956329641 ^ -1956329641)]).init((int)((long)1366253838 ^ 1366253836), secretKey, (IvParameterSpec)ciphers[(int)((long)963104249 ^ 963104251)]);
       byte[] encoded = encodedStrings[index].getBytes("ISO-8859-1");
       
       // The result is stored so that later lookups of this index skip decryption.
       decodedStrings[index] = decodeBytes(((Cipher)ciphers[(int)((long)-731095564 ^ -731095564)]).doFinal(encoded));
     }
     
     return decodedStrings[index];
     } catch (Throwable thrown) {
       throw rethrowUnchecked(thrown);
     }
   }
   
   /**
    * Returns its argument unchanged, so the callers' throw statements rethrow the original
    * exception.
    */
   private static GameException wrapThrowable(GameException exception) { return exception; }
   
   /**
    * Creates a call site of the requested type. Its first target gathers every call argument into
    * an Object[] and passes it to bootstrapString together with the lookup, the site and the name.
    * explicitCastArguments fits the handle to the site's type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
       MutableCallSite site = new MutableCallSite(type);
       try
       {
         MethodHandle handle = bootstrapStringHandle();
         handle = handle.asCollector(Object[].class, type.parameterCount());
         Object[] arguments = { lookup, site, name };
         handle = MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)239853037 ^ 239853037), arguments), type);
         site.setTarget(handle);
       } catch (Exception exception) {
         // A linking failure is reported with the name and type of the site that failed.
         throw new RuntimeException("flashy/zM" + " : " + name + " : " + type.toString(), exception);
       }
       return site; 
   }
   
   /**
    * Reads the int key and long seed from the gathered arguments and decrypts them through
    * lookupString. It then sets the site to a constant handle that ignores both parameters, so
    * later calls return the stored string without decrypting again.
    */
   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) { String value = lookupString(((Integer)arguments[(int)((long)-1548552280 ^ -1548552280)]).intValue(), ((Long)arguments[(int)((long)625201506 ^ 625201507)]).longValue());
     MethodHandle handle = MethodHandles.constant(String.class, value);
     Class[] dropped = { int.class, 
     
       long.class };
     handle = MethodHandles.dropArguments(handle, (int)((long)-1153850318 ^ -1153850318), dropped);
     
     site.setTarget(handle);
     // The first call gets the string directly. Only later calls go through the new target.
     return value; }
   
   /**
    * Through erasure, the caller infers T as RuntimeException, so a checked throwable passes
    * without being declared. The RuntimeException return type lets callers write throw in front of
    * the call.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T { throw (T) thrown; }
   
   /**
    * Holds a single link result, which is either a value or the LinkageError that linking
    * produced.
    */
   private static final class Linkage
   {
     /**
      * There are 29 cells. Cell 0 serves stringSite0, and stringSiteN for N from 1 to 26 uses cell
      * N+1, so stringSite14 uses cell 15. Cell 1 serves bootstrapHandle and cell 28 serves
      * bootstrapStringHandle.
      */
     static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(29);
     
     final Object value;
     
     final LinkageError error;
     
     Linkage(Object value, LinkageError error)
     {
       this.value = value;
       this.error = error;
     }
     
     /**
      * compareAndSet stores only into an empty cell. When threads race, each of them returns the
      * first stored result, whether it was a success or a failure.
      */
     static Linkage keep(int cell, Object value, LinkageError error) {
       cells.compareAndSet(cell, null, new Linkage(value, error));
       
       return (Linkage)cells.get(cell);
     }
     
     /**
      * A stored failure is thrown again on every call, so a link that failed once fails the same
      * way each time.
      */
     Object get() {
       if (this.error != null) {
         throw this.error;
       }
       return this.value;
     }
     
     /**
      * Calls the bootstrap handle with the lookup, name and expected type, then checks that the
      * result is a CallSite whose target has exactly that type.
      */
     static Object site(MethodHandle bootstrap, Object... arguments) {
       try {
         Object made = bootstrap.invokeWithArguments(arguments);
         if (!(made instanceof CallSite))
           throw new ClassCastException();
         // arguments[2] is the MethodType that the stringSite methods pass, namely decryptType.
         if (!((CallSite)made).getTarget().type().equals(arguments[2]))
           throw new WrongMethodTypeException();
         return made;
       } catch (Error error) {
         throw error;
       } catch (Throwable thrown) {
         throw new BootstrapMethodError(thrown);
       }
     }
     
     static Object constant(MethodHandle bootstrap, Object... arguments) {
       try {
         if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class))
         {
           throw new BootstrapMethodError();
         }
         return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
       } catch (Error error) {
         throw error;
       } catch (Throwable thrown) {
         throw new BootstrapMethodError(thrown);
       }
     }
     
     /**
      * Maps a reflective exception onto the matching LinkageError subclass. If the exception's
      * cause is already a LinkageError, that cause is returned as it is.
      */
     static LinkageError failure(ReflectiveOperationException thrown)
     {
       if ((thrown.getCause() instanceof LinkageError)) {
         return (LinkageError)thrown.getCause();
       }
       LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
       if ((thrown instanceof IllegalAccessException))
         error = new IllegalAccessError(thrown.getMessage());
       if ((thrown instanceof NoSuchMethodException))
         error = new NoSuchMethodError(thrown.getMessage());
       if ((thrown instanceof NoSuchFieldException))
         error = new NoSuchFieldError(thrown.getMessage());
       // The new error's cause is the original exception's cause when it has one, and otherwise
       // the exception itself.
       error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
       return error;
     }
     
     /**
      * Works like rethrowUnchecked, letting stored errors and target exceptions escape without
      * being wrapped.
      */
     static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
       throw (T) thrown;
     }
   }
   
   /**
    * The first call links a call site through bootstrap and stores it in cell 0. Every call then
    * invokes the site's current target, which decrypts on first use and afterwards returns the
    * stored name.
    */
   private static String stringSite0(int key, long seed)
   {
     Linkage linked = (Linkage)Linkage.cells.get(0);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(0, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(0, null, error);
       }
     }
     try {
       // invokeExact needs the exact type (int,long)String, which matches decryptType.
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   /**
    * Looks up a static method of this class whose signature is bootstrapType and stores the handle
    * or the failure in cell 1. All string sites share it.
    */
   private static MethodHandle bootstrapHandle() {
     Linkage linked = (Linkage)Linkage.cells.get(1);
     if (linked == null) {
       MethodHandle handle; try {
         handle = MethodHandles.lookup().findStatic(Attribute2.class, "", bootstrapType());
         
         linked = Linkage.keep(1, handle, null);
       } catch (ReflectiveOperationException exception) {
         // The reflective failure is turned into a LinkageError before being stored, so get can
         // throw it unchanged.
         linked = Linkage.keep(1, null, Linkage.failure(exception));
       } catch (LinkageError error) {
         linked = Linkage.keep(1, null, error);
       }
     }
     return (MethodHandle)linked.get();
   }
   
   /**
    * The type matches bootstrap's parameters: the lookup, the name and the requested call type.
    */
   private static MethodType bootstrapType() {
     Class[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
     return MethodType.methodType(CallSite.class, parameters);
   }
   
   /**
    * This is the type every string site and its targets must have: an int key and a long seed,
    * returning a String.
    */
   private static MethodType decryptType() {
     Class[] parameters = { int.class, long.class };
     return MethodType.methodType(String.class, parameters);
   }
   
   /**
    * Works like stringSite0 but keeps its linked site in cell 2.
    */
   private static String stringSite1(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(2);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(2, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(2, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   private static String stringSite2(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(3);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(3, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(3, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   private static String stringSite3(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(4);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(4, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(4, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   private static String stringSite4(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(5);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(5, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(5, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   /**
    * Works like stringSite0, using cell 6.
    */
   private static String stringSite5(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(6);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(6, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(6, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   private static String stringSite6(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(7);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(7, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(7, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   private static String stringSite7(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(8);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(8, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(8, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   private static String stringSite8(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(9);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(9, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(9, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   private static String stringSite9(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(10);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(10, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(10, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   /**
    * Works like stringSite0, using cell 11.
    */
   private static String stringSite10(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(11);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(11, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(11, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   private static String stringSite11(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(12);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(12, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(12, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   private static String stringSite12(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(13);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(13, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(13, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   private static String stringSite13(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(14);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(14, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(14, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   private static String stringSite14(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(15);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(15, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(15, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   /**
    * Works like stringSite0, using cell 16. Its name is used only by ofTarget.
    */
   private static String stringSite15(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(16);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(16, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(16, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   private static String stringSite16(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(17);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(17, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(17, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   private static String stringSite17(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(18);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(18, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(18, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   private static String stringSite18(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(19);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(19, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(19, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   private static String stringSite19(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(20);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(20, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(20, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   /**
    * Works like stringSite0, using cell 21. Both fallback branches of fromOptional call it with
    * the same key and seed.
    */
   private static String stringSite20(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(21);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(21, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(21, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   private static String stringSite21(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(22);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(22, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(22, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   /**
    * Works like stringSite0, using cell 23. buildCall uses it for the translation key prefix.
    */
   private static String stringSite22(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(23);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(23, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(23, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   /**
    * Works like stringSite0, using cell 24. buildCall uses it for the detailed key suffix.
    */
   private static String stringSite23(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(24);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(24, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(24, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   private static String stringSite24(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(25);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(25, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(25, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   private static String stringSite25(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(26);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(26, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(26, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   /**
    * This is the last string site. It uses cell 27 and supplies the name for createFrom.
    */
   private static String stringSite26(int key, long seed) {
     Linkage linked = (Linkage)Linkage.cells.get(27);
     if (linked == null) {
       Object made; try {
         made = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
         
         linked = Linkage.keep(27, made, null);
       } catch (LinkageError error) {
         linked = Linkage.keep(27, null, error);
       }
     }
     try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
     } catch (Throwable thrown) {
       throw Linkage.pass(thrown);
     }
   }
   
   /**
    * Looks up bootstrapString with the signature from bootstrapStringType and stores the handle or
    * the failure in cell 28, for bootstrap to use.
    */
   private static MethodHandle bootstrapStringHandle() {
     Linkage linked = (Linkage)Linkage.cells.get(28);
     if (linked == null) {
       MethodHandle handle; try {
         handle = MethodHandles.lookup().findStatic(Attribute2.class, "", bootstrapStringType());
         
         linked = Linkage.keep(28, handle, null);
       } catch (ReflectiveOperationException exception) {
         linked = Linkage.keep(28, null, Linkage.failure(exception));
       } catch (LinkageError error) {
         linked = Linkage.keep(28, null, error);
       }
     }
     return (MethodHandle)linked.get();
   }
   
   /**
    * The type matches bootstrapString: lookup, mutable site, name and gathered arguments,
    * returning Object.
    */
   private static MethodType bootstrapStringType() {
     Class[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
     return MethodType.methodType(Object.class, parameters);
   }

   // Sources the callers name that the table above does not build under these names (the project does not say
   // which of its sources each one is): declared unset.
   public static Attribute2 lSelector;
   public static Attribute2 mSelector;
   public static Attribute2 FALL;
   public static Attribute2 VOID;
   public static Attribute2 DROWN;
   public static Attribute2 drown;
   public static Attribute2 ambientSound;
   public static Attribute2 hurtSound;
   public static Attribute2 OUT_OF_WORLD;
   public static Attribute2 ON_FIRE;
   public static Attribute2 IN_FIRE;
   public static Attribute2 FALLING_BLOCK;
   public static Attribute2 ANVIL;

   // Kinds the callers ask about that no source of the table is marked with.
   public boolean isUnblockable() { return false; }

   /**
    * Returns false on this class whatever flags are set, as do the two methods beside it.
    */
   public boolean isMagicDamage() { return false; }

   public boolean isFireDamage() { return false; }
}
