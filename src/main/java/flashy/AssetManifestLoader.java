/*
 * Loads resource manifests into a cache of CacheEntry2 objects keyed by ResourceLocation, and
 * forwards playback, listener and volume calls to a SoundManager delegate. loadFrom restarts the
 * delegate and clears the cache, then lists the manifest resources of every namespace, parses each
 * one with Gson into a map of names to ManifestEntry, and passes each pair to loadEntry. loadEntry
 * builds or extends a CacheEntry2 with one value per manifest item: a PlacedEntry for a readable
 * file, or a SilenceEntry that looks up another cache entry each time it is asked. Paths and log
 * messages come from a DES-encrypted string table set up in the static initializer and read
 * through call sites cached in Linkage cells.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The delegate gets this instance as its first constructor argument, so the SoundManager can call
 * back into the loader.
 */
public class AssetManifestLoader implements Updatable, Linkable {
   // key for the encrypted string table, derived once per class
   private static final long STRING_KEY = KeyChain.of(0x1c04b63d76f4c4feL ^ 0x16210212ca768a95L,
         0x5b54c32da7c014d0L ^ 0x61d73349e2aa175eL, MethodHandles.lookup().lookupClass())
         .derive(0xa1598e1732ddf0efL ^ 0xa159ea16f96fd638L);
   /**
    * Describes Map<String, ManifestEntry> at runtime, so Gson builds ManifestEntry values through
    * the registered deserializer instead of plain maps.
    */
   private static final ParameterizedType MANIFEST_TYPE;
   private static final Gson GSON;
   // per-thread cipher state used by decryptString, keyed by thread id
   private static final Map CIPHERS;
   /**
    * Ciphertext of each table entry, indexed by the slot that decryptString computes.
    */
   private static final String[] ENCRYPTED;
   private static final Logger LOGGER;
   public static final Placement DEFAULT_PLACEMENT;
   /**
    * Holds plaintext once a slot has been decrypted; a slot stays null until its first lookup.
    */
   private static final String[] DECRYPTED;
   /**
    * Cache shared by loadEntry, pickRandom, getEntry and every SilenceEntry, which reads it
    * through the enclosing instance.
    */
   private final ResourceCache entries = new ResourceCache();
   private final SoundManager delegate;
   private final ResourceManager3 source;

   static {
      try {
         // Each method derives its own key from STRING_KEY by XOR with a fixed value.
         long key = STRING_KEY ^ (0x3792f7eeebf77a74L ^ 0x3792de589f12c710L);
         CIPHERS = new HashMap<>(13);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The eight DES key bytes are the bytes of key from most to least significant; for n = 1,
         // the shift left by 8 drops the top byte, so >>> 56 leaves the second-highest byte.
         keyBytes[0] = (byte)(key >>> 56);
         for(int n = 1; n < 8; n++) {
            keyBytes[n] = (byte)(key << n * 8 >>> 56);
         }
         // CBC mode with an all-zero IV; decryptString sets up its own ciphers the same way.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[8]));

         // The table is stored in two segments; each chunk's length is the character that follows it.
         String[] strings = new String[10];
         int count = 0;
         // Each segment is read as chunks: take chunk characters, decrypt them, then read the next
         // chunk's length from the character after them. The offset starts at -1 so that the
         // offset++ at the top of the loop also skips that length character.
         String data = "";
         int length = data.length();
         int chunk = 16;
         int offset = -1;
         boolean lastSegment = false;
         while(true) {
            offset++;
            // The ciphertext travels as ISO-8859-1 text, so each char maps to exactly one byte
            // when getBytes is called.
            String part = data.substring(offset, offset + chunk);
            strings[count++] = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
            if((offset += chunk) < length) {
               chunk = data.charAt(offset);
               continue;
            }
            // After the first segment runs out, the loop restarts once on the second segment,
            // whose first chunk is 32 characters long. When the second segment ends, the loop
            // stops.
            if(lastSegment) {
               break;
            }
            data = "";
            length = data.length();
            chunk = 32;
            offset = -1;
            lastSegment = true;
         }

         ENCRYPTED = strings;
         // Must be set before DEFAULT_PLACEMENT is built, because that string lookup reads both
         // tables.
         DECRYPTED = new String[10];
         LOGGER = LogManager.getLogger();
         GSON = new GsonBuilder().registerTypeAdapter(ManifestEntry.class, new ManifestEntryDeserializer()).create();
         // Owner type is null because Map is a top-level interface; the two type arguments give
         // the key and value classes.
         MANIFEST_TYPE = new ParameterizedType() {
            @Override
            public Type getOwnerType() {
               return null;
            }

            @Override
            public Type[] getActualTypeArguments() {
               Type[] types = new Type[2];
               types[0] = String.class;
               types[1] = ManifestEntry.class;
               return types;
            }

            @Override
            public Type getRawType() {
               return Map.class;
            }
         };
         // Returned by SilenceEntry.getValue when its target entry is missing. Its two numbers are
         // 0.0 and its flag is false.
         DEFAULT_PLACEMENT = new Placement(new ResourceLocation(defaultPlacementName(1784501356 ^ 1784494350,
               0x110f38e829054d66L ^ 0x6bee645a18be6800L ^ key)), 0.0, 0.0, false);
      } catch (Throwable t) {
         // rethrow lets checked throwables leave the initializer unwrapped; the JVM still wraps
         // non-Error throwables in ExceptionInInitializerError, and the class then fails to
         // initialise.
         throw rethrow(t);
      }
   }

   public AssetManifestLoader(ResourceManager3 source, ActionController control) {
      this.source = source;
      this.delegate = new SoundManager(this, control);
   }

   public void flush() {
      this.delegate.resumeAll();
   }

   public void clearLayers() {
      this.delegate.stopAll();
   }

   public void onResume() {
      this.delegate.pauseAll();
   }

   public void onPause() {
      this.delegate.shutdown();
   }

   public CacheEntry2 getEntry(ResourceLocation location) {
      return (CacheEntry2)this.entries.get(location);
   }

   @Override
   public void update() {
      this.delegate.update();
   }

   public void setTint(Player2 player, float volume) {
      this.delegate.updateListener(player, volume);
   }

   public void setLayerAlpha(OptionKind type, float volume) {
      // A master volume at or below zero also stops everything first. For example, MASTER at 0.0
      // calls stopAll and then sets the MASTER group volume to 0.0, while any other kind at 0.0
      // only sets its volume.
      if(type == OptionKind.MASTER && volume <= 0.0F) {
         this.clearLayers();
      }

      this.delegate.setGroupVolume(type, volume);
   }

   /**
    * Closes the stream in finally even when Gson throws. A malformed manifest surfaces as a
    * RuntimeException, which loadFrom logs.
    */
   protected Map parse(InputStream source) {
      Map map;
      try {
         map = (Map)GSON.fromJson(new InputStreamReader(source), MANIFEST_TYPE);
      } finally {
         IOUtils.closeQuietly(source);
      }

      return map;
   }

   @Override
   public void loadFrom(ResourceManager3 resources) {
      long key = STRING_KEY ^ (0x9459326bd02eaefcL ^ 0x945964a0565ac68aL);
      // Restarting before clearing means the delegate is reset before any cached entry from the
      // previous load is dropped. Each call rebuilds the cache from scratch.
      this.delegate.restart();
      this.entries.clear();

      Iterator namespaces = resources.getNamespaces().iterator();
      while(namespaces.hasNext()) {
         String namespace = (String)namespaces.next();

         // An IOException from listing skips only this namespace; the loop goes on with the next
         // namespace.
         try {
            Iterator resourceIterator = resources.listResources(new ResourceLocation(namespace,
                  manifestPath(194581801 ^ 194577305, 0x4f45ac2567594f23L ^ 0x7a9cc65df6bb4487L ^ key))).iterator();

            while(resourceIterator.hasNext()) {
               Resource2 resource = (Resource2)resourceIterator.next();

               try {
                  // A RuntimeException while parsing or loading skips the rest of this one
                  // manifest. Entries already added from it stay in the cache, and later manifests
                  // are still read.
                  Iterator entryIterator = this.parse(resource.openStream()).entrySet().iterator();

                  while(entryIterator.hasNext()) {
                     Map.Entry e = (Map.Entry)entryIterator.next();
                     // Manifest keys are names inside the namespace that owns the manifest.
                     this.loadEntry(new ResourceLocation(namespace, (String)e.getKey()), (ManifestEntry)e.getValue());
                  }
               } catch (RuntimeException e) {
                  LOGGER.warn(parseErrorMessage(1294994426 ^ 1295011076,
                        0xba4dc1cb49e16c68L ^ 0xfba18506e7c63787L ^ key), e);
               }
            }
         } catch (IOException e) {
            // this namespace is skipped
         }
      }
   }

   /**
    * Returns a uniformly random entry whose kind is one of types, or null if none match. A null or
    * empty types array matches nothing, because ArrayUtils.contains returns false for it.
    */
   public CacheEntry2 pickRandom(OptionKind[] types) {
      List values = Lists.newArrayList();
      Iterator keys = this.entries.keys().iterator();

      while(keys.hasNext()) {
         ResourceLocation key = (ResourceLocation)keys.next();
         CacheEntry2 entry = (CacheEntry2)this.entries.get(key);
         if(ArrayUtils.contains(types, entry.getKind())) {
            values.add(entry);
         }
      }

      if(values.isEmpty()) {
         return null;
      } else {
         // A new Random is made on each call, so no random state is kept between picks.
         return (CacheEntry2)values.get((new Random()).nextInt(values.size()));
      }
   }

   public void removeLayer(RenderState mark) {
      this.delegate.play(mark);
   }

   public void discardLayer(RenderState mark) {
      this.delegate.stop(mark);
   }

   public void setLayerOrder(RenderState mark, int priority) {
      this.delegate.scheduleRemoval(mark, priority);
   }

   public boolean accepts(RenderState mark) {
      return this.delegate.isPlaying(mark);
   }

   /**
    * If the location is new, or a cached entry exists but the manifest entry is locked, a fresh
    * CacheEntry2 is created and added. Otherwise the items are appended to the cached entry. So
    * two unlocked manifests naming the same location merge their items, while a locked one starts
    * over with only its own items.
    */
   private void loadEntry(ResourceLocation location, ManifestEntry entry) {
      long key = STRING_KEY ^ (0xf8fd491dbae8b875L ^ 0xf8fd42059956a526L);
      boolean absent = !this.entries.containsKey(location);
      CacheEntry2 cacheEntry;
      if(!absent && !entry.isLocked()) {
         cacheEntry = (CacheEntry2)this.entries.get(location);
      } else {
         if(!absent) {
            LOGGER.debug(rebuildDebugMessage(255450540 ^ 255430221,
                  0x305c13d0e4c9e625L ^ 0x229f757b10355df2L ^ key), new Object[]{location});
         }

         // New entries start with both numeric fields at 1.0 and take their kind from the manifest
         // entry.
         cacheEntry = new CacheEntry2(location, 1.0, 1.0, entry.getKind());
         this.entries.addEntry(cacheEntry);
      }

      // Each item adds exactly one value to the entry, unless a FILE item's file cannot be opened,
      // in which case it adds nothing.
      Iterator items = entry.getItems().iterator();

      while(items.hasNext()) {
         ManifestItem item = (ManifestItem)items.next();
         String name = item.getName();
         // For a name such as "other:step", the item keeps namespace "other". A bare "step" takes
         // the namespace of the manifest entry instead of the default that ResourceLocation would
         // assign.
         ResourceLocation itemLocation = new ResourceLocation(name);
         // names without a namespace inherit the one of the manifest entry
         String namespace = name.contains(":") ? itemLocation.getDomain() : location.getDomain();
         Object value;
         switch(item.getType()) {
         case FILE: {
            // The file path is a fixed prefix, the item's path and a fixed suffix, all inside the
            // chosen namespace.
            ResourceLocation path = new ResourceLocation(namespace,
                  new StringBuilder(filePathPrefix(1143916457 ^ 1143898800,
                  0x5dbc0cd7676f3875L ^ 0x1cfc8957bdfd955cL ^ key)).append(itemLocation.getPath())
                  .append(filePathSuffix(235915864 ^ 235914662,
                  0x2c925059c43ebb45L ^ 0x6d8fc9ef168e5c89L ^ key)).toString());
            InputStream stream = null;

            // the file is only opened to check that it can be read
            try {
               // The stream is only opened to prove the file exists and can be read; it is closed
               // in finally, which also runs on the continue statements below.
               stream = this.source.getResource(path).openStream();
            } catch (FileNotFoundException e) {
               LOGGER.warn(missingFileMessage(106958362 ^ 106986351,
                     0x9c5253d38d341f1aL ^ 0xd9eea8b6d0218256L ^ key), new Object[]{path, location});
               // A missing file drops only this item; the other items of the entry are still
               // loaded.
               continue;
            } catch (IOException e) {
               // Other read errors are logged with the exception and also drop only this item.
               LOGGER.warn(new StringBuilder(readErrorPrefix(-2049867830 ^ -2049896821,
                     0xe472be16a5acd1e8L ^ 0xe147068086a2489eL ^ key)).append(path)
                     .append(readErrorMiddle(1609013106 ^ 1609030173,
                     0xf53104983c6a1ee5L ^ 0xcdeb6ba0ed64bbbfL ^ key)).append(location).toString(), e);
               continue;
            } finally {
               IOUtils.closeQuietly(stream);
            }

            // The placement takes the item's scale, offset and enabled flag; the priority goes to
            // the PlacedEntry wrapper.
            value = new PlacedEntry(new Placement(path, item.getScale(), item.getOffset(), item.isEnabled()), item.getPriority());
            break;
         }
         // A DIRECT item does not touch the file system; it refers to another cache entry by name
         // and resolves it only when read.
         case DIRECT:
            value = new SilenceEntry(namespace, item);
            break;
         default:
            // Thrown to loadFrom's RuntimeException handler, which logs it and skips the rest of
            // that manifest.
            throw new IllegalStateException(badTypeMessage(1263120023 ^ 1263127724,
                  0x2bf5e6e80d0ac5c5L ^ 0x314fe17e55dcfc6L ^ key));
         }

         cacheEntry.addValue((ValueHolder)value);
      }
   }

   /**
    * Decodes UTF-8-style bytes into chars. Bytes below 0xC0 are copied as they are, a lead byte
    * from 0xC0 to 0xDF takes one following byte, and a larger lead byte takes two, but only if two
    * bytes remain; otherwise that lead byte is dropped.
    */
   private static String decodeBytes(byte[] data) {
      int count = 0;
      int length = data.length;
      char[] chars = new char[length];
      int pos = 0;
      while(pos < length) {
         int value = 0xFF & data[pos];
         if(value < 0xC0) {
            chars[count++] = (char)value;
         } else if(value < 0xE0) {
            // Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
            char high = (char)((char)(value & 0x1F) << 6);
            pos++;
            chars[count++] = (char)(high | (char)(data[pos] & 0x3F));
         } else if(pos < length - 2) {
            // Example: 0xE2 0x82 0xAC gives 0x2000 | (0x02 << 6) | 0x2C = 0x20AC.
            char high = (char)((char)(value & 0x0F) << 12);
            pos++;
            char middle = (char)(high | (char)(data[pos] & 0x3F) << 6);
            pos++;
            chars[count++] = (char)(middle | (char)(data[pos] & 0x3F));
         }

         pos++;
      }

      // count can be smaller than the input length, because multi-byte sequences produce a single
      // char.
      return new String(chars, 0, count);
   }

   // Target of the string call sites: decrypts once, then binds the site to the constant.
   private static Object bootstrap(MethodHandles.Lookup caller, MutableCallSite callsite, String name, Object[] arguments) {
      // The first invocation through a site arrives here with the site's int and long arguments
      // collected into arguments.
      String s = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle mh = MethodHandles.constant(String.class, s);
      Class[] dropped = new Class[2];
      dropped[0] = int.class;
      dropped[1] = long.class;
      // The site's target becomes a constant handle that ignores the int and long arguments, so
      // later calls through this site skip decryption. The string returned below serves the
      // current call.
      callsite.setTarget(MethodHandles.dropArguments(mh, 0, dropped));
      return s;
   }

   /**
    * Builds a site of the requested type whose target collects all call arguments into an Object[]
    * and prepends caller, the site itself and name, matching the four-parameter resolver type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
      MutableCallSite result = new MutableCallSite(type);

      try {
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         Object[] bound = new Object[3];
         bound[0] = caller;
         bound[1] = result;
         bound[2] = name;
         // explicitCastArguments adapts the resolver's Object result to the site's declared return
         // type, such as String.
         result.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, bound), type));
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("flashy/dy").append(" : ").append(name).append(" : ")
               .append(type.toString()).toString(), e);
      }

      return result;
   }

   /**
    * Throws any Throwable without declaring it, because T is inferred as an unchecked type at the
    * call site. The return type lets callers write "throw rethrow(t)" so flow analysis sees the
    * branch end.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T)t;
   }

   private static String decryptString(int index, long key) {
      try {
         // The slot comes from both arguments and must fall within 0 to 9; any other value throws
         // ArrayIndexOutOfBoundsException, which the outer catch rethrows.
         int slot = index ^ (int)(key & 0x7FFFL) ^ 0x4B5A;
         // Once a slot is filled it is returned on every later call, whatever key is passed.
         if(DECRYPTED[slot] == null) {
            Object[] state;
            try {
               // Cipher state is kept per thread id, so each thread creates its cipher, key
               // factory and IV once and then reuses them.
               Long threadId = Thread.currentThread().getId();
               state = (Object[])CIPHERS.get(threadId);
               if(state == null) {
                  state = new Object[3];
                  state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  state[1] = SecretKeyFactory.getInstance("DES");
                  state[2] = new IvParameterSpec(new byte[8]);
                  CIPHERS.put(threadId, state);
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/dy", e);
            }

            byte[] keyValue = new byte[8];
            keyValue[0] = (byte)(key >>> 56);
            for(int n = 1; n < 8; n++) {
               keyValue[n] = (byte)(key << n * 8 >>> 56);
            }

            DESKeySpec spec = new DESKeySpec(keyValue);
            SecretKey secretKey = ((SecretKeyFactory)state[1]).generateSecret(spec);
            ((Cipher)state[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)state[2]);
            // Same ISO-8859-1 byte mapping as in the static initializer.
            byte[] encrypted = ENCRYPTED[slot].getBytes("ISO-8859-1");
            DECRYPTED[slot] = decodeBytes(((Cipher)state[0]).doFinal(encrypted));
         }

         return DECRYPTED[slot];
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   private static String defaultPlacementName(int index, long key) {
      // Cell 0 caches this helper's call site after the first call, and also caches a link
      // failure, which get() rethrows on every later call.
      Linkage linked = Linkage.cells.get(0);
      if(linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact static type (int, long) to String; changing the argument
         // types or the cast would throw WrongMethodTypeException.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 1 holds the handle for the static method with the three-parameter bootstrap type, and it
    * is shared by every string helper.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if(linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(AssetManifestLoader.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // A reflective failure is converted to the matching LinkageError and cached, so the
            // lookup is not retried.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType stringSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same pattern as defaultPlacementName, using cell 2.
    */
   private static String rebuildDebugMessage(int index, long key) {
      Linkage linked = Linkage.cells.get(2);
      if(linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String filePathSuffix(int index, long key) {
      Linkage linked = Linkage.cells.get(3);
      if(linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String filePathPrefix(int index, long key) {
      Linkage linked = Linkage.cells.get(4);
      if(linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String missingFileMessage(int index, long key) {
      Linkage linked = Linkage.cells.get(5);
      if(linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String readErrorMiddle(int index, long key) {
      Linkage linked = Linkage.cells.get(6);
      if(linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String readErrorPrefix(int index, long key) {
      Linkage linked = Linkage.cells.get(7);
      if(linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String badTypeMessage(int index, long key) {
      Linkage linked = Linkage.cells.get(8);
      if(linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 9 holds the handle of the four-parameter resolver that the three-argument bootstrap
    * collects arguments into.
    */
   private static MethodHandle resolverHandle() {
      Linkage linked = Linkage.cells.get(9);
      if(linked == null) {
         try {
            linked = Linkage.keep(9, MethodHandles.lookup().findStatic(AssetManifestLoader.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(9, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType resolverType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static String manifestPath(int index, long key) {
      Linkage linked = Linkage.cells.get(10);
      if(linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same pattern as defaultPlacementName, using cell 11, the last of the twelve cells.
    */
   private static String parseErrorMessage(int index, long key) {
      Linkage linked = Linkage.cells.get(11);
      if(linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Refers to another manifest entry and reads its values on demand.
   private class SilenceEntry implements ValueHolder {
      /**
       * Resolved from the enclosing entry's namespace and the item's name when the item is loaded.
       */
      private final ResourceLocation target;

      SilenceEntry(String namespace, ManifestItem item) {
         this.target = new ResourceLocation(namespace, item.getName());
      }

      @Override
      public int getCount() {
         // The lookup runs on every call, so a target added later in the same load, or replaced by
         // a locked manifest, is seen; a missing target counts as 0.
         CacheEntry2 entry = (CacheEntry2)AssetManifestLoader.this.entries.get(this.target);
         if(entry == null) {
            return 0;
         }

         return entry.getPriority();
      }

      @Override
      public Placement getValue() {
         // A missing target yields the shared DEFAULT_PLACEMENT instead of null.
         CacheEntry2 entry = (CacheEntry2)AssetManifestLoader.this.entries.get(this.target);
         if(entry == null) {
            return DEFAULT_PLACEMENT;
         }

         return entry.getPlacement();
      }
   }

   // Lazily linked call-site cells, one per string site or handle.
   private static final class Linkage {
      /**
       * Twelve cells: 1 and 9 hold method handles, and each other index holds the call site of one
       * string helper.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(12);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps the first stored result, so when threads race, every caller gets
         // the same cached Linkage, including a cached failure.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         // A cached failure is thrown again on each access, and the link is not attempted again.
         if(this.error != null) {
            throw this.error;
         }

         return this.value;
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            // arguments are the lookup, the name and the MethodType; the result must be a CallSite
            // whose target type equals that MethodType.
            Object result = bootstrap.invokeWithArguments(arguments);
            if(!(result instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!((CallSite)result).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return result;
            }
         } catch (Error error) {
            // Errors pass through unchanged; any other throwable is wrapped in
            // BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a handle with at least two parameters whose first is a Lookup. The result
            // is passed through an identity handle of the class in arguments[2], which casts it to
            // that class.
            if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as it is. Otherwise the exception type picks the
         // error, with IncompatibleClassChangeError as the fallback.
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }

         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if(thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }

         if(thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }

         if(thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }

         // The cause is the original cause when there is one, otherwise the reflective exception
         // itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as the outer class's rethrow, used so invocation failures reach the
       * caller unwrapped.
       */
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
