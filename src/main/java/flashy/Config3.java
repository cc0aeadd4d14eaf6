/*
 * Builds a fixed registry of enchantment-like entries, each reachable by integer index and by
 * ResourceLocation name. The static initializer first decrypts a packed DES string table into
 * encodedStrings, then constructs every named constant; each constructor writes itself into
 * registry and registryByName, and the initializer finally gathers the non-null slots into values.
 * Names and messages come from decryptSiteN helpers, which lazily link a MutableCallSite through
 * bootstrap; its first call runs bootstrapConstant and decryptString and then rebinds the site to
 * a constant. The table and both registry structures must exist before the first constructor or
 * decryptSiteN call, so the order inside the static block matters.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Abstract base for registry entries; subclasses pass index, name, weight and category to the
 * constructor and override the hook methods whose defaults return fixed values or do nothing.
 */
public abstract class Config3 {
   public static final Config3 ORIGIN;
   /**
    * Maps a thread id (Long) to an Object[] holding a Cipher, a SecretKeyFactory and an
    * IvParameterSpec, created lazily by decryptString so each thread reuses its own cipher
    * objects.
    */
   private static final Map cipherCache;
   public static final Config3 CHANNEL;
   public static final Config3 MODE;
   public static final Config3 GROUP;
   public static final Config3 RANK;
   public static final Config3 PRIORITY;
   public static final Config3 ZONE;
   public static final Config3 SLOT;
   /**
    * Suffix appended by describe; it stays null until setLabel is called, and StringBuilder then
    * appends the text "null".
    */
   protected String label;
   public static final Config3 OWNER;
   /**
    * Slot of this instance in registry; the constructor rejects an index whose slot is already
    * taken.
    */
   public final int index;
   public static final Config3 JUMP;
   public static final Config3 IDLE;
   public static final Config3 UNIT;
   public static final Config3 DEPTH;
   public static final Config3 QUEUE;
   public static final Config3 TIER;
   /**
    * Plaintext per table slot; a slot stays null until decryptString first decrypts it, and later
    * calls return the stored string.
    */
   private static final String[] decodedCache;
   private final int weight;
   /**
    * Table entries produced by the static initializer's first decryption pass; decryptString
    * decrypts each one again under a key derived from its own siteKey.
    */
   private static final String[] encodedStrings;
   /**
    * Category consulted by accepts; it is public and not final, so it can be replaced after
    * construction.
    */
   public EnchantmentCategory kind;
   /**
    * Non-null registry entries in ascending index order, with empty slots left out.
    */
   public static final Config3[] values;
   public static final Config3 NONE;
   /**
    * Array indexed by each entry's index; its length bounds the valid ids for byId and for the
    * constructor.
    */
   private static final Config3[] registry;
   /**
    * Base key for the class; every method derives its own long from it by XOR with a constant, and
    * the static initializer's stringKey feeds each site key passed to decryptSiteN.
    */
   private static final long key = KeyProvider.create(0x8511b6d2a76ddd4cL ^ 0xa4674405561f6ee0L, 0xe6974e3406547a9L ^ 0xeb2675a0375174c1L, MethodHandles.lookup().lookupClass()).derive(0xcfce8c0163b2608eL ^ 0xcfce4eaa78e23f64L);
   public static final Config3 LOOT_BONUS;
   public static final Config3 ARROW_FIRE;
   public static final Config3 KNOCKBACK;
   public static final Config3 BASE_EXTRA;
   /**
    * Name-to-instance map; the constructor checks only index collisions, so a second entry with an
    * equal name replaces the first entry's mapping here while both stay in registry.
    */
   private static final Map registryByName;
   public static final Config3 LEVEL;
   public static final Config3 LEVEL_ALT;
   public static final Config3 ARROW_KNOCKBACK;
   public static final Config3 BASE;
   private static boolean assertionsDisabled;
   public static final Config3 AQUA_AFFINITY;

   // Decrypts the string table, then creates and registers every instance.
   static {
      try {
         // stringKey both keys the table cipher below and is XORed into every site key passed to
         // decryptSiteN, so all string lookups depend on the class key.
         long stringKey = key ^ (0x5741026fc22947a3L ^ 0x57412c04bac521ddL);
         cipherCache = new HashMap<>((int)((long)-1411810531 ^ -1411810544));
         // Same DES/CBC/PKCS5Padding setup that decryptString uses, but here one cipher is keyed
         // once from stringKey and decrypts every chunk of the packed table.
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int cipherMode = (int)((long)-1763520581 ^ -1763520583);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)((long)1439453239 ^ 1439453247)];
         // The first key byte comes from the high bits of stringKey; the loop fills the remaining
         // bytes by shifting stringKey left in proportion to keyIndex and then unsigned right, so
         // each position takes a different slice of the long.
         keyBytes[(int)((long)-342004065 ^ -342004065)] = (byte)((int)(stringKey >>> (int)((long)143464095 ^ 143464103)));

         int keyIndex = (int)((long)1250429346 ^ 1250429347);
         while (keyIndex < (int)((long)1997713444 ^ 1997713452)) {
            keyBytes[keyIndex] = (byte)((int)(stringKey << keyIndex * (int)((long)204498493 ^ 204498485) >>> (int)((long)-1159607850 ^ -1159607826)));
            keyIndex++;
            if (assertionsDisabled) {
               throw null;
            }
         }

         // DESKeySpec reads its key from the start of keyBytes, so the array must be filled before
         // this call.
         cipher.init(cipherMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)-1293341891 ^ -1293341899)]));
         // Receives each decrypted chunk in order; once complete it becomes encodedStrings, still
         // ciphered for the per-slot second pass in decryptString.
         String[] decoded = new String[(int)((long)39073914 ^ 39073894)];
         int count = (int)((long)-507711489 ^ -507711489);
         // The packed data is a run of length-prefixed chunks: the character at position holds the
         // length of the chunk that follows, and position is advanced one step past it before each
         // substring.
         String data = "";
         int dataLength = "".length();
         int chunkLength = (int)((long)-1200684030 ^ -1200683990);
         int position = (int)((long)-1313814743 ^ 1313814742);

         outer:
         while (true) {
            // Steps past the length character so the substring starts at the first character of
            // the chunk.
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = (int)((long)1735812228 ^ -1735812229);
            if (assertionsDisabled) {
               throw null;
            }

            do {
               // ISO-8859-1 maps each char in the range 0 to 255 to a single byte, so the String
               // form gives back the original ciphertext bytes; interning shares equal entries.
               String text = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               // stage tells which block of chunks is being read: the default branch handles one
               // block and then loads the next, and case 0 handles the last block and goes on to
               // registration.
               switch (stage) {
               case 0: {
                  decoded[count++] = text;
                  // Moves past the chunk just stored; if data remains, the next length is read and
                  // the switch is left so the bottom of the do-loop decrypts the next chunk under
                  // case 0.
                  if ((position += chunkLength) < dataLength) {
                     chunkLength = data.charAt(position);
                     if (assertionsDisabled) {
                        throw null;
                     }
                     break;
                  }

                  // The table is complete here; it is published and decodedCache is allocated
                  // before the constructors below call decryptSiteN, which reads both arrays.
                  encodedStrings = decoded;
                  decodedCache = new String[(int)((long)-1203497051 ^ -1203497031)];
                  if (assertionsDisabled) {
                     throw null;
                  }

                  // registry and registryByName must exist before the first constructor runs,
                  // because each constructor writes to both.
                  registry = new Config3[(int)((long)-774324199 ^ -774323943)];
                  registryByName = Maps.newHashMap();
                  // Each constant passes its index, a name decrypted through its own call site, a
                  // weight and further arguments to a subclass constructor, and that constructor
                  // registers the instance; a repeated index throws and aborts class
                  // initialization.
                  BASE = new BaseEnchantment((int)((long)-762643200 ^ -762643200), new ResourceLocation(decryptSite0((int)((long)794430911 ^ 794457686), 0x75b544ad47b32e65L ^ 0x725204a8670a616bL ^ stringKey)), (int)((long)-659854798 ^ -659854792), (int)((long)4182210 ^ 4182210));
                  CHANNEL = new BaseEnchantment((int)((long)-1720359080 ^ -1720359079), new ResourceLocation(decryptSite1((int)((long)1402256823 ^ 1402263604), 0xb97d42cbffb603e5L ^ 0xa313d05439fb5288L ^ stringKey)), (int)((long)-1716955653 ^ -1716955650), (int)((long)989658537 ^ 989658536));
                  DEPTH = new BaseEnchantment((int)((long)-928709446 ^ -928709448), new ResourceLocation(decryptSite2((int)((long)-1746519146 ^ -1746533328), 0xfbd0f96138763328L ^ 0x817c1a0e377bb862L ^ stringKey)), (int)((long)613539565 ^ 613539560), (int)((long)-913173494 ^ -913173496));
                  NONE = new BaseEnchantment((int)((long)1752447296 ^ 1752447299), new ResourceLocation(decryptSite3((int)((long)2012383146 ^ 2012383277), 0x955f8c7fea57f262L ^ 0x993c3cf1dc6f491aL ^ stringKey)), (int)((long)-1223890799 ^ -1223890797), (int)((long)-271469556 ^ -271469553));
                  BASE_EXTRA = new BaseEnchantment((int)((long)-502587109 ^ -502587105), new ResourceLocation(decryptSite4((int)((long)276538869 ^ 276542599), 0x4c1d62bc7184dca5L ^ 0x7fc593c877267920L ^ stringKey)), (int)((long)783299353 ^ 783299356), (int)((long)-1501729590 ^ -1501729586));
                  GROUP = new MeleeDamage((int)((long)-1370515171 ^ -1370515176), new ResourceLocation(decryptSite5((int)((long)245897369 ^ 245911462), 0x340d76adee6680a9L ^ 0x1809f874f16e6365L ^ stringKey)), (int)((long)-823243845 ^ -823243847));
                  AQUA_AFFINITY = new AquaAffinity((int)((long)1519820361 ^ 1519820367), new ResourceLocation(decryptSite6((int)((long)-210634397 ^ -210647777), 0xa940153bb5f5e147L ^ 0xb3f6401fb891e9c9L ^ stringKey)), (int)((long)1290695695 ^ 1290695693));
                  IDLE = new Thorns((int)((long)95902108 ^ 95902107), new ResourceLocation(decryptSite7((int)((long)1159662387 ^ 1159688894), 0xf7ba08139244850fL ^ 0xe08555b8bf5bc869L ^ stringKey)), (int)((long)1395831364 ^ 1395831365));
                  JUMP = new DepthStrider((int)((long)-239546697 ^ -239546689), new ResourceLocation(decryptSite8((int)((long)-1275142895 ^ -1275138628), 0x7693e4653d36e3feL ^ 0x1b098c5b5553e7a5L ^ stringKey)), (int)((long)298416626 ^ 298416624));
                  LEVEL = new BaseEnchantment((int)((long)40099981 ^ 40099997), new ResourceLocation(decryptSite9((int)((long)-687363076 ^ -687345009), 0x19dd263b050b5407L ^ 0x3704ce82be6d3992L ^ stringKey)), (int)((long)777682425 ^ 777682419), (int)((long)2034719744 ^ 2034719744));
                  LEVEL_ALT = new BaseEnchantment((int)((long)-2073849444 ^ -2073849459), new ResourceLocation(decryptSite10((int)((long)-1310756390 ^ -1310785238), 0xea828d9b85762ce8L ^ 0xe6bb05337755e8fcL ^ stringKey)), (int)((long)1135060516 ^ 1135060513), (int)((long)-1657385266 ^ -1657385265));
                  MODE = new BaseEnchantment((int)((long)1629440496 ^ 1629440482), new ResourceLocation(decryptSite11((int)((long)-507609606 ^ -507613893), 0x81ebac39619fe1f4L ^ 0xa45a793e79e6c5c8L ^ stringKey)), (int)((long)-1483438013 ^ -1483438010), (int)((long)-1521159460 ^ -1521159458));
                  KNOCKBACK = new Knockback((int)((long)1885508886 ^ 1885508869), new ResourceLocation(decryptSite12((int)((long)681264414 ^ 681255679), 0x6211698aec385ddbL ^ 0x3f14fa2b57bf0ec4L ^ stringKey)), (int)((long)-45547934 ^ -45547929));
                  OWNER = new FireAspectEnchantment((int)((long)-1760887259 ^ -1760887247), new ResourceLocation(decryptSite13((int)((long)-879186343 ^ -879179653), 0xfa30e47e2062ffL ^ 0x42a2d67f09a73028L ^ stringKey)), (int)((long)-2003320841 ^ -2003320843));
                  // LootBonus is built three times (PRIORITY, TIER, LOOT_BONUS) with different
                  // explicit categories, so entries of one subclass can still differ in which
                  // items they accept.
                  PRIORITY = new LootBonus((int)((long)1401588176 ^ 1401588165), new ResourceLocation(decryptSite14((int)((long)-471666186 ^ -471690461), 0x7ec9df38371730afL ^ 0x77f4adf8905ee693L ^ stringKey)), (int)((long)355031819 ^ 355031817), EnchantmentCategory.WEAPON);
                  QUEUE = new DiggingEnchantment((int)((long)1813032889 ^ 1813032857), new ResourceLocation(decryptSite15((int)((long)2038370239 ^ 2038380374), 0x36676acd6b7346fL ^ 0x462b658b29353869L ^ stringKey)), (int)((long)-722007255 ^ -722007261));
                  RANK = new SilkTouch((int)((long)1731344605 ^ 1731344636), new ResourceLocation(decryptSite16((int)((long)-194711632 ^ -194728296), 0xad8cb998d8512ba5L ^ 0xef6b2e631e9f5e7dL ^ stringKey)), (int)((long)-1954828937 ^ -1954828938));
                  SLOT = new DurabilityEnchantment((int)((long)39495189 ^ 39495223), new ResourceLocation(decryptSite17((int)((long)108525144 ^ 108503060), 0xc368dcffa7b2aeddL ^ 0x81f4ae2464724c6aL ^ stringKey)), (int)((long)-664397592 ^ -664397587));
                  TIER = new LootBonus((int)((long)-1547809183 ^ -1547809214), new ResourceLocation(decryptSite18((int)((long)-1765887604 ^ -1765882633), 0xb8f65361f9ae9a15L ^ 0x8fe4a8cacd3adb92L ^ stringKey)), (int)((long)664945357 ^ 664945359), EnchantmentCategory.DIGGER);
                  UNIT = new ArrowDamageEnchantment((int)((long)-212397079 ^ -212397095), new ResourceLocation(decryptSite19((int)((long)-967293830 ^ -967306647), 0x309223550a812bb5L ^ 0x1388fe21c9924943L ^ stringKey)), (int)((long)-2766090 ^ -2766084));
                  ARROW_KNOCKBACK = new ArrowKnockbackEnchantment((int)((long)643622027 ^ 643622074), new ResourceLocation(decryptSite20((int)((long)-1825175308 ^ -1825154998), 0x2b5240adf9aab371L ^ 0x7dbb2d927160d73bL ^ stringKey)), (int)((long)-2004089242 ^ -2004089244));
                  ARROW_FIRE = new ArrowFireEnchantment((int)((long)11362100 ^ 11362054), new ResourceLocation(decryptSite21((int)((long)-1723549697 ^ -1723547171), 0xc924e9f20394e808L ^ 0xf189c6b0b001aac7L ^ stringKey)), (int)((long)399713318 ^ 399713316));
                  ORIGIN = new ArrowInfiniteEnchantment((int)((long)1321314599 ^ 1321314580), new ResourceLocation(decryptSite22((int)((long)-1259865963 ^ -1259867332), 0x5ab873eaccba67d6L ^ 0x436b59a36dfe5886L ^ stringKey)), (int)((long)-34317507 ^ -34317508));
                  LOOT_BONUS = new LootBonus((int)((long)877717359 ^ 877717330), new ResourceLocation(decryptSite23((int)((long)1512581536 ^ 1512597249), 0x35a351fc2a5eb62dL ^ 0x58c784ba7a4bcc76L ^ stringKey)), (int)((long)-791018951 ^ -791018949), EnchantmentCategory.FISHING_ROD);
                  ZONE = new FishingSpeedStat((int)((long)-699773050 ^ -699773000), new ResourceLocation(decryptSite24((int)((long)-1312768704 ^ -1312759216), 0x785e250d15b6523eL ^ 0x4b4a6b5893c7b9d6L ^ stringKey)), (int)((long)-569560958 ^ -569560960), EnchantmentCategory.FISHING_ROD);
                  // Copies the occupied registry slots into a list so values holds no nulls and
                  // keeps index order; for example, occupied slots 0, 1 and 5 become values[0],
                  // values[1] and values[2].
                  List list = Lists.newArrayList();
                  Config3[] all;
                  int total = (all = Config3.registry).length;
                  int entryIndex = (int)((long)-547984869 ^ -547984869);
                  if (assertionsDisabled) {
                     throw null;
                  }

                  for (; entryIndex < total; entryIndex++) {
                     Config3 entry = all[entryIndex];

                     try {
                        // Unused indices leave null gaps in registry; they are skipped here.
                        if (entry == null) {
                           continue;
                        }

                        list.add(entry);
                     } catch (IllegalArgumentException e) {
                        // relay hands back the same exception, so this rethrows it unchanged.
                        throw relay(e);
                     }

                     if (assertionsDisabled) {
                        throw null;
                     }
                  }

                  // The array is sized to list.size(), so values.length equals the number of
                  // registered entries.
                  values = (Config3[])list.toArray(new Config3[list.size()]);
                  // Leaves both loops; class initialization ends here.
                  break outer;
               }
               // Stores the chunk and, while this block has data left, reads the next length and
               // restarts the outer loop, which advances past that length character.
               default:
                  decoded[count++] = text;
                  if ((position += chunkLength) < dataLength) {
                     chunkLength = data.charAt(position);
                     if (assertionsDisabled) {
                        throw null;
                     }
                     continue outer;
                  }

                  // The current block is used up: data, its length, the next chunk length and the
                  // start position are reset for the following block.
                  data = "";
                  dataLength = "".length();
                  chunkLength = (int)((long)1362982865 ^ 1362982897);
                  position = (int)((long)-497782486 ^ 497782485);
                  break;
               }

               position++;
               chunk = data.substring(position, position + chunkLength);
               // The next pass through the do-loop runs case 0, which handles the following block.
               stage = (int)((long)1085891890 ^ 1085891890);
            } while (!assertionsDisabled);

            throw null;
         }
      } catch (Throwable thrown) {
         // rethrow passes checked exceptions such as NoSuchAlgorithmException on unwrapped; since
         // this is a static initializer, the JVM reports any exception other than an Error as
         // ExceptionInInitializerError.
         throw rethrow(thrown);
      }
   }

   /**
    * Default fixed result; subclasses may override it.
    */
   public int getLevel() {
      return (int)((long)723773114 ^ 723773115);
   }

   /**
    * Delegates to the category's canEnchantItem on the stack's item; with kind set to null this
    * throws NullPointerException.
    */
   public boolean accepts(ItemStack2 stack) {
      return this.kind.canEnchantItem(stack.getItem());
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String decodeBytes(byte[] bytes) {
      int outLength = (int)((long)283069305 ^ 283069305);
      int length = bytes.length;
      // Decoding never yields more chars than input bytes, so the byte count is a safe capacity.
      char[] chars = new char[length];
      int offset = (int)((long)570719706 ^ 570719706);

      while (offset < length) {
         int lead;
         if ((lead = (int)((long)217664455 ^ 217664312) & bytes[offset]) < (int)((long)1222663853 ^ 1222663789)) {
            chars[outLength++] = (char)lead;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (lead < (int)((long)1414966981 ^ 1414966821)) {
            chars[outLength++] = (char)(((char)(lead & (int)((long)-1309813465 ^ -1309813448)) << (int)((long)652950233 ^ 652950239)) | (char)(bytes[++offset] & (int)((long)2139731015 ^ 2139731064)));
            if (assertionsDisabled) {
               throw null;
            }
         } else if (offset < length - (int)((long)-336839446 ^ -336839448)) {
            chars[outLength++] = (char)(((char)(((char)(lead & (int)((long)252349956 ^ 252349963)) << (int)((long)-857896361 ^ -857896357)) | (char)(((char)(bytes[++offset] & (int)((long)866372391 ^ 866372376))) << (int)((long)-118340147 ^ -118340149))) | (char)(bytes[++offset] & (int)((long)1115277455 ^ 1115277488))));
         }

         // Advances past the last byte read; the multi-byte branches have already advanced offset
         // past their trailing bytes with ++offset.
         ++offset;
         if (assertionsDisabled) {
            throw null;
         }
      }

      // Only the filled prefix of chars becomes the result, since multi-byte forms leave the array
      // partly unused.
      return new String(chars, (int)((long)-956033437 ^ -956033437), outLength);
   }

   /**
    * Identity function that returns its argument, so callers can write throw relay(e) and rethrow
    * it unchanged.
    */
   private static IllegalArgumentException relay(IllegalArgumentException exception) {
      return exception;
   }

   /**
    * Default bonus of 0 for any level and mob type; subclasses override it to add damage.
    */
   public float weightFor(int level, MobType type) {
      return 0.0F;
   }

   /**
    * Builds a ResourceLocation from name and relies on its equals and hashCode to match the key
    * stored by the constructor; an unknown name yields null from HashMap.get.
    */
   public static Config3 byName(String name) {
      return (Config3)registryByName.get(new ResourceLocation(name));
   }

   /**
    * No-op hook; subclasses override it to act when it is called with a user, a target and a
    * level.
    */
   public void apply(Entity2 user, Entity target, int level) {
   }

   /**
    * The result depends only on reference identity; index and name are never compared.
    */
   public boolean isSame(Config3 other) {
      long localKey = key ^ (0x6d94297530c34eabL ^ 0x6d946e6ee665d814L);

      try {
         if (this != other) {
            return (int)((long)-711699961 ^ -711699962) != 0;
         }
      } catch (IllegalArgumentException e) {
         throw relay(e);
      }

      return (int)((long)-1236286078 ^ -1236286078) != 0;
   }

   /**
    * Second no-op hook with the same parameters as apply, for subclasses to override.
    */
   public void update(Entity2 user, Entity target, int level) {
   }

   /**
    * Default fixed value for any level and attribute.
    */
   public int measure(int level, Attribute2 attribute) {
      return (int)((long)-2060945752 ^ -2060945752);
   }

   /**
    * Prefixes label with a decrypted string from call site 26; the result is the key that
    * describeAt passes to Translations.translate.
    */
   public String describe() {
      long localKey = key ^ (0x14c24923195cb43eL ^ 0x14c21c78551a58caL);
      return new StringBuilder(decryptSite25((int)((long)1760677938 ^ 1760658024), 0x6404eb5e77f73312L ^ 0x9ef1cf554955f2aL ^ localKey)).append(this.label).toString();
   }

   /**
    * Returns this, so a label can be set in a chain right after construction.
    */
   public Config3 setLabel(String label) {
      this.label = label;
      return this;
   }

   // Links a call site whose target resolves to a decrypted string constant.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // The site starts without a target; setTarget below must succeed before the site is
      // returned, or the call fails with a RuntimeException that names the site.
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector packs the call's own arguments (id and siteKey) into one Object[], which
         // becomes the last parameter of bootstrapConstant.
         MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[(int)((long)1991295408 ^ 1991295411)];
         leading[(int)((long)-859258668 ^ -859258668)] = lookup;
         leading[(int)((long)-447381190 ^ -447381189)] = site;
         leading[(int)((long)-959498873 ^ -959498875)] = name;
         // insertArguments binds lookup, site and name to the first three parameters, and
         // explicitCastArguments adapts the handle to the site's (int, long) to String type, so
         // the first call runs bootstrapConstant.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)13772377 ^ 13772377), leading), type));
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("flashy/oq").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
      }

      if (assertionsDisabled) {
         throw null;
      } else {
         return site;
      }
   }

   /**
    * Ids at or beyond registry.length and unused slots yield null; negative ids return null early
    * only when Flags.isActive() is true, and otherwise they reach the array access.
    */
   public static Config3 byId(int id) {
      long localKey = key ^ (0xeee4f8e20d3b1907L ^ 0xeee4a383fa779645L);
      boolean active = Flags.isActive();
      Config3 result;
      if (active) {
         try {
            if (id < 0) {
               result = null;
               return result;
            }
         } catch (IllegalArgumentException e) {
            throw relay(e);
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      try {
         if (id < registry.length) {
            result = registry[id];
            if (assertionsDisabled) {
               throw null;
            }

            return result;
         }
      } catch (IllegalArgumentException e) {
         throw relay(e);
      }

      result = null;
      return result;
   }

   /**
    * The slot is checked before anything is written, so a duplicate index throws
    * IllegalArgumentException with a decrypted message and leaves both registry structures
    * unchanged; an index outside registry's bounds throws ArrayIndexOutOfBoundsException.
    */
   protected Config3(int index, ResourceLocation name, int weight, EnchantmentCategory kind) {
      long localKey = key ^ (0x75a5d2e512ccfdd6L ^ 0x75a588a05dec0a8bL);
      this.index = index;
      this.weight = weight;
      this.kind = kind;
      // Both structures are written only after the fields are set, so every registered instance
      // already has its index, weight and kind.
      if (registry[index] != null) {
         throw new IllegalArgumentException(decryptSite26((int)((long)-1128322880 ^ -1128309190), 0x7a4a5e861534746fL ^ 0x254ed366dba9a747L ^ localKey));
      } else {
         registry[index] = this;
         registryByName.put(name, this);
      }
   }

   /**
    * Adds a fixed constant to computeOffset(level), so a subclass that overrides computeOffset
    * shifts this result as well.
    */
   public int adjusted(int level) {
      return this.computeOffset(level) + (int)((long)-1813665141 ^ -1813665138);
   }

   // Decrypts one entry of the string table and caches it; ciphers are kept per thread.
   private static String decryptString(int id, long siteKey) {
      try {
         // The slot comes from id XOR masked low bits of siteKey XOR a constant, so a call site
         // finds its entry only when it passes the id and key that belong together.
         int slot = id ^ (int)(siteKey & (0x329e31a29cd4bfc9L ^ 0x329e31a29cd4c036L)) ^ (int)((long)-1218082653 ^ -1218056612);
         if (decodedCache[slot] == null) {
            Object[] tools;
            cached: {
               try {
                  // Cipher objects are not shared between threads here; each thread id gets its
                  // own set, created on its first miss.
                  Long threadId = Thread.currentThread().getId();
                  tools = (Object[])cipherCache.get(threadId);
                  if (tools != null) {
                     break cached;
                  }

                  tools = new Object[(int)((long)-1199959285 ^ -1199959288)];
                  tools[(int)((long)1505585484 ^ 1505585484)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  tools[(int)((long)-1410500534 ^ -1410500533)] = SecretKeyFactory.getInstance("DES");
                  tools[(int)((long)-1400251643 ^ -1400251641)] = new IvParameterSpec(new byte[(int)((long)-2021424074 ^ -2021424066)]);
                  cipherCache.put(threadId, tools);
               } catch (Exception e) {
                  // Algorithm lookup failures are wrapped in a RuntimeException whose message
                  // names the class path.
                  throw new RuntimeException("flashy/oq", e);
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[(int)((long)-1972188372 ^ -1972188380)];
            // Same key derivation as the static initializer, but from siteKey, so each table entry
            // can use its own DES key.
            keyBytes[(int)((long)-910520756 ^ -910520756)] = (byte)((int)(siteKey >>> (int)((long)-604148773 ^ -604148765)));

            int keyIndex = (int)((long)-1834403345 ^ -1834403346);
            while (keyIndex < (int)((long)-836859597 ^ -836859589)) {
               keyBytes[keyIndex] = (byte)((int)(siteKey << keyIndex * (int)((long)1547244717 ^ 1547244709) >>> (int)((long)1078750128 ^ 1078750088)));
               keyIndex++;
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)tools[(int)((long)961793327 ^ 961793326)]).generateSecret(spec);
            ((Cipher)tools[(int)((long)-606827765 ^ -606827765)]).init((int)((long)390588385 ^ 390588387), secretKey, (IvParameterSpec)tools[(int)((long)769405461 ^ 769405463)]);
            // The ISO-8859-1 round trip turns each char back into its original byte before
            // doFinal.
            byte[] encoded = encodedStrings[slot].getBytes("ISO-8859-1");
            decodedCache[slot] = decodeBytes(((Cipher)tools[(int)((long)-1379662 ^ -1379662)]).doFinal(encoded));
         }

         // Later calls for a filled slot return here without touching any cipher.
         return decodedCache[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Default fixed cost; subclasses may override it.
    */
   public int getCost() {
      return (int)((long)-1977857771 ^ -1977857772);
   }

   /**
    * HashMap.keySet is a live view, so removing keys through it also removes entries from
    * registryByName.
    */
   public static Set keys() {
      return registryByName.keySet();
   }

   /**
    * Returns the weight given to the constructor, which is never changed afterwards.
    */
   public int getWeight() {
      return this.weight;
   }

   public String describeAt(int level) {
      long localKey = key ^ (0x7b5dd8b16fda680fL ^ 0x7b5dc164be276239L);
      // String.valueOf turns a null translation into the text "null" instead of throwing.
      String translated = Translations.translate(this.describe());
      // Translates a decrypted prefix from call site 29 joined with the level number, and joins it
      // to the translated describe() text with one space.
      return new StringBuilder(String.valueOf(translated)).append(" ").append(Translations.translate(new StringBuilder(decryptSite27((int)((long)-1581042792 ^ -1581038164), 0xe072d900b81ee09cL ^ 0x82f1d994be344e0aL ^ localKey)).append(level).toString())).toString();
   }

   /**
    * Linear in level: a fixed base plus level times a fixed step, so each extra level adds the
    * same amount; adjusted builds on this result.
    */
   public int computeOffset(int level) {
      return (int)((long)611116990 ^ 611116991) + level * (int)((long)-1536384058 ^ -1536384052);
   }

   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // args[0] is the id and args[1] the siteKey that asCollector gathered from the first call.
      String value = decryptString(((Integer)arguments[(int)((long)-378301894 ^ -378301894)]).intValue(), ((Long)arguments[(int)((long)-555532803 ^ -555532804)]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] droppedTypes = new Class[(int)((long)455211438 ^ 455211436)];
      droppedTypes[(int)((long)1606448310 ^ 1606448310)] = int.class;
      droppedTypes[(int)((long)-126951052 ^ -126951051)] = long.class;
      // dropArguments keeps the (int, long) signature but ignores both values, so every later call
      // through this site returns the cached string without decrypting again.
      site.setTarget(MethodHandles.dropArguments(handle, (int)((long)-848544961 ^ -848544961), droppedTypes));
      // Returns the value to the first caller, since the new target applies only from the next
      // call.
      return value;
   }

   /**
    * The unchecked cast to T lets any Throwable leave without a throws clause for checked types;
    * the RuntimeException return type only lets callers write throw rethrow(x).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Uses Linker cell 0 and supplies BASE's name; the first call links a call site through
    * bootstrap, and a LinkageError is stored so each later call rethrows it.
    */
   private static String decryptSite0(int id, long siteKey) {
      Linker linked = Linker.cells.get(0);
      if (linked == null) {
         try {
            linked = Linker.keep(0, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long) to String type, which Linker.site checked when
         // linking the site.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 1 caches the handle to the bootstrap method; a ReflectiveOperationException is turned
    * into a matching LinkageError by Linker.failure, and any stored error is rethrown by get.
    */
   private static MethodHandle bootstrapHandle() {
      Linker linked = Linker.cells.get(1);
      if (linked == null) {
         try {
            linked = Linker.keep(1, MethodHandles.lookup().findStatic(Config3.class, "", callSiteType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linker.keep(1, null, Linker.failure(error));
         } catch (LinkageError error) {
            linked = Linker.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Signature of bootstrap: Lookup, String and MethodType, returning a CallSite.
    */
   private static MethodType callSiteType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Type every decryptSiteN site must have; Linker.site compares the linked target against it.
    */
   private static MethodType stringType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 2; supplies CHANNEL's name.
    */
   private static String decryptSite1(int id, long siteKey) {
      Linker linked = Linker.cells.get(2);
      if (linked == null) {
         try {
            linked = Linker.keep(2, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 3; supplies DEPTH's name.
    */
   private static String decryptSite2(int id, long siteKey) {
      Linker linked = Linker.cells.get(3);
      if (linked == null) {
         try {
            linked = Linker.keep(3, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 4; supplies NONE's name.
    */
   private static String decryptSite3(int id, long siteKey) {
      Linker linked = Linker.cells.get(4);
      if (linked == null) {
         try {
            linked = Linker.keep(4, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 5; supplies BASE_EXTRA's name.
    */
   private static String decryptSite4(int id, long siteKey) {
      Linker linked = Linker.cells.get(5);
      if (linked == null) {
         try {
            linked = Linker.keep(5, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 6; supplies GROUP's name.
    */
   private static String decryptSite5(int id, long siteKey) {
      Linker linked = Linker.cells.get(6);
      if (linked == null) {
         try {
            linked = Linker.keep(6, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 7; supplies AQUA_AFFINITY's name.
    */
   private static String decryptSite6(int id, long siteKey) {
      Linker linked = Linker.cells.get(7);
      if (linked == null) {
         try {
            linked = Linker.keep(7, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 8; supplies IDLE's name.
    */
   private static String decryptSite7(int id, long siteKey) {
      Linker linked = Linker.cells.get(8);
      if (linked == null) {
         try {
            linked = Linker.keep(8, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 9; supplies JUMP's name.
    */
   private static String decryptSite8(int id, long siteKey) {
      Linker linked = Linker.cells.get(9);
      if (linked == null) {
         try {
            linked = Linker.keep(9, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 10; supplies LEVEL's name.
    */
   private static String decryptSite9(int id, long siteKey) {
      Linker linked = Linker.cells.get(10);
      if (linked == null) {
         try {
            linked = Linker.keep(10, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 11; supplies LEVEL_ALT's name.
    */
   private static String decryptSite10(int id, long siteKey) {
      Linker linked = Linker.cells.get(11);
      if (linked == null) {
         try {
            linked = Linker.keep(11, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 12; supplies MODE's name.
    */
   private static String decryptSite11(int id, long siteKey) {
      Linker linked = Linker.cells.get(12);
      if (linked == null) {
         try {
            linked = Linker.keep(12, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 13; supplies KNOCKBACK's name.
    */
   private static String decryptSite12(int id, long siteKey) {
      Linker linked = Linker.cells.get(13);
      if (linked == null) {
         try {
            linked = Linker.keep(13, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 14; supplies OWNER's name.
    */
   private static String decryptSite13(int id, long siteKey) {
      Linker linked = Linker.cells.get(14);
      if (linked == null) {
         try {
            linked = Linker.keep(14, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 15; supplies PRIORITY's name.
    */
   private static String decryptSite14(int id, long siteKey) {
      Linker linked = Linker.cells.get(15);
      if (linked == null) {
         try {
            linked = Linker.keep(15, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 16; supplies QUEUE's name.
    */
   private static String decryptSite15(int id, long siteKey) {
      Linker linked = Linker.cells.get(16);
      if (linked == null) {
         try {
            linked = Linker.keep(16, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 17; supplies RANK's name.
    */
   private static String decryptSite16(int id, long siteKey) {
      Linker linked = Linker.cells.get(17);
      if (linked == null) {
         try {
            linked = Linker.keep(17, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(17, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 18; supplies SLOT's name.
    */
   private static String decryptSite17(int id, long siteKey) {
      Linker linked = Linker.cells.get(18);
      if (linked == null) {
         try {
            linked = Linker.keep(18, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 19; supplies TIER's name.
    */
   private static String decryptSite18(int id, long siteKey) {
      Linker linked = Linker.cells.get(19);
      if (linked == null) {
         try {
            linked = Linker.keep(19, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(19, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 20; supplies UNIT's name.
    */
   private static String decryptSite19(int id, long siteKey) {
      Linker linked = Linker.cells.get(20);
      if (linked == null) {
         try {
            linked = Linker.keep(20, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(20, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 21; supplies ARROW_KNOCKBACK's name.
    */
   private static String decryptSite20(int id, long siteKey) {
      Linker linked = Linker.cells.get(21);
      if (linked == null) {
         try {
            linked = Linker.keep(21, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(21, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 22; supplies ARROW_FIRE's name.
    */
   private static String decryptSite21(int id, long siteKey) {
      Linker linked = Linker.cells.get(22);
      if (linked == null) {
         try {
            linked = Linker.keep(22, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(22, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 23; supplies ORIGIN's name.
    */
   private static String decryptSite22(int id, long siteKey) {
      Linker linked = Linker.cells.get(23);
      if (linked == null) {
         try {
            linked = Linker.keep(23, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(23, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 24; supplies LOOT_BONUS's name.
    */
   private static String decryptSite23(int id, long siteKey) {
      Linker linked = Linker.cells.get(24);
      if (linked == null) {
         try {
            linked = Linker.keep(24, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(24, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 25; supplies ZONE's name.
    */
   private static String decryptSite24(int id, long siteKey) {
      Linker linked = Linker.cells.get(25);
      if (linked == null) {
         try {
            linked = Linker.keep(25, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(25, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 26; supplies the prefix used by describe, so linking happens on the first describe call,
    * not during class initialization.
    */
   private static String decryptSite25(int id, long siteKey) {
      Linker linked = Linker.cells.get(26);
      if (linked == null) {
         try {
            linked = Linker.keep(26, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(26, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 27 caches the handle to bootstrapConstant, which bootstrap wraps for each new site; a
    * failed lookup is stored and rethrown like the bootstrap handle's.
    */
   private static MethodHandle constantBootstrapHandle() {
      Linker linked = Linker.cells.get(27);
      if (linked == null) {
         try {
            linked = Linker.keep(27, MethodHandles.lookup().findStatic(Config3.class, "", constantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linker.keep(27, null, Linker.failure(error));
         } catch (LinkageError error) {
            linked = Linker.keep(27, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Signature of bootstrapConstant: Lookup, MutableCallSite, String and Object[], returning
    * Object.
    */
   private static MethodType constantType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 28; supplies the duplicate-index message that the constructor throws.
    */
   private static String decryptSite26(int id, long siteKey) {
      Linker linked = Linker.cells.get(28);
      if (linked == null) {
         try {
            linked = Linker.keep(28, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(28, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Cell 29; supplies the prefix that describeAt joins with the level.
    */
   private static String decryptSite27(int id, long siteKey) {
      Linker linked = Linker.cells.get(29);
      if (linked == null) {
         try {
            linked = Linker.keep(29, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linker.keep(29, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw Linker.pass(thrown);
      }
   }

   /**
    * Holds either a linked value or the LinkageError raised while linking it; cells keeps one
    * holder per call site or handle, so each is linked at most once.
    */
   private static final class Linker {
      static final AtomicReferenceArray<Linker> cells;
      final Object value;
      final LinkageError error;

      Linker(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet from null means that when threads race, the first stored holder wins and
       * later ones are discarded; every caller gets back whatever the cell holds.
       */
      static Linker keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linker(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is thrown again on every call, so a failed link fails the same way each
       * time instead of retrying.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs the bootstrap handle with the given arguments and accepts the result only if it is a
       * CallSite whose target type equals the requested MethodType among those arguments.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[(int)((long)-427726902 ^ -427726904)])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors pass through as thrown; any other Throwable is wrapped in
            // BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Rejects a bootstrap whose first parameter is not a Lookup or that has too few
            // parameters, before invoking it.
            if (bootstrap.type().parameterCount() < (int)((long)1560235361 ^ 1560235363) || bootstrap.type().parameterType((int)((long)1331853539 ^ 1331853539)) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               // Runs the result through an identity handle of a class taken from the arguments,
               // so a value of the wrong type fails there.
               return MethodHandles.identity((Class<?>)arguments[(int)((long)1914899987 ^ 1914899985)]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         LinkageError error;
         // A LinkageError cause is returned as it is; otherwise the exception type picks the
         // error: IllegalAccessError, NoSuchMethodError, NoSuchFieldError, or
         // IncompatibleClassChangeError for any other type.
         if (thrown.getCause() instanceof LinkageError) {
            error = (LinkageError)thrown.getCause();
            return error;
         } else {
            error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            // The cause is the original cause when there is one, else the reflective exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Same unchecked rethrow as rethrow, used by every decryptSiteN to pass invocation failures
       * on unwrapped.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }

      static {
         // Thirty cells, matching indices 0 to 29 used by the call sites and the two handle
         // helpers; each index is used by exactly one method.
         cells = new AtomicReferenceArray<>(30);
      }
   }
}
