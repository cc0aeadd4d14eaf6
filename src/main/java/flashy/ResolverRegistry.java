/*
 * Maps block states to sprite handles and returns the sprite for a given state. The constructor
 * runs initBindings, which passes one group of blocks to the binding table's excludeKeys and
 * registers a built resolver for each other listed block. rebuildCache then turns the table's
 * collected entries into an identity cache of handles found through the ResolverFactory. resolve
 * reads that cache through lookupCached and falls back to the factory's root handle. For the
 * blocks passed to excludeKeys, it asks the provider for a sprite by a name that a stringSite
 * helper decrypts once and then keeps as a call-site constant.
 */
package flashy;

import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Each instance owns one binding table and one handle cache. The string tables, the per-thread
 * cipher map and the call-site cells are static, so every instance and thread shares them.
 */
public class ResolverRegistry {
   /**
    * Keyed by the boxed thread id; each value is an Object[] holding a Cipher, a SecretKeyFactory
    * and an IvParameterSpec. decodeString creates it on a thread's first use and reuses it
    * afterwards, so threads do not share a Cipher instance.
    */
   private static final Map cipherByThread;
   /**
    * Filled only by initBindings during construction; rebuildCache reads it back through
    * collectEntries.
    */
   private final HandlerRegistry2 bindingTable;
   /**
    * Read in many places but never assigned in this class, so it keeps its default false. The
    * guarded `throw null` statements are therefore not reached, and the do/while in the static
    * block loops while it stays false.
    */
   private static boolean $assertionsOff;
   /**
    * Supplies the root fallback handle, the sprite provider used by resolve, and find, which turns
    * a collected Result into a Handle.
    */
   private final ResolverFactory resolverFactory;
   /**
    * Guava's identity map compares keys with ==, so a lookup only hits for the same BindingState
    * instance that rebuildCache stored, not for an equal copy.
    */
   private final Map resolvedCache = Maps.newIdentityHashMap();
   /**
    * Encrypted entries produced by the static block; decodeString indexes it with the index it
    * recovers from its arguments.
    */
   private static final String[] strings;
   // Per-class key from which the string decryption keys are derived
   private static final long classKey = KeyDerivation.forClass(0xbd05957d8aa0202dL ^ 0x2e3a148c4f34681eL,
         0x36f2d32f0def7a9eL ^ 0xcb2e27e855062d55L, MethodHandles.lookup().lookupClass())
         .derive(0xddbc9cf6cd9fa030L ^ 0xddbc07116f7d16b9L);
   /**
    * Parallel to strings and filled lazily: a null slot means that entry has not been decrypted
    * yet, and a filled slot is returned without touching the cipher again.
    */
   private static final String[] decodedCache;

   static {
      // Derives a DES key from classKey, then splits packed data into length-prefixed chunks,
      // decrypts each chunk and stores the interned text in order. A failure of any kind is
      // rethrown unchecked, so the class fails to initialise.
      try {
         cipherByThread = new HashMap<>(451887184 ^ 451887197);
         // Each use site XORs classKey with its own constant, so this key differs from the ones
         // the string sites pass.
         long key = classKey ^ (0xd142a15d5866f5dcL ^ 0xd142acce617fd582L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // Mode value for cipher.init below; the same expression pattern selects the mode in
         // decodeString.
         int mode = -334403421 ^ -334403423;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // The key bytes are cut from the 64-bit key: the first comes from an unsigned right shift
         // of the whole value, and each later one from shifting left by an amount that grows with
         // its index and then unsigned right, so each byte comes from a different part of the
         // long.
         byte[] keyBytes = new byte[-1177826587 ^ -1177826579];
         keyBytes[1134450293 ^ 1134450293] = (byte) (int) (key >>> (-1990845620 ^ -1990845580));

         for (int i = 910433540 ^ 910433541; i < (460216121 ^ 460216113); ++i) {
            keyBytes[i] = (byte) (int) (key << i * (-755287547 ^ -755287539) >>> (606595851 ^ 606595891));
            if ($assertionsOff) {
               throw null;
            }
         }

         // The cipher is built once here and reused for every chunk, so each chunk must have been
         // encrypted under the same key and IV.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[1918952175 ^ 1918952167]));
         // Sized for the combined number of chunks across both packed strings; index advances by
         // one per decrypted chunk.
         String[] decoded = new String[-1213968161 ^ -1213968183];
         int index = 200527932 ^ 200527932;
         String data = "";
         int length = "".length();
         int chunk = 1709585637 ^ 1709585621;
         // Starts one before the first chunk because the loop increments position before taking
         // each substring.
         int position = 1381739512 ^ -1381739513;

         // Each pass takes one chunk of chunk characters starting after the current position.
         outer:
         while (true) {
            position++;
            // ISO-8859-1 maps each char to a single byte, so the ciphertext bytes are exactly the
            // chunk's char values.
            String part = data.substring(position, position + chunk);
            // stage 0 marks the second packed string; any other value means the first is still
            // being read.
            int stage = -412331580 ^ 412331579;
            if ($assertionsOff) {
               throw null;
            }
            do {
               // Decryption output goes through bytesToString and is interned, so equal texts from
               // different chunks share one String instance.
               String value = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
               switch (stage) {
                  case 0:
                     // End of a chunk of the final packed string: store it, then either read the
                     // next length or leave the whole loop.
                     decoded[index++] = value;
                     // After a chunk, the char at the new position holds the next chunk's length;
                     // the increment at the top of the next pass then steps over that length char.
                     if ((position += chunk) < length) {
                        chunk = data.charAt(position);
                        if ($assertionsOff) {
                           throw null;
                        }
                        break;
                     }
                     if ($assertionsOff) {
                        throw null;
                     }
                     // Leaving through this label is the only normal exit, reached when the final
                     // packed string runs out.
                     break outer;
                  default:
                     // First packed string: the same chunk handling, but running out switches to
                     // the second string instead of stopping.
                     decoded[index++] = value;
                     if ((position += chunk) < length) {
                        chunk = data.charAt(position);
                        if ($assertionsOff) {
                           throw null;
                        }
                        continue outer;
                     }
                     // Switches to the second packed string by resetting the data, its length, the
                     // first chunk length and the starting position.
                     data = "";
                     length = "".length();
                     chunk = 175488006 ^ 175488022;
                     position = 1706691654 ^ -1706691655;
                     break;
               }
               // Reads the first chunk of the second string directly and sets stage to 0, so its
               // chunks take the case 0 branch.
               position++;
               part = data.substring(position, position + chunk);
               stage = -1699323100 ^ -1699323100;
            } while (!$assertionsOff);
            // Only reached if the do/while condition turns false, which cannot happen while
            // $assertionsOff stays false.
            throw null;
         }

         // Published only after every chunk has decrypted, so decodeString never sees a partly
         // filled table.
         strings = decoded;
         decodedCache = new String[1491776538 ^ 1491776524];
      } catch (Throwable thrown) {
         // rethrow is declared to return a RuntimeException only so it can follow `throw`; it
         // throws the original throwable unchanged.
         throw rethrow(thrown);
      }
   }

   /**
    * Passes the blocks to the binding table's excludeKeys. initBindings uses this for the blocks
    * that resolve later answers by sprite name instead of through a cached handle.
    */
   public void bindKeys(Block[] blocks) {
      this.bindingTable.excludeKeys(blocks);
   }

   /**
    * Registers one resolver per block in the binding table; repeated registration for the same
    * block follows HandlerRegistry2's own rules.
    */
   public void bindHandler(Block block, EntryResolver resolver) {
      this.bindingTable.register(block, resolver);
   }

   /**
    * Returns the handle rebuildCache stored for this exact state instance, or the factory's root
    * handle when there is none. Before the first rebuildCache every state gets the root.
    */
   public Handle lookupCached(BindingState state) {
      long key = classKey ^ (0x6767245b24792454L ^ 0x676706658726a019L);
      Handle handle = (Handle)this.resolvedCache.get(state);
      if (handle == null) {
         handle = this.resolverFactory.getRoot();
      }
      return handle;
   }

   /**
    * Chooses among three results. If Flags.isSet() is true, the looked-up handle's sprite is
    * returned without any special cases. Otherwise, when no specific handle is cached, a block
    * that was passed to excludeKeys gets a provider sprite by a decrypted name. Every other state
    * gets the sprite of its cached handle, or of the root handle if none is cached.
    */
   public AnimatedSprite resolve(BindingState state) {
      // Mixed into each stringSite key argument below; the matching value is undone inside
      // decodeString, so this line and the constants at the call sites must stay in step.
      long key = classKey ^ (0xb3014a1901211b09L ^ 0xb30137b99af390ceL);
      boolean flag = Flags.isSet();
      Block block = state.getType();
      Handle handle = this.lookupCached(state);
      if (flag) {
         return handle.toSprite();
      }

      // lookupCached substitutes the root handle, so this branch means no specific handle was
      // cached for the state. Example: a fixedSpriteBlock state missing from the cache gets root
      // here, matches the check for fixedSpriteBlock, and returns the sprite named by stringSite8.
      if (handle == null || handle == this.resolverFactory.getRoot()) {
         // These six blocks share one sprite name, so they all resolve to the same loaded sprite.
         if (block == Blocks.sharedSpriteBlock || block == Blocks.sharedSpriteBlock2 || block == Blocks.sharedSpriteBlock3
               || block == Blocks.sharedSpriteBlock4 || block == Blocks.sharedSpriteBlock5 || block == Blocks.sharedSpriteBlock6) {
            // The index and key arguments are opaque pairs; stringSite13 links once, and every
            // later call returns the same decrypted name.
            return this.resolverFactory.getProvider().getLoadedSprite(stringSite13(-968348840 ^ -968331216,
                  0x45c89cfee292a2d2L ^ 0x32737523c1d1e9c1L ^ key));
         }

         if (block == Blocks.fixedSpriteBlock) {
            return this.resolverFactory.getProvider().getLoadedSprite(stringSite8(1814135065 ^ 1814155039,
                  0x773a91a8907c038eL ^ 0x375633d94295de1L ^ key));
         }

         // The two block pairs in this and the next check each share one sprite name.
         if (block == Blocks.otherPairedSpriteBlock || block == Blocks.otherPairedSpriteBlock2) {
            return this.resolverFactory.getProvider().getLoadedSprite(stringSite12(-657833024 ^ -657834007,
                  0x3721370411e82b22L ^ 0x3947ab51d0a2477bL ^ key));
         }

         if (block == Blocks.pairedSpriteBlock || block == Blocks.pairedSpriteBlock2) {
            return this.resolverFactory.getProvider().getLoadedSprite(stringSite11(1197174883 ^ 1197178365,
                  0x7e92db09765ff8d5L ^ 0x60cf89777a92e53aL ^ key));
         }

         if (block == Blocks.fixedSpriteBlock2) {
            return this.resolverFactory.getProvider().getLoadedSprite(stringSite9(422864626 ^ 422841270,
                  0x14bf77ece7fecb1fL ^ 0x43992053aadc3624L ^ key));
         }

         if (block == Blocks.fixedSpriteBlock3) {
            return this.resolverFactory.getProvider().getLoadedSprite(stringSite10(-928637732 ^ -928621871,
                  0xb422220268d50285L ^ 0xc5a1ef8f1bfd54e0L ^ key));
         }
      }

      // Only relevant if getRoot itself returned null during the lookup; a second call to getRoot
      // is then used.
      if (handle == null) {
         handle = this.resolverFactory.getRoot();
      }

      return handle.toSprite();
   }

   /**
    * Rebuilds the cache from scratch: clearing first means a state missing from the current
    * entries falls back to the root handle instead of keeping a stale handle. It needs the
    * bindings that the constructor registers, and every lookup after it uses the new contents.
    */
   public void rebuildCache() {
      this.resolvedCache.clear();
      // The iterator walks a snapshot map from collectEntries; if that map is empty, the cache
      // stays empty and every lookup returns the root handle.
      Iterator iterator = this.bindingTable.collectEntries().entrySet().iterator();
      if ($assertionsOff) {
         throw null;
      }

      while (true) {
         try {
            // Only hasNext is guarded; a FlashyException raised there goes through unwrap, which
            // returns it unchanged, so it propagates as it was.
            if (!iterator.hasNext()) {
               return;
            }
         } catch (FlashyException e) {
            throw unwrap(e);
         }

         Map.Entry entry = (Map.Entry)iterator.next();
         // Each BindingState key is stored by identity, and the handle comes from resolving the
         // entry's Result through the factory.
         this.resolvedCache.put((BindingState)entry.getKey(), this.resolverFactory.find((Result)entry.getValue()));
      }
   }

   /**
    * Called only from the constructor, after bindingTable and resolverFactory are assigned. Blocks
    * are passed to excludeKeys first, then each other block gets a resolver from the Builder:
    * setKey picks a main property, setLabel adds a decrypted text, and addKeys lists extra
    * properties. The last seven blocks use dedicated resolver classes that receive this registry.
    */
   private void initBindings() {
      long key = classKey ^ (0xa4daceffc9b3735fL ^ 0xa4da80f76692fbf8L);
      // This list holds every block that resolve special-cases by sprite name, plus three other
      // blocks.
      Block[] ignored = new Block[]{Blocks.ignoredBlock, Blocks.pairedSpriteBlock, Blocks.pairedSpriteBlock2, Blocks.otherPairedSpriteBlock, Blocks.otherPairedSpriteBlock2, Blocks.ignoredBlock2, Blocks.sharedSpriteBlock3, Blocks.fixedSpriteBlock, Blocks.sharedSpriteBlock4, Blocks.sharedSpriteBlock2, Blocks.fixedSpriteBlock2, Blocks.ignoredBlock3, Blocks.fixedSpriteBlock3, Blocks.sharedSpriteBlock, Blocks.sharedSpriteBlock6, Blocks.sharedSpriteBlock5};
      this.bindKeys(ignored);
      this.bindHandler(Blocks.layersBlock, (new Builder()).setKey(Layers.PROPERTY).build());
      this.bindHandler(Blocks.keyedBlock, (new Builder()).setKey(KeyedBlock.PROPERTY).build());
      // Both leaf blocks add the same persistent and decayable properties, but each has its own
      // variant key and its own label.
      this.bindHandler(Blocks.leafBlock, (new Builder()).setKey(VariantBlock2.VARIANT).setLabel(stringSite6(2641944 ^ 2631893, 0xc0ae3733f0faa007L ^ 0xbe760321f2174bd6L ^ key)).addKeys(new Property2[]{LeafBlock.persistent, LeafBlock.decayable}).build());
      this.bindHandler(Blocks.leafBlock2, (new Builder()).setKey(CropBlock5.VARIANT).setLabel(stringSite7(1769025758 ^ 1769028389, 0x9a3d41257dbdbd85L ^ 0x815d81c55fbda567L ^ key)).addKeys(new Property2[]{LeafBlock.persistent, LeafBlock.decayable}).build());
      this.bindHandler(Blocks.cropBlock, (new Builder()).addKeys(new Property2[]{CropBlock.ageProperty}).build());
      this.bindHandler(Blocks.redstoneWire, (new Builder()).addKeys(new Property2[]{RedstoneWire.powered}).build());
      this.bindHandler(Blocks.propertiesBlock, (new Builder()).addKeys(new Property2[]{BlockProperties.PROPERTY}).build());
      this.bindHandler(Blocks.randomStateBlock, (new Builder()).addKeys(new Property2[]{Random2.PROPERTY}).build());
      this.bindHandler(Blocks.railBlock, (new Builder()).setKey(RailBlock.PROPERTY).setLabel(stringSite14(-1845913614 ^ -1845893593, 0x467fa7140b74fa5dL ^ 0x27eaf31509799895L ^ key)).build());
      this.bindHandler(Blocks.toggleBlock, (new Builder()).setKey(ToggleBlock.STATE).addKeys(new Property2[]{ToggleBlock.POWER}).build());
      // These six blocks share one resolver configuration, each with its own resolver instance.
      this.bindHandler(Blocks.webBlock, (new Builder()).addKeys(new Property2[]{BlockWeb.PROPERTY}).build());
      this.bindHandler(Blocks.webBlock2, (new Builder()).addKeys(new Property2[]{BlockWeb.PROPERTY}).build());
      this.bindHandler(Blocks.webBlock3, (new Builder()).addKeys(new Property2[]{BlockWeb.PROPERTY}).build());
      this.bindHandler(Blocks.webBlock4, (new Builder()).addKeys(new Property2[]{BlockWeb.PROPERTY}).build());
      this.bindHandler(Blocks.webBlock5, (new Builder()).addKeys(new Property2[]{BlockWeb.PROPERTY}).build());
      this.bindHandler(Blocks.webBlock6, (new Builder()).addKeys(new Property2[]{BlockWeb.PROPERTY}).build());
      this.bindHandler(Blocks.connectingWire, (new Builder()).addKeys(new Property2[]{ConnectingWireBlock.upward, ConnectingWireBlock.powered}).build());
      this.bindHandler(Blocks.labeledVariantBlock, (new Builder()).setKey(LabeledVariantBlock.PROPERTY).setLabel(stringSite15(737911601 ^ 737909531, 0x2e380a3cda40381fL ^ 0x3d3224c30cdc933eL ^ key)).build());
      this.bindHandler(Blocks.labeledVariantBlock2, (new Builder()).setKey(LabeledVariantBlock.PROPERTY).setLabel(stringSite16(-1996518752 ^ -1996512705, 0xb3d4bb6b3347b82aL ^ 0xfc80010c42ac83abL ^ key)).build());
      this.bindHandler(Blocks.singlePropertyBlock, (new Builder()).addKeys(new Property2[]{SinglePropertyBlock.PROPERTY}).build());
      this.bindHandler(Blocks.vineBlock, (new Builder()).addKeys(new Property2[]{VineBlock.PROPERTY}).build());
      this.bindHandler(Blocks.redstoneWire2, (new Builder()).addKeys(new Property2[]{RedstoneWire2.power}).build());
      // The same shared-property resolver is built separately for each of these seven blocks.
      this.bindHandler(Blocks.sharedPropertyBlock, (new Builder()).addKeys(new Property2[]{SharedPropertyBlock.PROPERTY}).build());
      this.bindHandler(Blocks.sharedPropertyBlock2, (new Builder()).addKeys(new Property2[]{SharedPropertyBlock.PROPERTY}).build());
      this.bindHandler(Blocks.sharedPropertyBlock3, (new Builder()).addKeys(new Property2[]{SharedPropertyBlock.PROPERTY}).build());
      this.bindHandler(Blocks.sharedPropertyBlock4, (new Builder()).addKeys(new Property2[]{SharedPropertyBlock.PROPERTY}).build());
      this.bindHandler(Blocks.sharedPropertyBlock5, (new Builder()).addKeys(new Property2[]{SharedPropertyBlock.PROPERTY}).build());
      this.bindHandler(Blocks.sharedPropertyBlock6, (new Builder()).addKeys(new Property2[]{SharedPropertyBlock.PROPERTY}).build());
      this.bindHandler(Blocks.sharedPropertyBlock7, (new Builder()).addKeys(new Property2[]{SharedPropertyBlock.PROPERTY}).build());
      // The five stair blocks use the same property but different labels, each from its own string
      // site.
      this.bindHandler(Blocks.stairBlock, (new Builder()).setKey(StairBlock.PROPERTY).setLabel(stringSite17(2105090217 ^ 2105090624, 0xe7d0849374b0f7c0L ^ 0xc795e9492fb76631L ^ key)).build());
      this.bindHandler(Blocks.stairBlock2, (new Builder()).setKey(StairBlock.PROPERTY).setLabel(stringSite18(1885386141 ^ 1885377297, 0xd95602b0e75cb5feL ^ 0xc8a34af02beb007dL ^ key)).build());
      this.bindHandler(Blocks.stairBlock3, (new Builder()).setKey(StairBlock.PROPERTY).setLabel(stringSite19(80330514 ^ 80341970, 0x9123f3ab3a2135cL ^ 0x56a4b5ea158d548aL ^ key)).build());
      this.bindHandler(Blocks.stairBlock4, (new Builder()).setKey(StairBlock.PROPERTY).setLabel(stringSite20(-564493379 ^ -564482209, 0x9261dfb7a1e01dcdL ^ 0xd63f36011e21a23cL ^ key)).build());
      this.bindHandler(Blocks.stairBlock5, (new Builder()).setKey(StairBlock.PROPERTY).setLabel(stringSite21(-1399821596 ^ -1399822607, 0xe339e4ba1d2cc4fbL ^ 0xf148a59bbf4b5bf4L ^ key)).build());
      this.bindHandler(Blocks.itemTypeBlock, (new Builder()).setKey(ItemType.TYPE).build());
      this.bindHandler(Blocks.powerMeter, (new Builder()).setKey(PowerMeter.STATE).build());
      this.bindHandler(Blocks.typedKeyBlock, (new Builder()).setKey(TypedKeyBlock.PROPERTY).build());
      this.bindHandler(Blocks.halfBlock, (new Builder()).addKeys(new Property2[]{HalfBlock.POWERED}).build());
      // The property comes from the block object itself through getKeyProperty.
      this.bindHandler(Blocks.selfKeyedBlock, (new Builder()).setKey(Blocks.selfKeyedBlock.getKeyProperty()).build());
      this.bindHandler(Blocks.selfKeyedBlock2, (new Builder()).setKey(Blocks.selfKeyedBlock2.getKeyProperty()).build());
      this.bindHandler(Blocks.labeledPropertiesBlock, (new Builder()).setKey(BlockProperties3.PROPERTY).setLabel(stringSite22(1233420416 ^ 1233424136, 0x291a47cb4eb49e96L ^ 0x418e563dab8e0210L ^ key)).build());
      this.bindHandler(Blocks.labeledAbstractBlock, (new Builder()).setKey(AbstractBlockB.PROPERTY).setLabel(stringSite23(-1159220242 ^ -1159218074, 0x4d8590adaca87fceL ^ 0x2511815b4992e348L ^ key)).build());
      this.bindHandler(Blocks.labeledPropertiesBlock2, (new Builder()).setKey(BlockProperties2.PROPERTY).setLabel(stringSite24(-1097798542 ^ -1097814422, 0xd92fff422b5d694bL ^ 0x819f70e3ad32b844L ^ key)).build());
      this.bindHandler(Blocks.plainKeyBlock, (new Builder()).setKey(PlainKeyBlock.PROPERTY).build());
      this.bindHandler(Blocks.poweredBlock, (new Builder()).addKeys(new Property2[]{PoweredBlock.poweredProperty}).build());
      this.bindHandler(Blocks.itemPipe, (new Builder()).addKeys(new Property2[]{ItemPipeBlock.poweredProperty}).build());
      this.bindHandler(Blocks.propertyKeysBlock, (new Builder()).setKey(PropertyKeys.PROPERTY).setLabel(stringSite25(205659833 ^ 205670585, 0xc05cb5e5c8b242d4L ^ 0xc724aab2aaa587c0L ^ key)).build());
      this.bindHandler(Blocks.cipheredBlock, (new Builder()).setKey(CipheredBlock.kindKey).setLabel(stringSite26(-566319710 ^ -566303507, 0x2714d7c23d7f12d8L ^ 0x2663f2dbb963c085L ^ key)).build());
      this.bindHandler(Blocks.labeledVariantBlock3, (new Builder()).setKey(LabeledVariantBlock.PROPERTY).setLabel(stringSite27(1878656198 ^ 1878683110, 0x63159976dafee7aeL ^ 0x4aacd822df651d84L ^ key)).build());
      this.bindHandler(Blocks.twoByTwoBlock, (new Builder()).setKey(TwoByTwoBlock.partType).setLabel(stringSite28(-2143667380 ^ -2143682019, 0xca90c28eb79f5308L ^ 0xa2e6a435817a794cL ^ key)).build());
      this.bindHandler(Blocks.basicKeyBlock, (new Builder()).setKey(BasicKeyBlock.PROPERTY).build());
      this.bindHandler(Blocks.registryBlock, (new Builder()).addKeys(new Property2[]{BlockRegistry.PROPERTY}).build());
      this.bindHandler(Blocks.flashyBlock, (new Builder()).addKeys(new Property2[]{FlashyBlock2.sideProperty}).build());
      // These resolvers receive the registry itself; getFactory and getBindingTable are the public
      // routes to its state.
      this.bindHandler(Blocks.extraMappedBlock, new ExtraMapper(this));
      this.bindHandler(Blocks.extraMappedBlock2, new StringDecryptor(this));
      this.bindHandler(Blocks.extraMappedBlock3, new MapFilterOne(this));
      this.bindHandler(Blocks.extraMappedBlock4, new MapFilterTwo(this));
      this.bindHandler(Blocks.extraMappedBlock5, new DecodedMapFilter(this));
      this.bindHandler(Blocks.extraMappedBlock6, new ExtraMapper2(this));
      this.bindHandler(Blocks.extraMappedBlock7, new ExtraMapper3(this));
   }

   public ResolverFactory getFactory() {
      return this.resolverFactory;
   }

   /**
    * The order matters. bindingTable must exist before initBindings registers into it, and
    * resolverFactory is assigned first so getFactory already returns it while the resolvers built
    * in initBindings are created.
    */
   public ResolverRegistry(ResolverFactory resolverFactory) {
      this.bindingTable = new HandlerRegistry2();
      this.resolverFactory = resolverFactory;
      this.initBindings();
   }

   public HandlerRegistry2 getBindingTable() {
      return this.bindingTable;
   }

   /**
    * Identity function: the exception is rethrown exactly as caught.
    */
   private static FlashyException unwrap(FlashyException exception) {
      return exception;
   }

   // Decrypts the string at the index encoded in the arguments, caching the result
   private static String decodeString(int encodedIndex, long encodedKey) {
      try {
         // The slot is recovered by XORing the encoded index with the low bits of the key and a
         // constant, so index and key only work in the pairs the call sites pass.
         int index = encodedIndex ^ (int)(encodedKey & (0xb2d9fdeaa5f56b6fL ^ 0xb2d9fdeaa5f51490L)) ^ (-1505094171 ^ -1505096239);
         if (decodedCache[index] == null) {
            Object[] parts;
            try {
               // Lookup and insertion on the shared map are keyed by thread id, and each thread
               // builds its own cipher parts on first use.
               Long threadId = Thread.currentThread().getId();
               parts = (Object[])cipherByThread.get(threadId);
               if (parts == null) {
                  // Slot layout used below: the cipher, the key factory and the IV, in that order.
                  parts = new Object[-33595709 ^ -33595712];
                  parts[2055665592 ^ 2055665592] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  parts[-503830531 ^ -503830532] = SecretKeyFactory.getInstance("DES");
                  parts[-2047706357 ^ -2047706359] = new IvParameterSpec(new byte[1306705066 ^ 1306705058]);
                  cipherByThread.put(threadId, parts);
                  if ($assertionsOff) {
                     throw null;
                  }
               }
            } catch (Exception e) {
               // Any failure to obtain the cipher parts is wrapped in a RuntimeException with a
               // fixed message.
               throw new RuntimeException("flashy/hO", e);
            }

            // Key bytes are cut from the key argument with the same shift pattern the static block
            // uses, so each entry is decrypted with a key derived from its own pair.
            byte[] keyBytes = new byte[-2085494352 ^ -2085494344];
            keyBytes[-1357902459 ^ -1357902459] = (byte)(int)(encodedKey >>> (758611627 ^ 758611603));

            for (int i = -544860584 ^ -544860583; i < (1533020737 ^ 1533020745); ++i) {
               keyBytes[i] = (byte)(int)(encodedKey << i * (-224375353 ^ -224375345) >>> (-1786447819 ^ -1786447859));
               if ($assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)parts[1116834152 ^ 1116834153]).generateSecret(spec);
            ((Cipher)parts[-238595294 ^ -238595294]).init(1962149351 ^ 1962149349, secretKey, (IvParameterSpec)parts[-1025131885 ^ -1025131887]);
            byte[] bytes = strings[index].getBytes("ISO-8859-1");
            // The decrypted text is cached, so a later call with the same index returns it without
            // decrypting again.
            decodedCache[index] = bytesToString(((Cipher)parts[308616071 ^ 308616071]).doFinal(bytes));
         }

         return decodedCache[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Turns decrypted bytes back into characters using a UTF-8 like multi-byte layout
   private static String bytesToString(byte[] bytes) {
      // The output can only shrink: each char takes one or more input bytes, so a char array of
      // the byte count is enough, and count marks how much is used.
      int count = 626567835 ^ 626567835;
      int length = bytes.length;
      char[] chars = new char[length];
      int i = 1212759678 ^ 1212759678;

      while (i < length) {
         int current;
         // The masked lead byte's range picks the form: below the first bound it is a whole char
         // by itself.
         if ((current = (-1393111383 ^ -1393111466) & bytes[i]) < (-1400286228 ^ -1400286420)) {
            chars[count++] = (char)current;
            if ($assertionsOff) {
               throw null;
            }
         } else if (current < (924021238 ^ 924021014)) {
            char high = (char)((char)(current & (-1748395232 ^ -1748395201)) << (1833175516 ^ 1833175514));
            i++;
            char combined = (char)(high | (char)(bytes[i] & (1000524528 ^ 1000524495)));
            chars[count++] = combined;
            if ($assertionsOff) {
               throw null;
            }
         } else if (i < length - (-2053746060 ^ -2053746058)) {
            char high = (char)((char)(current & (1721568775 ^ 1721568776)) << (-1631646016 ^ -1631646004));
            i++;
            char middle = (char)(high | (char)(bytes[i] & (519608707 ^ 519608764)) << (-1893037361 ^ -1893037367));
            i++;
            char combined = (char)(middle | (char)(bytes[i] & (-666295080 ^ -666295065)));
            chars[count++] = combined;
         }

         i++;
         if ($assertionsOff) {
            throw null;
         }
      }

      // Only the filled part of the array becomes the string.
      return new String(chars, 398088689 ^ 398088689, count);
   }

   /**
    * Returns a decrypted string through a call site in cell 0. The first call links the site
    * through stringBootstrap and stores it with CallLinkage.keep. A LinkageError is stored as
    * well, so every later call rethrows that same error instead of retrying. Used for the
    * fixedSpriteBlock sprite name.
    */
   private static String stringSite8(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(0, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the call-site type to be exactly (int, long) String; stringType
         // builds that type, and CallLinkage.site checks it.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // pass rethrows whatever the target threw without wrapping it.
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same linking scheme in cell 2; supplies the fixedSpriteBlock2 sprite name.
    */
   private static String stringSite9(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(2, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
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

   /**
    * Same scheme in cell 3; supplies the fixedSpriteBlock3 sprite name.
    */
   private static String stringSite10(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(3, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same scheme in cell 4; supplies the name for the pairedSpriteBlock pair.
    */
   private static String stringSite11(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(4, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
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

   /**
    * Same scheme in cell 5; supplies the name for the otherPairedSpriteBlock pair.
    */
   private static String stringSite12(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(5, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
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

   /**
    * Same scheme in cell 6; supplies the name shared by the six sharedSpriteBlock blocks.
    */
   private static String stringSite13(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(6, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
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

   /**
    * Runs on the first call through a string site. It decrypts the entry, then retargets the site
    * to a constant handle that drops the int and long arguments, so later calls return the stored
    * value without decrypting. This call returns the value itself.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // args holds the boxed index and key that the collector in bootstrap gathered from the
      // original call.
      String value = decodeString(((Integer)args[-284779118 ^ -284779118]).intValue(), ((Long)args[120467439 ^ 120467438]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[-2023757132 ^ -2023757130];
      dropped[1457987743 ^ 1457987743] = int.class;
      dropped[-451531247 ^ -451531248] = long.class;
      // The dropped argument types must match stringType so the new target keeps the call site's
      // type; MutableCallSite rejects a target of a different type.
      site.setTarget(MethodHandles.dropArguments(handle, 1423633569 ^ 1423633569, dropped));
      return value;
   }

   /**
    * Matches the signature of bootstrap: lookup, name and type in, CallSite out.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Lazily resolves the bootstrap handle into cell 1. A reflective failure is converted to a
    * LinkageError and stored, so every later caller gets the same error.
    */
   private static MethodHandle stringBootstrap() {
      CallLinkage linked = CallLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(ResolverRegistry.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * The type every string site exposes: an int and a long in, a String out.
    */
   private static MethodType stringType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Erased cast: T is inferred as unchecked at the call site, so a checked throwable escapes
    * without a throws clause.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Same scheme in cell 8; supplies the leafBlock label.
    */
   private static String stringSite6(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(8, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same scheme in cell 9; supplies the leafBlock2 label.
    */
   private static String stringSite7(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(9, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same scheme in cell 10; supplies the railBlock label.
    */
   private static String stringSite14(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(10, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same scheme in cell 11; supplies the labeledVariantBlock label.
    */
   private static String stringSite15(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(11);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(11, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same scheme in cell 12; supplies the labeledVariantBlock2 label.
    */
   private static String stringSite16(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(12);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(12, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same scheme in cell 13; supplies the first stairBlock label. The next four methods use cells
    * 14 to 17 for stairBlock2 to stairBlock5.
    */
   private static String stringSite17(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(13);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(13, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String stringSite18(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(14);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(14, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String stringSite19(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(15);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(15, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String stringSite20(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(16);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(16, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String stringSite21(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(17);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(17, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(17, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same scheme in cell 18; supplies the labeledPropertiesBlock label.
    */
   private static String stringSite22(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(18);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(18, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same scheme in cell 19; supplies the labeledAbstractBlock label.
    */
   private static String stringSite23(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(19);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(19, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(19, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same scheme in cell 20; supplies the labeledPropertiesBlock2 label.
    */
   private static String stringSite24(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(20);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(20, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(20, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same scheme in cell 21; supplies the propertyKeysBlock label.
    */
   private static String stringSite25(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(21);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(21, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(21, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same scheme in cell 22; supplies the cipheredBlock label.
    */
   private static String stringSite26(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(22);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(22, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(22, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same scheme in cell 23; supplies the labeledVariantBlock3 label.
    */
   private static String stringSite27(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(23);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(23, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(23, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same scheme in cell 24, the last of the 25 cells; supplies the twoByTwoBlock label.
    */
   private static String stringSite28(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(24);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(24, CallLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(24, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Builds a mutable site whose first target forwards to bootstrapConstant. The call's arguments
    * are gathered into an Object[], and lookup, the site itself and the name are fixed in front of
    * them. explicitCastArguments then adapts the handle to the requested type, for example (int,
    * long) String, so invokeExact matches.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector takes as many trailing arguments as the site type has parameters and packs
         // them into the Object[] that bootstrapConstant receives.
         MethodHandle handle = constantBootstrap().asCollector(Object[].class, type.parameterCount());
         Object[] args = new Object[-159829101 ^ -159829104];
         args[143120572 ^ 143120572] = lookup;
         args[2119733014 ^ 2119733015] = site;
         args[650647573 ^ 650647575] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, -1525425455 ^ -1525425455, args), type));
      } catch (Exception e) {
         // The message carries the requested name and type so a linking failure can be traced to
         // its site.
         throw new RuntimeException("flashy/hO" + " : " + name + " : " + type.toString(), e);
      }

      if ($assertionsOff) {
         throw null;
      }

      return site;
   }

   /**
    * Matches the signature of bootstrapConstant: lookup, site, name and collected arguments in,
    * Object out.
    */
   private static MethodType constantType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Lazily resolves the constant handle into cell 7, storing any failure as a LinkageError just
    * as stringBootstrap does.
    */
   private static MethodHandle constantBootstrap() {
      CallLinkage linked = CallLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(7, MethodHandles.lookup().findStatic(ResolverRegistry.class, "", constantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(7, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(7, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * One record per call-site cell, holding either a linked value or the LinkageError from
    * linking; cell numbers 0 to 24 are each used by exactly one method above.
    */
   private static final class CallLinkage {
      static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(25);
      final Object value;
      final LinkageError error;

      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps whichever record arrived first. When threads race, each one returns
       * the winner's record, so all share one site or one error.
       */
      static CallLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * Stored failures are thrown again on every access, so a cell that failed to link never
       * retries.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Invokes a bootstrap handle and accepts only a CallSite whose target type equals the
       * requested type in arguments[2]. Errors pass through as they are, and any other throwable
       * is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires at least two parameters with a Lookup first. The result is sent through an
       * identity handle of the class in arguments[2], so a value of the wrong type fails the
       * conversion and surfaces as BootstrapMethodError.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned directly. Otherwise access, missing-method and
       * missing-field failures map to their matching errors, any other failure becomes
       * IncompatibleClassChangeError, and the original cause, or the exception itself, is
       * attached.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }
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

      /**
       * Same erased-cast rethrow as the outer class's rethrow, used on the call-site invocation
       * paths.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
