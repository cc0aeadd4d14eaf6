/*
 * Keeps a two-way registry between entity classes, string names and integer ids, and builds entity
 * instances from a saved tag, a name or an id by calling each class's public World constructor.
 * The static initializer fills the registry once. register writes all five lookup maps together,
 * so the name, id and class views stay in step for every successful call, and its five-argument
 * form also records an IntCoords entry in entriesById. The registry's text is held as encrypted
 * table entries. Each stringSiteN method links a call site once and stores it in its own
 * CallSiteLinkage cell; the site's first call decrypts the entry through decodeString and then
 * rebinds itself to a constant. The fields decodeString reads are set early in the static
 * initializer, before any register call asks for a name.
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
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModuleRegistry2 {
   /**
    * Per-thread cache keyed by thread id. Each value is an Object array holding a Cipher, a DES
    * SecretKeyFactory and an IvParameterSpec, so a thread reuses them across decodeString calls
    * instead of fetching new instances for every entry. It is initialised first among the static
    * fields, before the static block runs.
    */
   private static final java.util.Map cipherByThread = new HashMap((int)((long)-2045193228 ^ -2045193223));
   /**
    * Reverse of classesByName, mapping a module class to its registered name; nameOfModule and
    * nameOfId read it. A class registered twice keeps only its later name here.
    */
   private static final java.util.Map classNames;
   private static final Logger logger;
   /**
    * Maps a registered name to its module class. Its key set drives listNames, and register checks
    * it first for duplicate names.
    */
   private static final java.util.Map classesByName;
   /**
    * Encrypted entries produced by the static initializer; decodeString reads the entry at its
    * computed slot as ISO-8859-1 bytes.
    */
   private static final String[] encodedStrings;
   /**
    * Maps a module class to its id; idOf reads it by exact runtime class. A later registration of
    * the same class replaces the id here.
    */
   private static final java.util.Map idsByClass;
   /**
    * Maps an id to its module class; register refuses an id already present here, so each id names
    * one class.
    */
   private static final java.util.Map classesById;
   /**
    * Public map from id to IntCoords for modules registered with two extra numbers. It is a
    * LinkedHashMap, so iteration follows registration order.
    */
   public static final java.util.Map entriesById;
   private static boolean assertionsOff;
   /**
    * Maps a registered name to its id; idOfName reads it.
    */
   private static final java.util.Map idsByName;
   /**
    * Source of every key in the class. Each method XORs it with its own constant to get a local
    * key, and each string lookup XORs that key again with a per-call constant. Its initialiser
    * runs before the static block, which already needs it to decrypt the tables.
    */
   private static final long seed = SeedSource.forClass(0x98d26cd07c5bd88aL ^ 0x574f682fa8bd960fL, 0xb9bf5404c5a482c5L ^ 0x7d8127e8675abbc9L, MethodHandles.lookup().lookupClass()).derive(0x5e646a7d498741cbL ^ 0x5e64d19f9f5bf1a0L);
   /**
    * Cache of decoded text, indexed by the slot that decodeString computes. A null slot means the
    * entry is not yet decoded; once set, the slot is returned without touching the cipher.
    */
   private static final String[] decodedStrings;

   // Decrypts the string table entry selected by index and key, caching it per slot.
   private static String decodeString(int index, long key) {
      try {
         // Both index and the low bits of key feed the slot, so the same index with a different
         // key reaches a different entry. Callers must pass the exact index and key pair their
         // site was built with.
         int slot = index ^ (int)(key & (0x2f7535dbb0d84b27L ^ 0x2f7535dbb0d834d8L)) ^ (int)((long)-1868059271 ^ -1868055944);
         // Only the first request for a slot does the cryptographic work; later requests fall
         // through to the cached value at the end.
         if (decodedStrings[slot] == null) {
            Object[] parts;
            try {
               long threadId = Thread.currentThread().getId();
               // Looks up this thread's cipher parts. On a thread's first decode the array is
               // built and stored under that thread's id.
               parts = (Object[])cipherByThread.get(threadId);
               if (parts == null) {
                  parts = new Object[(int)((long)1322388178 ^ 1322388177)];
                  parts[(int)((long)-2009180081 ^ -2009180081)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  parts[(int)((long)-1533752082 ^ -1533752081)] = SecretKeyFactory.getInstance("DES");
                  parts[(int)((long)-1597329870 ^ -1597329872)] = new IvParameterSpec(new byte[(int)((long)1119695667 ^ 1119695675)]);
                  cipherByThread.put(threadId, parts);
               }
            } catch (Exception e) {
               // A failure fetching the cipher or key factory is wrapped with a fixed message, and
               // the outer catch then rethrows that RuntimeException unchanged.
               throw new RuntimeException("flashy/oT", e);
            }

            // The DES key is rebuilt from key on every decode because each slot is reached with
            // its own key. The first byte comes from an unsigned right shift of key, and the loop
            // fills the remaining bytes from key shifted left by a multiple of i and then right.
            byte[] keyBytes = new byte[(int)((long)-416883233 ^ -416883241)];
            keyBytes[(int)((long)-27208848 ^ -27208848)] = (byte)(int)(key >>> (int)((long)-55874715 ^ -55874723));

            for(int i = (int)((long)-1830489177 ^ -1830489178); i < (int)((long)-472538124 ^ -472538116); ++i) {
               keyBytes[i] = (byte)(int)(key << i * (int)((long)-2059371724 ^ -2059371716) >>> (int)((long)1548966327 ^ 1548966287));
            }

            // DESKeySpec takes the first eight bytes of the array as key material and fails if the
            // array is shorter.
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)parts[(int)((long)-449778220 ^ -449778219)]).generateSecret(keySpec);
            ((Cipher)parts[(int)((long)752716993 ^ 752716993)]).init((int)((long)2067083005 ^ 2067083007), secretKey, (IvParameterSpec)parts[(int)((long)-999872253 ^ -999872255)]);
            // ISO-8859-1 turns each char below 256 into one byte of equal value, so the stored
            // string yields back the exact ciphertext bytes.
            byte[] encrypted = encodedStrings[slot].getBytes("ISO-8859-1");
            // The cipher output is rebuilt into text by bytesToString rather than by a charset
            // decoder, then cached in the slot.
            decodedStrings[slot] = bytesToString(((Cipher)parts[(int)((long)-684983630 ^ -684983630)]).doFinal(encrypted));
         }

         return decodedStrings[slot];
      } catch (Throwable thrown) {
         // Checked exceptions from the cipher, such as a padding failure, leave this undeclared
         // method through rethrow, so callers see the original exception type.
         throw rethrow(thrown);
      }
   }

   /**
    * Returns the text under which the static initializer registers Snowball. Cell 7 holds this
    * method's linked call site. On first use it asks CallSiteLinkage.site to run the handle from
    * bootstrapHandle with a lookup, an empty name and stringType, and keep stores either the site
    * or the LinkageError that linking raised. Later calls reuse the cell, so a linking failure is
    * thrown again every time. invokeExact needs the (int, long) arguments and the String cast to
    * match stringType exactly, and any throwable from the target passes through unchanged.
    */
   private static String stringSite6(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(7, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Adds one class under a name and an id. It checks, in order, for a name already taken, an id
    * already taken, an id of zero and a null class; each rejection throws IllegalArgumentException
    * whose message is a decoded prefix followed by the name or id. Only when all checks pass are
    * the five maps written together, so a failed call changes nothing. The class itself is not
    * checked for an earlier registration. Registering it again under a new name and id leaves both
    * names and both ids in the name and id maps, but only the newest in classNames and idsByClass.
    */
   private static void register(Class moduleClass, String name, int id) {
      long key = seed ^ (0x8c7ecd8d8b034a1dL ^ 0x8c7eaa3e64add459L);
      if (classesByName.containsKey(name)) {
         throw new IllegalArgumentException(stringSite66((int)((long)1531951204 ^ 1531965088), 0xb3207f19f43affd6L ^ 0xa034fe7458d0158bL ^ key) + name);
      } else if (classesById.containsKey(id)) {
         throw new IllegalArgumentException(stringSite67((int)((long)306854095 ^ 306866336), 0x31ec8acd107fbe16L ^ 0x4790d9bd2d8852eaL ^ key) + id);
      } else if (id == 0) {
         // Zero is refused because idOf reports an unregistered class as zero, so a registered
         // zero could not be told apart from a miss.
         throw new IllegalArgumentException(stringSite68((int)((long)-821478947 ^ -821488212), 0xc680a2dc280c1f53L ^ 0xcca70edb4f808fbeL ^ key) + id);
      } else if (moduleClass == null) {
         // The null check comes after the map checks, so a null class with a taken name or id
         // reports the duplicate instead.
         throw new IllegalArgumentException(stringSite69((int)((long)-625889815 ^ -625882964), 0x6099820997263f57L ^ 0x4d44921b4b34e68fL ^ key) + id);
      } else {
         classesByName.put(name, moduleClass);
         classNames.put(moduleClass, name);
         classesById.put(id, moduleClass);
         idsByClass.put(moduleClass, id);
         idsByName.put(name, id);
      }
   }

   /**
    * Looks up by the exact runtime class, so a subclass of a registered class that is not itself
    * registered gets null.
    */
   public static String nameOfModule(Entity e) {
      return (String)classNames.get(e.getClass());
   }

   /**
    * Builds a module from a saved tag. With the flag off, the name stored in tag under a decoded
    * key is looked up in classesByName and the class's public World constructor is called; the
    * created module then reads the rest of its state from tag and is returned. If reading the tag
    * fails, the name is unknown or construction throws, a warning is logged and null comes back.
    */
   public static Entity createModule(CompoundTag tag, World world) {
      long key = seed ^ (0x370d96b25ec9c5c9L ^ 0x370dcd505de9904dL);
      boolean flag = Flags.isEnabled();
      Entity module = null;
      // found starts as decoded text. On the flag-off path it is compared with a tag value and
      // then replaced by the class found for the tag's name.
      Object found = stringSite55((int)((long)461177881 ^ 461202004), 0x4e8536a96a3adad0L ^ 0x5e968f164b864bcfL ^ key);

      lookup: {
         if (!flag) {
            // a matching entry is rewritten to hold the drive state's name and the other key is removed
            if (((String)found).equals(tag.getString(stringSite56((int)((long)-1671325625 ^ -1671322555), 0x9fef690709c6aeafL ^ 0xeedf432e76a465e7L ^ key)))) {
               // The written value is the name of the DriveState looked up by an int read from the
               // tag. The static initializer registers the vehicle classes under those same
               // DriveState names.
               tag.putString(stringSite57((int)((long)-822505358 ^ -822486988), 0x19e9111e092511aL ^ 0x2f370dbf944cee37L ^ key), Vehicle.DriveState.byId(tag.getInt(stringSite58((int)((long)-951884995 ^ -951883248), 0x8f8753384678d2f6L ^ 0xe7084b3138e62ca6L ^ key))).getName());
               tag.remove(stringSite59((int)((long)1977020682 ^ 1977001898), 0x403433010811c061L ^ 0x6fb92fafbf7d618dL ^ key));
            }

            try {
               // An exception while reading the tag or looking up the class is printed and ends
               // the lookup with module still null, which leads to the warning below.
               found = classesByName.get(tag.getString(stringSite60((int)((long)-1474849999 ^ -1474831497), 0x563044b483ededc2L ^ 0x7899d81af73352efL ^ key)));
            } catch (Exception e) {
               e.printStackTrace();
               break lookup;
            }
         }

         try {
            Class moduleClass = (Class)found;
            Object created = moduleClass;
            if (!flag) {
               // An unknown name leaves created null; leaving the block here skips construction
               // and goes straight to the warning.
               if (created == null) {
                  break lookup;
               }

               // getConstructor finds only a public constructor taking exactly one World. A
               // missing one throws NoSuchMethodException, which the catch below prints.
               created = moduleClass.getConstructor(World.class).newInstance(world);
            }

            module = (Entity)created;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      if (flag || module != null) {
         // A created module reads the whole tag, including any entry rewritten above, before it is
         // returned.
         module.readFromTag(tag);
         if (!flag) {
            return module;
         }
      }

      // The warning joins a decoded prefix with the tag's string under another decoded key, and
      // the method then returns the still-null module.
      logger.warn(stringSite62((int)((long)919067128 ^ 919057517), 0xdffbe398049ea166L ^ 0xa78d986c6d133b82L ^ key) + tag.getString(stringSite61((int)((long)136282350 ^ 136300712), 0xb36b04362e13e902L ^ 0x9dc298985acd562fL ^ key)));
      return module;
   }

   /**
    * Creates an instance of the class registered under name through its public World constructor.
    * An unknown name returns null at once with nothing logged, unlike createModuleById. A
    * constructor failure is printed and also gives null.
    */
   public static Entity createModuleByName(String name, World world) {
      long key = seed ^ (0x1eda56937ab1cb3bL ^ 0x1eda61ae081b8edaL);
      Entity module = null;

      try {
         Class moduleClass = (Class)classesByName.get(name);
         if (moduleClass == null) {
            return module;
         }

         Constructor constructor = moduleClass.getConstructor(World.class);
         module = (Entity)constructor.newInstance(world);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return module;
   }

   /**
    * Works like createModuleByName, but looks the class up by id through classOf, and builds the
    * constructor's parameter and argument arrays by hand. Any null result, whether from an unknown
    * id or a failed constructor, is logged with the id before null is returned.
    */
   public static Entity createModuleById(int id, World world) {
      long key = seed ^ (0x972611a8c7aa5e17L ^ 0x97261a0212119555L);
      Entity module = null;

      try {
         Class moduleClass = classOf(id);
         if (moduleClass != null) {
            Class[] parameterTypes = new Class[(int)((long)-35484403 ^ -35484404)];
            parameterTypes[(int)((long)-245119005 ^ -245119005)] = World.class;
            Constructor constructor = moduleClass.getConstructor(parameterTypes);
            Object[] arguments = new Object[(int)((long)1139853586 ^ 1139853587)];
            arguments[(int)((long)-392994959 ^ -392994959)] = world;
            module = (Entity)constructor.newInstance(arguments);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      if (module != null) {
         return module;
      } else {
         logger.warn(stringSite70((int)((long)718687400 ^ 718699238), 0x2a9979aa2a8b079L ^ 0x6d181a805db7ef84L ^ key) + id);
         return module;
      }
   }

   /**
    * Returns the id registered for the exact runtime class of module, or x ^ x, which is zero,
    * when there is none. register never accepts zero, so zero always means unregistered. Both
    * branches of the nested conditional give the same fallback.
    */
   public static int idOf(Entity module) {
      long key = seed ^ (0x7c6890af122336b9L ^ 0x7c68f5d71982f2a2L);
      Integer id = (Integer)idsByClass.get(module.getClass());
      return id == null ? (int)((long)36603710 ^ 36603710) : (id == null ? (int)((long)36603710 ^ 36603710) : id);
   }

   /**
    * An unknown id makes classOf return null, and the HashMap lookup with a null key then finds
    * nothing, so the result is null.
    */
   public static String nameOfId(int id) {
      return (String)classNames.get(classOf(id));
   }

   /**
    * Returns null for an id that was never registered.
    */
   public static Class classOf(int id) {
      return (Class)classesById.get(id);
   }

   /**
    * Returns the id registered under name, or a fixed fallback constant when the name is absent.
    */
   public static int idOfName(String name) {
      long key = seed ^ (0xbe1bd4d988233b28L ^ 0xbe1bbd8211c3d11bL);
      Integer id = (Integer)idsByName.get(name);
      return id == null ? (int)((long)1522920414 ^ 1522920324) : (id == null ? (int)((long)1522920414 ^ 1522920324) : id);
   }

   /**
    * Builds a fresh list on each call from the registered names, in HashMap key order, keeping
    * only those whose class passes the modifier test. It then appends one extra decoded name at
    * the end. Callers may change the returned list without affecting the registry.
    */
   public static List listNames() {
      long key = seed ^ (0x99451ab4ed53e2bfL ^ 0x99453adb06c91974L);
      Set names = classesByName.keySet();
      List result = Lists.newArrayList();
      Iterator iterator = names.iterator();

      while(iterator.hasNext()) {
         String name = (String)iterator.next();
         Class moduleClass = (Class)classesByName.get(name);
         // abstract classes are left out
         if ((moduleClass.getModifiers() & (int)((long)-395776988 ^ -395778012)) != (int)((long)-1212960097 ^ -1212959073)) {
            result.add(name);
         }
      }

      // The appended name does not come from classesByName, so it appears in the list even though
      // no class is registered under it here.
      result.add(stringSite71((int)((long)-1084381500 ^ -1084367729), 0x1698618d17415621L ^ 0x5d8b914343957533L ^ key));
      return result;
   }

   /**
    * Returns true at once for one decoded name. Otherwise it rebuilds the full name list and scans
    * it, so names that listNames leaves out are reported unregistered even though classesByName
    * holds them.
    */
   public static boolean isRegistered(String name) {
      long key = seed ^ (0x14a92c47b786c7feL ^ 0x14a95e4624debdf1L);
      if (stringSite65((int)((long)72098875 ^ 72109198), 0xa2eec8491030a67bL ^ 0x9f2e218c21dc9602L ^ key).equals(name)) {
         return (int)((long)-1619924964 ^ -1619924963) != 0;
      } else {
         // Each call that reaches here costs a new list plus a linear search over every listed
         // name.
         return listNames().contains(name) ? (int)((long)-1619924964 ^ -1619924963) != 0 : (int)((long)1989202665 ^ 1989202665) != 0;
      }
   }

   /**
    * Compares name with the registered name of the exact class of module. When no name is found
    * and no fallback applies, equals receives null and returns false; a null name argument throws
    * NullPointerException.
    */
   public static boolean isNamed(Entity module, String name) {
      long key = seed ^ (0xf6f5fae5666cf033L ^ 0xf6f5d99f47e34111L);
      String moduleName = nameOfModule(module);
      // unregistered modules of these types fall back to a fixed name
      if (moduleName == null && module instanceof AliasedEntity) {
         moduleName = stringSite63((int)((long)-487128733 ^ -487112748), 0xfa24d8b09196b272L ^ 0xb241b16ed2aa1f2cL ^ key);
      } else if (moduleName == null && module instanceof AliasedModule) {
         moduleName = stringSite64((int)((long)-1610684789 ^ -1610697060), 0xd9c1e12bc1358516L ^ 0xcb0485693ae546d0L ^ key);
      }

      return name.equals(moduleName);
   }

   /**
    * Registers the class exactly as the three-argument form does, then records an IntCoords of the
    * id and the two extra numbers under that id. A rejected registration throws before this entry
    * is written, so it adds nothing to entriesById.
    */
   private static void register(Class moduleClass, String name, int id, int first, int second) {
      register(moduleClass, name, id);
      entriesById.put(id, new IntCoords(id, first, second));
   }

   /**
    * Calling this static method triggers class initialization, which runs the static block and
    * fills the registry; the body itself does nothing.
    */
   public static void initialize() {
   }

   /**
    * Returns, from cell 1, a handle to the static method of this class whose (Lookup, String,
    * MethodType) to CallSite type is built by bootstrapType. A reflective failure is turned into a
    * LinkageError by CallSiteLinkage.failure and kept in the cell, so every later string site that
    * needs the handle throws that same error.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ModuleRegistry2.class, "", bootstrapType()), (java.lang.LinkageError)null);
         } catch (ReflectiveOperationException e) {
            linked = CallSiteLinkage.keep(1, (java.lang.invoke.MethodHandle)null, CallSiteLinkage.failure(e));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, (java.lang.invoke.MethodHandle)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Builds the type of the linking method: it takes the lookup, the site name and the expected
    * MethodType, and returns a CallSite.
    */
   private static MethodType bootstrapType() {
      Class[] parameters;
      parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      MethodType type = MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
      return type;
   }

   /**
    * Cell 0. Gives the name under which the static initializer registers Ticker, linked as in
    * stringSite6. The cell keeps the CallSite object itself, so when the site's target is rebound
    * to a constant, later calls here see the new target.
    */
   private static String stringSite0(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Type shared by every string site: an int index and a long key in, a String out.
    * CallSiteLinkage.site checks the linked target against this exact type, and invokeExact relies
    * on the match.
    */
   private static MethodType stringType() {
      Class[] parameters;
      parameters = new Class[]{Integer.TYPE, Long.TYPE};
      MethodType type = MethodType.methodType(String.class, parameters);
      return type;
   }

   /**
    * Cell 2. Resolves the name the static initializer gives ExperienceOrb.
    */
   private static String stringSite1(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 3. Resolves the registered name of ParticleEmitter.
    */
   private static String stringSite2(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 4. Resolves the registered name of HangingEntity.
    */
   private static String stringSite3(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 5. Resolves the registered name of VariantHandler.
    */
   private static String stringSite4(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 6. Resolves the registered name of Projectile.
    */
   private static String stringSite5(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 8. Resolves the registered name of Fireball.
    */
   private static String stringSite7(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(8, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 9. Resolves the registered name of CrystalEntity.
    */
   private static String stringSite8(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(9, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 10. Resolves the registered name of FollowerParticle.
    */
   private static String stringSite9(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(10, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 11. Resolves the registered name of EyeOfEnder.
    */
   private static String stringSite10(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(11, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 12. Resolves the registered name of FollowerEntity.
    */
   private static String stringSite11(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(12, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 13. Resolves the registered name of BurstParticle.
    */
   private static String stringSite12(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(13, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 14. Resolves the registered name of ItemFrameEntity.
    */
   private static String stringSite13(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(14, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 15. Resolves the registered name of ProjectileEntity2.
    */
   private static String stringSite14(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(15, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 16. Resolves the registered name of PrimedTnt.
    */
   private static String stringSite15(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(16, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 17. Resolves the registered name of EntityTypeM.
    */
   private static String stringSite16(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(17, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 18. Resolves the registered name of FloatingItemEntity.
    */
   private static String stringSite17(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(18, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 19. Resolves the registered name of AnimationState.
    */
   private static String stringSite18(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(19, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 20. Resolves the registered name of EntityTypeH, the last class registered before the
    * DriveState-named vehicles.
    */
   private static String stringSite19(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(20, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 21. Resolves the registered name of LivingCreature.
    */
   private static String stringSite20(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(21, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 22. Resolves the registered name of LivingBase.
    */
   private static String stringSite21(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(22, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 23. Resolves the name of ArcherEntity, the first class registered with the five-argument
    * form.
    */
   private static String stringSite22(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(23, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 24. Resolves the name of DoorTile, which also gets an entriesById entry.
    */
   private static String stringSite23(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(24, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 25. Resolves the name of HostileMob, registered with extra numbers.
    */
   private static String stringSite24(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(25, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 26. Resolves the name of PassiveMob, registered without an entriesById entry.
    */
   private static String stringSite25(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(26, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 27. Resolves the name of Animal, registered with extra numbers.
    */
   private static String stringSite26(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(27, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 28. Resolves the name of SizedJumpingMob, registered with extra numbers.
    */
   private static String stringSite27(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(28, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 29. Resolves the name of FlashyCreature, registered with extra numbers.
    */
   private static String stringSite28(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(29, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 30. Resolves the name of TamableAnimal, registered with extra numbers.
    */
   private static String stringSite29(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(30, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(30, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 31. Resolves the name of TeleportingMonster, registered with extra numbers.
    */
   private static String stringSite30(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(31, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(31, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 32. Resolves the name of AttackableMob, registered with extra numbers.
    */
   private static String stringSite31(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(32, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(32, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 33. Resolves the name of SilverfishEntity, registered with extra numbers.
    */
   private static String stringSite32(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(33, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(33, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 34. Resolves the name of BasicMob, registered with extra numbers.
    */
   private static String stringSite33(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(34, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(34, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 35. Resolves the name of ItemTile, registered with extra numbers.
    */
   private static String stringSite34(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(35, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(35, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 36. Resolves the name of SegmentedFlyingBoss, registered with the three-argument form.
    */
   private static String stringSite35(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(36, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(36, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 37. Resolves the name of Entity3, registered with the three-argument form.
    */
   private static String stringSite36(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(37, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(37, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 38. Resolves the name of BatEntity, registered with extra numbers.
    */
   private static String stringSite37(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(38, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(38, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 39. Resolves the name of SpitterMob, registered with extra numbers.
    */
   private static String stringSite38(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(39, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(39, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 40. Resolves the name of SpawnPacket, registered with extra numbers.
    */
   private static String stringSite39(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(40, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(40, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 41. Resolves the name of Entity4, registered with extra numbers.
    */
   private static String stringSite40(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(41);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(41, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(41, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 42. Resolves the name of AiCreature, registered with extra numbers.
    */
   private static String stringSite41(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(42);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(42, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(42, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 43. Resolves the name of Weapon, registered with extra numbers.
    */
   private static String stringSite42(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(43);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(43, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(43, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 44. Resolves the name of ItemCarrierMob, registered with extra numbers.
    */
   private static String stringSite43(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(44);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(44, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(44, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 45. Resolves the name of EntityChicken, registered with extra numbers.
    */
   private static String stringSite44(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(45);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(45, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(45, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 46. Resolves the name of Squid, registered with extra numbers.
    */
   private static String stringSite45(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(46);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(46, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(46, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 47. Resolves the name of EntityAnimal, registered with extra numbers.
    */
   private static String stringSite46(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(47);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(47, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(47, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 48. Resolves the name of MooshroomEntity, registered with extra numbers.
    */
   private static String stringSite47(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(48);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(48, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(48, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 49. Resolves the name of RangedMob, registered with the three-argument form.
    */
   private static String stringSite48(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(49);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(49, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(49, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 50. Resolves the name of AnimalEntity, registered with extra numbers.
    */
   private static String stringSite49(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(50);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(50, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(50, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 51. Resolves the name of MobEntity, registered with the three-argument form.
    */
   private static String stringSite50(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(51);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(51, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(51, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 52. Resolves the name of Flagged, registered with extra numbers.
    */
   private static String stringSite51(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(52);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(52, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(52, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 53. Resolves the name of CreatureMob, registered with extra numbers.
    */
   private static String stringSite52(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(53);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(53, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(53, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 54. Resolves the name of PassiveMobEntity, registered with extra numbers.
    */
   private static String stringSite53(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(54);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(54, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(54, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 55. Resolves the name of SimpleMob, the last registration in the static initializer.
    */
   private static String stringSite54(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(55);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(55, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(55, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 56. Gives createModule the text it compares with a tag value before deciding whether to
    * rewrite the tag.
    */
   private static String stringSite55(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(56);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(56, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(56, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 57. Gives createModule the tag key whose value is compared with that text.
    */
   private static String stringSite56(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(57);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(57, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(57, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 58. Gives createModule the tag key it writes the DriveState name into.
    */
   private static String stringSite57(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(58);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(58, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(58, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 59. Gives createModule the tag key holding the int used to pick the DriveState.
    */
   private static String stringSite58(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(59);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(59, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(59, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 60. Gives createModule the tag key it removes after the rewrite.
    */
   private static String stringSite59(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(60);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(60, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(60, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 61. Gives createModule the tag key whose value names the class to look up in
    * classesByName.
    */
   private static String stringSite60(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(61);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(61, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(61, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 62. Gives createModule the tag key whose value is appended to its warning.
    */
   private static String stringSite61(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(62);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(62, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(62, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 63. Gives createModule the prefix of the warning it logs when no module is created.
    */
   private static String stringSite62(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(63);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(63, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(63, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 64. Returns a handle to the static method of this class whose type constantType builds;
    * bootstrap uses it as the first target of every new call site. Failures are kept in the cell
    * as in bootstrapHandle.
    */
   private static MethodHandle constantHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(64);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(64, MethodHandles.lookup().findStatic(ModuleRegistry2.class, "", constantType()), (java.lang.LinkageError)null);
         } catch (ReflectiveOperationException e) {
            linked = CallSiteLinkage.keep(64, (java.lang.invoke.MethodHandle)null, CallSiteLinkage.failure(e));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(64, (java.lang.invoke.MethodHandle)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Builds the type of that target: the lookup, the MutableCallSite to rebind, the site name and
    * the collected call arguments in, and an Object out.
    */
   private static MethodType constantType() {
      Class[] parameters;
      parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      MethodType type = MethodType.methodType(Object.class, parameters);
      return type;
   }

   // Decodes the string on first use and binds the call site to it as a constant.
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // arguments is the array that asCollector in bootstrap filled from the call, holding the
      // boxed int index and long key.
      int index = ((Integer)arguments[(int)((long)1814739261 ^ 1814739261)]).intValue();
      long key = ((Long)arguments[(int)((long)-1175226442 ^ -1175226441)]).longValue();
      String value = decodeString(index, key);
      // MethodHandles.constant yields a handle that always returns value. dropArguments gives it
      // back leading int and long parameters, so it fits the site's type.
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped;
      dropped = new Class[]{Integer.TYPE, Long.TYPE};
      // setTarget changes the site held in the string site's cell, so the next invokeExact there
      // already runs the constant handle.
      site.setTarget(MethodHandles.dropArguments(handle, (int)((long)702030866 ^ 702030866), dropped));
      // The first call still needs its result, so the decoded text is returned here as well.
      return value;
   }

   /**
    * Creates a MutableCallSite of the requested type whose first target is the handle from
    * constantHandle. asCollector packs the site's parameters into an Object array, insertArguments
    * fixes lookup, the site itself and name in front, and explicitCastArguments adapts the boxed
    * Object result and arguments to type. Any failure is wrapped in a RuntimeException whose
    * message carries the site name and type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
         // The site passes itself to the target so the target can rebind it on its first call.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)-1702312620 ^ -1702312620), new Object[]{lookup, site, name}), type));
         return site;
      } catch (Exception e) {
         throw new RuntimeException("flashy/oT" + " : " + name + " : " + type.toString(), e);
      }
   }

   static {
      // The table key is derived from seed in the same way as each method's local key.
      long key = seed ^ (0xe4b13655ad77ec5fL ^ 0xe4b120a9cab41988L);

      try {
         // This cipher is separate from the per-thread ones in cipherByThread and serves only the
         // one-time table decryption during class initialization.
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)-1376645497 ^ -1376645499);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // Key bytes are built from key in the same way decodeString builds them from its
         // argument.
         byte[] keyBytes = new byte[(int)((long)1209103648 ^ 1209103656)];
         keyBytes[(int)((long)281183443 ^ 281183443)] = (byte)(int)(key >>> (int)((long)1892678712 ^ 1892678656));

         for(int i = (int)((long)-1115245609 ^ -1115245610); i < (int)((long)2053791953 ^ 2053791961); ++i) {
            keyBytes[i] = (byte)(int)(key << i * (int)((long)-91230028 ^ -91230020) >>> (int)((long)-1138240105 ^ -1138240081));
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         IvParameterSpec iv = new IvParameterSpec(new byte[(int)((long)346053608 ^ 346053600)]);
         cipher.init(mode, secretKey, iv);
         // strings receives one decrypted entry per chunk, and count is the next free index.
         String[] strings = new String[(int)((long)-87598947 ^ -87598885)];
         int count = (int)((long)273305093 ^ 273305093);
         String packed = "";
         int packedLength = "".length();
         int chunkLength = (int)((long)1961660810 ^ 1961660842);
         int offset = (int)((long)-183978349 ^ 183978348);
         // When a table runs out the loop checks stage: at zero it stops; otherwise it loads the
         // second table and resets stage.
         int stage = (int)((long)-1513959873 ^ 1513959872);

         // Reads length-prefixed encrypted chunks from two packed tables in turn.
         while(true) {
            // offset points at the char holding the current chunk length, so it is advanced past
            // that char before the chunk is cut.
            ++offset;
            String chunk = packed.substring(offset, offset + chunkLength);
            // Each entry is decrypted, rebuilt by bytesToString and interned, so equal texts share
            // one String instance.
            strings[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            // After the chunk, the char at the new offset gives the next chunk's length; the loop
            // goes on until offset reaches the table's end.
            if ((offset += chunkLength) < packedLength) {
               chunkLength = packed.charAt(offset);
               continue;
            }

            if (stage == 0) {
               break;
            }

            // Switching tables resets the table, its first chunk length and its start offset, and
            // sets stage to x ^ x, which is zero, so this is the last table.
            packed = "";
            packedLength = "".length();
            chunkLength = (int)((long)-459605453 ^ -459605485);
            offset = (int)((long)697947540 ^ -697947541);
            stage = (int)((long)-973133317 ^ -973133317);
         }

         // The decrypted table is published first because every register call below reaches
         // decodeString through its string site.
         encodedStrings = strings;
         decodedStrings = new String[(int)((long)1093302060 ^ 1093302122)];
         logger = LogManager.getLogger();
         // All lookup maps must exist before the first register call writes to them.
         classesByName = Maps.newHashMap();
         classNames = Maps.newHashMap();
         classesById = Maps.newHashMap();
         idsByClass = Maps.newHashMap();
         idsByName = Maps.newHashMap();
         entriesById = Maps.newLinkedHashMap();
         // The registrations run in this order. Any rejected name or id throws out of the static
         // initializer, so the class fails to initialise and later uses of it raise
         // NoClassDefFoundError.
         register(Ticker.class, stringSite0((int)((long)-374714250 ^ -374732179), 0x4d72761133bad6f5L ^ 0x77ee7adf6277dbc5L ^ key), (int)((long)-595933759 ^ -595933760));
         register(ExperienceOrb.class, stringSite1((int)((long)-49814119 ^ -49837519), 0xa2b462db0792330cL ^ 0xcb6827708b0b0bb7L ^ key), (int)((long)1995166347 ^ 1995166345));
         register(ParticleEmitter.class, stringSite2((int)((long)136908432 ^ 136936984), 0x250fecaa9bf13fbdL ^ 0x5352d66ae0b6980eL ^ key), (int)((long)2136062989 ^ 2136062986));
         register(HangingEntity.class, stringSite3((int)((long)-293203586 ^ -293177105), 0x7a5223226f58a3ecL ^ 0x8d3eb89860e9d51L ^ key), (int)((long)-653609374 ^ -653609366));
         register(VariantHandler.class, stringSite4((int)((long)1492031288 ^ 1492026938), 0xc9b10407ab5d2c81L ^ 0x9ad7499a2ec36a85L ^ key), (int)((long)1853995222 ^ 1853995231));
         register(Projectile.class, stringSite5((int)((long)668781456 ^ 668767528), 0xf98997b4bcf9a89L ^ 0x34e54575237930bL ^ key), (int)((long)-1968666234 ^ -1968666228));
         register(Snowball.class, stringSite6((int)((long)1372886004 ^ 1372882190), 0xf8e48f64011bda8aL ^ 0x95ed6cf5e48e9b4dL ^ key), (int)((long)-431371029 ^ -431371040));
         register(Fireball.class, stringSite7((int)((long)-2013226229 ^ -2013220227), 0x336ad06c33479bb1L ^ 0x242d0e1bcddae5eeL ^ key), (int)((long)-472804345 ^ -472804341));
         register(CrystalEntity.class, stringSite8((int)((long)-548044537 ^ -548031762), 0x520a3fc3712d5f06L ^ 0x77f8f4b3de2e3bfaL ^ key), (int)((long)2064678511 ^ 2064678498));
         register(FollowerParticle.class, stringSite9((int)((long)-1660553306 ^ -1660567501), 0x1753dbd95c23f29cL ^ 0x1c83f67c2979120aL ^ key), (int)((long)-1654867522 ^ -1654867536));
         register(EyeOfEnder.class, stringSite10((int)((long)1429618277 ^ 1429625692), 0x87e55d59b12ade22L ^ 0xdeb3a91e6fc1ec59L ^ key), (int)((long)1290110305 ^ 1290110318));
         register(FollowerEntity.class, stringSite11((int)((long)-1301540560 ^ -1301542190), 0x46a03b2bc6fa0c10L ^ 0x26b5c6225a3940e2L ^ key), (int)((long)793269256 ^ 793269272));
         register(BurstParticle.class, stringSite12((int)((long)-148960781 ^ -148946130), 0x1f9e1749e56bf874L ^ 0x5bc3a80a95a4e598L ^ key), (int)((long)184002789 ^ 184002804));
         register(ItemFrameEntity.class, stringSite13((int)((long)871263821 ^ 871260761), 0x2d29bdd070ebe6bbL ^ 0x39e3d1bd7e853d9aL ^ key), (int)((long)1787264 ^ 1787282));
         register(ProjectileEntity2.class, stringSite14((int)((long)716834571 ^ 716834925), 0x4386921035139158L ^ 0x6d42fa9def10c90eL ^ key), (int)((long)1381967482 ^ 1381967465));
         register(PrimedTnt.class, stringSite15((int)((long)-2127237405 ^ -2127264886), 0x9c55d2ac141aa56fL ^ 0x9c2a994e59909f0fL ^ key), (int)((long)-1527990112 ^ -1527990092));
         register(EntityTypeM.class, stringSite16((int)((long)376538774 ^ 376565332), 0x7fcf1dd5721f464eL ^ 0x8a9d9d9bd6b7984L ^ key), (int)((long)1125104559 ^ 1125104570));
         register(FloatingItemEntity.class, stringSite17((int)((long)-651297364 ^ -651323616), 0xa7e355236e9fcfadL ^ 0xced2a17e084df206L ^ key), (int)((long)-1467727237 ^ -1467727251));
         register(AnimationState.class, stringSite18((int)((long)-1226371340 ^ -1226346717), 0xff6f96f6e44810c9L ^ 0x8478e7fe31482605L ^ key), (int)((long)-1657146272 ^ -1657146242));
         register(EntityTypeH.class, stringSite19((int)((long)-1920687400 ^ -1920691715), 0x42655365a6c433f9L ^ 0x49c3ee55819e57d1L ^ key), (int)((long)-1296694273 ^ -1296694314));
         // The vehicle classes are registered under their DriveState names, the same kind of name
         // createModule writes into a tag it rewrites.
         register(Truck.class, Vehicle.DriveState.TRUCK.getName(), (int)((long)1972568327 ^ 1972568365));
         register(ChestVehicle.class, Vehicle.DriveState.ITEM.getName(), (int)((long)-296626811 ^ -296626770));
         register(DriftingEntity.class, Vehicle.DriveState.DRIFTING.getName(), (int)((long)-821270043 ^ -821270071));
         register(FlyingProjectile.class, Vehicle.DriveState.FLYING.getName(), (int)((long)-646851124 ^ -646851103));
         register(Bike.class, Vehicle.DriveState.BIKE.getName(), (int)((long)-178201116 ^ -178201142));
         register(StatefulEntity.class, Vehicle.DriveState.STATEFUL.getName(), (int)((long)-1820017715 ^ -1820017694));
         register(ClientSyncedEntity.class, Vehicle.DriveState.CLIENT_SYNCED.getName(), (int)((long)891086335 ^ 891086295));
         register(LivingCreature.class, stringSite20((int)((long)155684791 ^ 155694968), 0xd0472a2f7b82c9cL ^ 0x62bf34c60de4c367L ^ key), (int)((long)-910853517 ^ -910853565));
         register(LivingBase.class, stringSite21((int)((long)537095675 ^ 537091763), 0x21bc4f1fc41d07f2L ^ 0x316f3b25791de3beL ^ key), (int)((long)1475724175 ^ 1475724222));
         // Some registrations from here on use the five-argument form, which also stores the two
         // extra numbers in entriesById in this order.
         register(ArcherEntity.class, stringSite22((int)((long)-743799949 ^ -743791585), 0x8c0db56d8b1b926aL ^ 0x95e44d04ab2ce211L ^ key), (int)((long)2138543235 ^ 2138543281), (int)((long)-2058239510 ^ -2057541919), (int)((long)980275149 ^ 980275149));
         register(DoorTile.class, stringSite23((int)((long)-861054703 ^ -861071168), 0xd4a94e9663852c9cL ^ 0xdc08ea7ad4ec3a62L ^ key), (int)((long)-544801640 ^ -544801621), (int)((long)-911695200 ^ -915840159), (int)((long)2101383634 ^ 2097797275));
         register(HostileMob.class, stringSite24((int)((long)-1209387326 ^ -1209390395), 0x4ee23d9d477e0f82L ^ 0xc8ad99da61bc48eL ^ key), (int)((long)405038093 ^ 405038137), (int)((long)-991361300 ^ -992138293), (int)((long)-932290764 ^ -926527174));
         register(PassiveMob.class, stringSite25((int)((long)-1712448770 ^ -1712450944), 0x2f7fb42f2ed238daL ^ 0x16f7b8f34cb767a6L ^ key), (int)((long)-134619938 ^ -134619925));
         register(Animal.class, stringSite26((int)((long)-113161848 ^ -113149879), 0x4eb9e116a35bf172L ^ 0x78c9b33cbbbf979bL ^ key), (int)((long)1903628277 ^ 1903628227), (int)((long)-747693706 ^ -747653415), (int)((long)-1933820662 ^ -1933205137));
         register(SizedJumpingMob.class, stringSite27((int)((long)11156476 ^ 11170470), 0xcf372930277b1ae9L ^ 0x9373d8ace5f9048dL ^ key), (int)((long)905648583 ^ 905648624), (int)((long)-631847277 ^ -637049171), (int)((long)-1958344509 ^ -1959217235));
         register(FlashyCreature.class, stringSite28((int)((long)-1759720280 ^ -1759731443), 0x2cae287047e74dc1L ^ 0x2ddac690c5147741L ^ key), (int)((long)-1327722745 ^ -1327722689), (int)((long)1791453734 ^ 1782485983), (int)((long)269386187 ^ 280116599));
         register(TamableAnimal.class, stringSite29((int)((long)2093498050 ^ 2093513124), 0xf4977d72461d2eaeL ^ 0xacb0abbc2cf8becfL ^ key), (int)((long)-1270107521 ^ -1270107578), (int)((long)-723737216 ^ -734644717), (int)((long)377950290 ^ 382427515));
         register(TeleportingMonster.class, stringSite30((int)((long)-2011831581 ^ -2011851428), 0xe24bc7a2f2cd8591L ^ 0xb1bb6cb58c76a56fL ^ key), (int)((long)-128735024 ^ -128734998), (int)((long)1503132441 ^ 1501687055), (int)((long)-387726889 ^ -387726889));
         register(AttackableMob.class, stringSite31((int)((long)852012371 ^ 852009745), 0x5d93d473b6a3ded9L ^ 0x488309e684310785L ^ key), (int)((long)-1382285308 ^ -1382285249), (int)((long)1501298917 ^ 1500529323), (int)((long)-539883631 ^ -545650273));
         register(SilverfishEntity.class, stringSite32((int)((long)-1313623209 ^ -1313621023), 0xc55aa427593fc99fL ^ 0xbf47da093b6e961aL ^ key), (int)((long)-1903531955 ^ -1903531919), (int)((long)983388248 ^ 989019702), (int)((long)1900783223 ^ 1903924807));
         register(BasicMob.class, stringSite33((int)((long)245955396 ^ 245946542), 0x7d6f1bbb0e88ca9dL ^ 0x526debc0eb9a3e66L ^ key), (int)((long)149390466 ^ 149390527), (int)((long)50089991 ^ 34267654), (int)((long)-513783756 ^ -509628342));
         register(ItemTile.class, stringSite34((int)((long)-1073584794 ^ -1073609977), 0xe52768a625322513L ^ 0xb5efc90274b39440L ^ key), (int)((long)221700073 ^ 221700055), (int)((long)1678395644 ^ 1681803516), (int)((long)750905878 ^ 742200854));
         register(SegmentedFlyingBoss.class, stringSite35((int)((long)576678113 ^ 576666005), 0x1718265d1bbe1ae2L ^ 0x4a9e10283f9a1c8eL ^ key), (int)((long)-1053170560 ^ -1053170497));
         register(Entity3.class, stringSite36((int)((long)-648548021 ^ -648556749), 0xab3ef9cae08b523aL ^ 0xbac8e45966b73b7bL ^ key), (int)((long)1277971897 ^ 1277971961));
         register(BatEntity.class, stringSite37((int)((long)-1455205606 ^ -1455199072), 0xaf5975af2cc7be4eL ^ 0xa4059f951a5e56d4L ^ key), (int)((long)-1095779518 ^ -1095779581), (int)((long)-1785282837 ^ -1780842277), (int)((long)676135108 ^ 675418059));
         register(SpitterMob.class, stringSite38((int)((long)1089388993 ^ 1089377622), 0xf81a49e13331952fL ^ 0xb92dffbb9dd816b4L ^ key), (int)((long)-1868240184 ^ -1868240246), (int)((long)-957510518 ^ -958821238), (int)((long)114542326 ^ 109209288));
         register(SpawnPacket.class, stringSite39((int)((long)-1661224970 ^ -1661210458), 0x8f24786410a9afe7L ^ 0xb32ad6d69e8fbfadL ^ key), (int)((long)132516835 ^ 132516768), (int)((long)1541190507 ^ 1540007293), (int)((long)-1686280826 ^ -1693250584));
         register(Entity4.class, stringSite40((int)((long)-1330597685 ^ -1330590851), 0xcbaa9bda2a9a45d7L ^ 0xfa4634be21e9e94bL ^ key), (int)((long)1173662792 ^ 1173662732), (int)((long)1286483060 ^ 1291103750), (int)((long)1138738199 ^ 1127135527));
         register(AiCreature.class, stringSite41((int)((long)21125239 ^ 21127286), 0xd5fb224ad73700bL ^ 0x397af5f0e20e1f3dL ^ key), (int)((long)-1501037572 ^ -1501037658), (int)((long)-2132677382 ^ -2146350760), (int)((long)1370055117 ^ 1366426258));
         register(Weapon.class, stringSite42((int)((long)959993381 ^ 959982160), 0x2725a6bcb4e00b8eL ^ 0x28474bf6eeed20c7L ^ key), (int)((long)-1815293959 ^ -1815294046), (int)((long)-1983938228 ^ -1990695253), (int)((long)-1898390987 ^ -1910018176));
         register(ItemCarrierMob.class, stringSite43((int)((long)1835670873 ^ 1835672672), 0x9bbb16e39adaa133L ^ 0x9d451dd088e34f49L ^ key), (int)((long)-49487939 ^ -49487903), (int)((long)-454809721 ^ -459271775), (int)((long)-1350826788 ^ -1344428675));
         register(EntityChicken.class, stringSite44((int)((long)1321907537 ^ 1321926347), 0x839305fa75642af7L ^ 0xdbdf9e25d756364eL ^ key), (int)((long)-64848160 ^ -64848195), (int)((long)452474185 ^ 442078440), (int)((long)-1767101904 ^ -1772934608));
         register(Squid.class, stringSite45((int)((long)-149097717 ^ -149115661), 0xce387fe062fed1b5L ^ 0xc5dd54d4832cd96cL ^ key), (int)((long)2025833843 ^ 2025833773), (int)((long)1878393139 ^ 1876179582), (int)((long)1941009377 ^ 1942092664));
         register(EntityAnimal.class, stringSite46((int)((long)1836941387 ^ 1836955703), 0xa382fb6a76fe351eL ^ 0xf38b22eef9395a70L ^ key), (int)((long)-1653616235 ^ -1653616182), (int)((long)-34467141 ^ -47857304), (int)((long)710513064 ^ 714554942));
         register(MooshroomEntity.class, stringSite47((int)((long)-603440138 ^ -603439193), 0x5e1549f164d2a82aL ^ 0x435bbcff7fd6fb7eL ^ key), (int)((long)-607872971 ^ -607872939), (int)((long)-1337934835 ^ -1327451363), (int)((long)1912024427 ^ 1900059356));
         register(RangedMob.class, stringSite48((int)((long)180063920 ^ 180081495), 0xa20b53e693b3a94fL ^ 0xc090c99dbe2ba39eL ^ key), (int)((long)625121187 ^ 625121218));
         register(AnimalEntity.class, stringSite49((int)((long)-2067797017 ^ -2067821141), 0xce9a3bad680f9b52L ^ 0xab4f55af1264aa03L ^ key), (int)((long)869253926 ^ 869253956), (int)((long)1852912740 ^ 1855908377), (int)((long)-737660146 ^ -732006598));
         register(MobEntity.class, stringSite50((int)((long)2004977920 ^ 2005002988), 0x7f52fbcd82514294L ^ 0x7a35187613577647L ^ key), (int)((long)-2087596338 ^ -2087596371));
         register(Flagged.class, stringSite51((int)((long)-1990245679 ^ -1990259482), 0x4bc7de4bd1366fddL ^ 0xbeb0e2295c6f6aeL ^ key), (int)((long)-1326247743 ^ -1326247771), (int)((long)1089992223 ^ 1077373026), (int)((long)-95071960 ^ -88361944));
         register(CreatureMob.class, stringSite52((int)((long)626925388 ^ 626921101), 0x89377dd4b74f9d64L ^ 0xd7b9b25181c25bb3L ^ key), (int)((long)-971556887 ^ -971556980), (int)((long)204109397 ^ 213068053), (int)((long)-568977618 ^ -563781857));
         register(PassiveMobEntity.class, stringSite53((int)((long)-835891977 ^ -835904441), 0x21f331d197e9807bL ^ 0x277b2b4efe76078bL ^ key), (int)((long)374802089 ^ 374802129), (int)((long)-1312160458 ^ -1315161851), (int)((long)644049256 ^ 652141082));
         register(SimpleMob.class, stringSite54((int)((long)-615427862 ^ -615417166), 0x3967271eeec8a3a1L ^ 0x79ace4dcc1275ed4L ^ key), (int)((long)41708008 ^ 41707808));
      } catch (Throwable thrown) {
         // Errors and exceptions from the block are rethrown as they are, and the JVM wraps any
         // non-Error throwable in ExceptionInInitializerError.
         throw rethrow(thrown);
      }
   }

   // Rethrows any throwable unchanged without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The unchecked cast lets T be inferred as RuntimeException at the call, so a checked
      // throwable escapes without a throws clause. The declared return type only lets callers
      // write throw rethrow(...).
      throw (T)thrown;
   }

   // Decodes modified UTF-8 style bytes into a string.
   private static String bytesToString(byte[] bytes) {
      // length counts the chars written. It can be smaller than the number of bytes read, because
      // a two- or three-byte form makes one char.
      int length = (int)((long)-407390639 ^ -407390639);
      // One char per byte is the most output possible, so the array is always large enough.
      char[] chars = new char[bytes.length];

      for(int i = (int)((long)-123844998 ^ -123844998); i < bytes.length; ++i) {
         // The byte is masked before the range tests, so its sign does not affect them.
         int value = (int)((long)874325921 ^ 874325854) & bytes[i];
         // Below the first threshold a byte stands for one char by itself.
         if (value < (int)((long)-1018569524 ^ -1018569716)) {
            chars[length++] = (char)value;
         } else if (value < (int)((long)-695903119 ^ -695903087)) {
            // Two-byte form: masked bits of the lead byte are shifted up and joined with masked
            // bits of the next byte, and i is advanced so the loop skips that byte.
            char high = (char)((char)(value & (int)((long)821717254 ^ 821717273)) << (int)((long)910818915 ^ 910818917));
            ++i;
            chars[length++] = (char)(high | (char)(bytes[i] & (int)((long)-545655795 ^ -545655758)));
         } else if (i < bytes.length - (int)((long)-278531955 ^ -278531953)) {
            // Three-byte form, taken only when two more bytes remain. A lead byte too close to the
            // end is dropped without output.
            char high = (char)((char)(value & (int)((long)1479919718 ^ 1479919721)) << (int)((long)1668887714 ^ 1668887726));
            ++i;
            char middle = (char)(high | (char)(bytes[i] & (int)((long)-446116619 ^ -446116662)) << (int)((long)175891488 ^ 175891494));
            ++i;
            chars[length++] = (char)(middle | (char)(bytes[i] & (int)((long)1414005755 ^ 1414005700)));
         }
      }

      // Only the filled part of chars becomes the string.
      return new String(chars, (int)((long)1685245157 ^ 1685245157), length);
   }

   private static String stringSite63(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(65);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(65, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(65, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String stringSite64(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(66);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(66, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(66, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String stringSite65(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(67);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(67, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(67, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String stringSite66(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(68);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(68, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(68, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String stringSite67(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(69);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(69, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(69, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String stringSite68(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(70);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(70, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(70, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String stringSite69(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(71);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(71, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(71, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String stringSite70(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(72);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(72, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(72, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String stringSite71(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(73);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(73, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(73, (java.lang.invoke.CallSite)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Write-once holder for a linked handle or call site, or for the LinkageError that linking
    * raised, with one cell for each method that needs linking.
    */
   private static final class CallSiteLinkage {
      /**
       * There are 74 cells. Cell 1 belongs to bootstrapHandle, cell 64 to constantHandle, and
       * every other cell to one string site. A new site needs its own unused index and a larger
       * array.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(74);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet stores only into an empty cell, so when two threads link the same cell at
       * once, the first result wins and both read it back from the cell.
       */
      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return (CallSiteLinkage)cells.get(cell);
      }

      /**
       * Throws the kept LinkageError on every call when linking failed, so a failed site never
       * retries.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs the linking handle with the given arguments. The result is accepted only if it is a
       * CallSite whose target type equals arguments[2], the expected MethodType; otherwise
       * ClassCastException or WrongMethodTypeException is raised and wrapped as
       * BootstrapMethodError. Errors pass through unwrapped, so a LinkageError reaches the
       * caller's catch and is kept in the cell.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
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
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Same unchecked rethrow as rethrow; every string site uses it so that exceptions from the
       * target keep their type.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }

      /**
       * Converts a reflective lookup failure into a LinkageError. A LinkageError cause is reused
       * as it is. Otherwise the exception type picks IllegalAccessError, NoSuchMethodError or
       * NoSuchFieldError, defaulting to IncompatibleClassChangeError, and the new error's cause is
       * the original cause or, when there is none, the exception itself.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         LinkageError error;
         if (thrown.getCause() instanceof LinkageError) {
            error = (LinkageError)thrown.getCause();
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

            // initCause succeeds here because each error on this path was just created without a
            // cause.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         }

         return error;
      }
   }
}
