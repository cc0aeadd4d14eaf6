/*
 * Implements a placeable item for Blocks.facingBlock: it places either the facing block or the
 * chest block next to a clicked solid face, lists one variant per ActivationCheck value, and
 * builds tooltip lines and display names from the stack's tag. Every tag key and translation
 * prefix comes from an encrypted string table. Each decryptN method links one MutableCallSite on
 * first use, whose first call runs decryptString through bootstrapConstant and then rebinds the
 * site to a constant, so later calls return the same String. The static initializer must run
 * first, since it fills encodedStrings and sizes decodedCache. CallSiteCell slots are shared by
 * all lookups and keep the first result or error.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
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

public class FacingBlockRule extends AbstractCache2 {

    /**
     * Maps a thread id to an Object[3] holding that thread's Cipher, SecretKeyFactory and
     * IvParameterSpec, created on the thread's first decryptString call so each thread reuses its
     * own cipher objects.
     */
    private static final Map threadCache = new HashMap(13);

    public static boolean assertionsDisabled;
    /**
     * Class-wide long produced by KeyDeriver from two XOR-folded constants and this class, then
     * derived once more; each method XORs it with its own constant to get a local lK, and the
     * lK-based masks passed to the decrypt methods become DES key material.
     */
    private static final long key = KeyDeriver.combine(0x4c614469e27ed109L ^ 0x844ebb6a1de086b7L,
            0xa50180077d94cbadL ^ 0x3c3b072b6a097b04L, MethodHandles.lookup().lookupClass())
            .derive(0x83a225404169c190L ^ 0x83a275063996a541L);
    /**
     * Entries produced by the static initializer, one per packed part, indexed by the slot number
     * decryptString computes.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled results of decryptString, with one slot per table entry; a null entry means
     * that slot has not been decrypted yet.
     */
    private static final String[] decodedCache;

    static {
        try {
            long lK = key ^ (0xb9baa07eed3664f1L ^ 0xb9bab7a09c580ec9L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // lK is split into eight DES key bytes, most significant first; byte i is shifted to
            // the top and back down, so an lK of 0x0102030405060708 gives the bytes 01, 02, up to
            // 08.
            keyBytes[0] = (byte)(lK >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(lK << (i * 8) >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // Mode 2 is Cipher.DECRYPT_MODE; this one initialized cipher decrypts every part of
            // both tables.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // Eleven slots cover the parts of both tables together; count is the next free slot.
            String[] decoded = new String[11];
            int count = 0;
            // Two packed tables: the first entry of each is 32 chars long,
            // every later entry is preceded by a char holding its length.
            String packed = "";
            int length = packed.length();
            int partLength = 32;
            // pos starts at -1 because the loop increments it before reading, so the first part
            // begins at 0; each later increment skips the length char that precedes a part.
            int pos = -1;
            boolean secondTable = false;
            while (true) {
                pos++;
                // Trace: the first part covers 0 to 31, pos then becomes 32, the char at 32 gives
                // the next length L, and the next pass moves pos to 33 and reads from 33 up to 33
                // plus L.
                String part = packed.substring(pos, pos + partLength);
                // ISO-8859-1 turns each char back into exactly one byte before the part is
                // decrypted, decoded and interned.
                decoded[count++] = decodeModifiedUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ((pos += partLength) < length) {
                    partLength = packed.charAt(pos);
                    if (assertionsDisabled) {
                        throw null;
                    }
                    continue;
                }
                // When the first table is used up the state is reset for the second one; when the
                // second is also used up the loop ends.
                if (secondTable) {
                    break;
                }
                packed = "";
                length = packed.length();
                partLength = 32;
                pos = -1;
                secondTable = true;
            }
            encodedStrings = decoded;
            decodedCache = new String[11];
        } catch (Throwable thrown) {
            // rethrow lets any failure, checked or not, leave the initializer without being
            // wrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns whether the use was handled. A click on the bottom face or on a non-solid block is
     * refused; when Flags.isClientSide reports false the method only reports whether the clicked
     * block is solid and changes nothing. Otherwise it moves one step out from the clicked face,
     * checks the player and the block, and places unless world.remote is set.
     */
    @Override
    public boolean onItemUse(ItemStack2 stack, Player2 player, World world, Vector32 pos, Direction2 side, float hitX, float hitY, float hitZ) {
        long lK = FacingBlockRule.key ^ (0xa00b4697345b00ebL ^ 0xa00b42555babb43eL);
        boolean isRemote = Flags.isClientSide();

        if(side == Direction2.DOWN) {
            return false;
        }

        boolean canPlaceOn = world.getState(pos).getType().getMaterial().isSolid();

        if(!isRemote) {
            return canPlaceOn;
        }

        if(!canPlaceOn) {
            if (assertionsDisabled) throw null;
            return false;
        }

        // From here pos is the neighboring cell on the clicked side, so the later checks and the
        // placement all use that cell, not the clicked block.
        pos = pos.stepBy(side);

        boolean canPlaceAt = player.canPlaceAt(pos, side, stack);

        if(!canPlaceAt) {
            if (assertionsDisabled) throw null;
            return false;
        }

        boolean canPlace = Blocks.facingBlock.canPlaceBlockAt(world, pos);

        if(!canPlace) {
            if (assertionsDisabled) throw null;
            return false;
        }

        // All checks have passed, but nothing is placed while world.remote is set; the use still
        // counts as handled.
        if(world.remote) {
            if (assertionsDisabled) throw null;
            return true;
        }

        // Top-face placements store a 16-step rotation in the facing block's POWER property;
        // side-face placements put a chest block whose FACING is the clicked side.
        if(side == Direction2.UP) {
            // 16 rotation steps from the player's yaw
            int rotation = MathUtil.toInt((player.yaw + 180.0F) * 16.0F / 360.0F + 0.5) & 15;
            world.setBlockState(
                pos,
                Blocks.facingBlock.getDefaultState().withValue(FlashyBlock.POWER, Integer.valueOf(rotation)), 3
            );
        } else {
            world.setBlockState(
                pos,
                Blocks.chestBlock.getDefaultState().withValue(FlashyBlock.FACING, side),
                3
            );
            if (assertionsDisabled) throw null;
        }

        // One item is consumed only after the block is set, and this same stack object is then
        // handed to the tile entity.
        --stack.count;

        // The tile entity is read at the new position, so only a placed block that has a Weights
        // entity receives the stack.
        TileEntity te = world.getTileEntity(pos);

        if(te instanceof Weights) {
            if (assertionsDisabled) throw null;

            Weights container = (Weights)te;

            container.attachStack(stack);

            if (assertionsDisabled) throw null;
        }

        return true;
    }

    @Override
    public Kind getMaterial() {
        return Kind.BETA;
    }

    /**
     * Adds up to six tooltip lines, one per entry of the item list in the stack's tag, each
     * translated from a decrypted prefix, the entry's kind name and its check label; a stack
     * without the tag or the key adds nothing.
     */
    @Override
    public void addInformation(ItemStack2 stack, Player2 player, List pList, boolean extended) {
        long lK = FacingBlockRule.key ^ (0x5d369b6c4e7c9a65L ^ 0x5d369c45120e5245L);
        // Each method's lK differs, so every decrypt call pairs its index with a mask built from
        // that method's own constant.
        CompoundTag chestNBT = stack.getTag(decrypt6(-800238733 ^ -800235831, 0xe8d49818b8a3f9f1L ^ 0xa2698ca71fd7497fL ^ lK), false);

        if(chestNBT != null) {
            if(chestNBT.hasKey(decrypt7(-1337741633 ^ -1337735570, 0xadcb1a5f11eb9ceL ^ 0x4332dfdbec8aec2eL ^ lK))) {
                if (assertionsDisabled) throw null;
                ListTag itemList = chestNBT.getList(decrypt8(-454894661 ^ -454894153, 0x1d9136e52a092024L ^ 0x2f4e6c907fdd1b11L ^ lK), 10);
                if (assertionsDisabled) throw null;

                for(int i = 0; i < itemList.size(); i++) {
                    // Entries past the sixth are ignored even when the list is longer.
                    if(i >= 6) {
                        if (assertionsDisabled) throw null;
                        break;
                    }
                    CompoundTag itemTag = itemList.getCompound(i);
                    ActivationCheck check = ActivationCheck.fromString(itemTag.getString(decrypt9(-770866499 ^ -770836858, 0x279df332dc77f91L ^ 0x44eec6cb04f9369fL ^ lK)));

                    Weights.ItemKind kind = Weights.ItemKind.fromValue(itemTag.getString(decrypt10(1564772048 ^ 1564802066, 0xe1d516d32af8d199L ^ 0xced14c09fbf31660L ^ lK)));

                    // Entries whose kind string does not resolve to a Weights.ItemKind add no
                    // line.
                    if(kind != null) {
                        pList.add(Translations.translate(decrypt11(1502594724 ^ 1502600482, 0xece4de248de71681L ^ 0xb824cbadba60303fL ^ lK) + kind.getName() + "." + check.getLabel()));
                        if (assertionsDisabled) throw null;
                    }
                }
            }
        }
    }

    /**
     * Adds one ItemStack2 per ActivationCheck value, in the order values() returns them; each has
     * count 1, damage equal to the check's key, and a tag holding a compound written by
     * Weights.writeKind under a decrypted name.
     */
    @Override
    public void addVariants(ItemStack itemFacingBlock, Kind material, List list) {
        long lK = FacingBlockRule.key ^ (0x12db0885fd62d576L ^ 0x12db28d0e6a1e5b9L);

        ActivationCheck[] allValues = ActivationCheck.values();

        if (assertionsDisabled) throw null;

        // The loop has no condition of its own; the check below returns once every value has been
        // added, so an empty values array adds nothing.
        for(int i = 0; ; i++) {

            if(i >= allValues.length) {
                return;
            }

            ActivationCheck owner = allValues[i];

            CompoundTag prop = new CompoundTag();
            Weights.writeKind(prop, owner.getKey(), null);

            CompoundTag itemtag = new CompoundTag();
            itemtag.put(decrypt5(-547421691 ^ -547418177, 0xedbc857253125025L ^ 0xa701b6b1b3d71844L ^ lK), prop);

            ItemStack2 newItemStack = new ItemStack2(itemFacingBlock, 1, owner.getKey());

            newItemStack.setTag(itemtag);

            list.add(newItemStack);
        }
    }

    /**
     * Pass 0 always yields 0xFFFFFF; any other pass yields the metadata of the block type of the
     * stack's check, as resolved by getCheck.
     */
    @Override
    public int getSlotIndex(ItemStack2 stack, int pass) {
        long lK = FacingBlockRule.key ^ (0x4540ac78636422e8L ^ 0x45409f9b1dc61646L);

        if(pass == 0) {
            return 0xFFFFFF;
        }

        return getCheck(stack).getBlockType().metadata;
    }

    /**
     * Builds a translation key by joining a decrypted prefix, the check's label and a decrypted
     * suffix, then returns its translation.
     */
    @Override
    public String getDisplayName(ItemStack2 stack) {
        long lK = FacingBlockRule.key ^ (0xda3abe949bbae6a2L ^ 0xda3ae7bffd3114f3L);

        String baseName = decrypt0(-823520192 ^ -823524033, 0x1dd3d7cdefebe70eL ^ 0x4fe12d1498e3f132L ^ lK);

        ActivationCheck owner = getCheck(stack);

        String rawName = baseName + owner.getLabel() + decrypt1(423908056 ^ 423887348, 0x5ec226adfb42eadbL ^ 0x4f70e70f6ad13eb0L ^ lK);

        return Translations.translate(rawName);
    }

    // Taken from the stack's tag when present, else from its damage value
    private ActivationCheck getCheck(ItemStack2 stack) {
        long lK = FacingBlockRule.key ^ (0xf8b5ff9627a38eL ^ 0xf8e239bc2c7cd7L);
        CompoundTag tag = stack.getTag(decrypt2(56844838 ^ 56847043, 0xa9b8ac89c5c89a56L ^ 0xc15fd24dd7e738f9L ^ lK), false);

        // The tag and the key must both be present; a tag without the key falls through to the
        // damage value.
        if(tag != null && tag.hasKey(decrypt3(-875078707 ^ -875079701, 0x3867b22cc43d458cL ^ 0x1995ae6430e3e3L ^ lK))) {
            if (assertionsDisabled) throw null;
            ActivationCheck check = ActivationCheck.fromString(tag.getString(decrypt4(-1515273309 ^ -1515272155, 0x7729f8a59d27a2c9L ^ 0x611b994c2b708301L ^ lK)));
            if (assertionsDisabled) throw null;
            return check;
        }

        return ActivationCheck.fromString(stack.getDamage());
    }

    /**
     * Binds the item to the facing block, caps stacks at 16, and sets material BETA, enabled and
     * priority 0.
     */
    public FacingBlockRule() {
        super(Blocks.facingBlock);
        maxStackSize = 16;

        setMaterial(Kind.BETA);
        setEnabled(true);
        setPriority(0);
    }

    /**
     * Returns the string for one slot, decrypting it once and caching it in decodedCache; the
     * incoming index is unmasked with the low 15 bits of lKey and a fixed constant, and lKey also
     * supplies the DES key.
     */
    private static String decryptString(int index, long lKey) {
        try {
            index = index ^ (int)(lKey & 0x7FFFL) ^ 0x2506;
            // The cache is checked before any cipher work, so repeated calls for a slot reuse the
            // first result.
            if (decodedCache[index] == null) {
                Object[] slot;
                cached: {
                    try {
                        // Cipher objects are kept per thread id because a Cipher carries state
                        // between init and doFinal.
                        Long tid = Thread.currentThread().getId();
                        slot = (Object[]) threadCache.get(tid);

                        if (slot != null) {
                            break cached;
                        }

                        slot = new Object[3];
                        slot[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        slot[1] = SecretKeyFactory.getInstance("DES");
                        slot[2] = new IvParameterSpec(new byte[8]);
                        threadCache.put(tid, slot);
                    } catch (Exception e) {
                        // Failures creating the cipher objects are wrapped in RuntimeException,
                        // which the outer catch passes on unchanged.
                        throw new RuntimeException("flashy/sT", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                // Same big-endian split as the static initializer, but taken from lKey, so each
                // call site's mask selects the key.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(lKey >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte)(lKey << (i * 8) >>> 56);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey key = ((SecretKeyFactory)slot[1]).generateSecret(keySpec);

                ((Cipher)slot[0]).init(2, key, (IvParameterSpec)slot[2]);

                // ISO-8859-1 maps each stored char back to one byte, the inverse of how the table
                // holds bytes as chars.
                byte[] encryptedBytes = encodedStrings[index].getBytes("ISO-8859-1");
                decodedCache[index] = decodeModifiedUtf8(((Cipher)slot[0]).doFinal(encryptedBytes));
            }
            return decodedCache[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Decodes one-, two- and three-byte sequences into chars; the array is sized to the byte count
     * because no sequence yields more chars than bytes, and count tracks how many were written.
     */
    private static String decodeModifiedUtf8(byte[] bytes) {
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int pos = 0;
        while (pos < length) {
            int lead;
            // Lead bytes below 0xC0, stray continuation bytes included, become one char each.
            if ((lead = 0xFF & bytes[pos]) < 0xC0) {
                chars[count++] = (char) lead;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (lead < 0xE0) {
                // Two-byte form: five low bits of the lead and six of the next byte, so C3 A9
                // gives 0xC0 | 0x29 = 0xE9.
                char high = (char) ((char) (lead & 0x1F) << 6);
                pos++;
                chars[count++] = (char) (high | (char) (bytes[pos] & 0x3F));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (pos < length - 2) {
                char high = (char) ((char) (lead & 0x0F) << 12);
                pos++;
                char middle = (char) (high | (char) (bytes[pos] & 0x3F) << 6);
                pos++;
                chars[count++] = (char) (middle | (char) (bytes[pos] & 0x3F));
            }
            // This shared increment moves past the last byte used by whichever branch ran.
            pos++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

private static GameException passThrough(GameException e) { return e; }
  /**
   * First-call target of each string call site: decrypts with the index and mask collected in
   * args, then rebinds the site to a constant handle that ignores its int and long arguments, so
   * later calls on that site return this value without decrypting; the value is also returned to
   * the current call.
   */
  private static Object bootstrapConstant(Lookup lookup, MutableCallSite site, String name, Object[] args) {
    String value = decryptString((Integer)args[0], (Long)args[1]);
    MethodHandle constant = MethodHandles.constant(String.class, value);
    MethodHandle dropped = MethodHandles.dropArguments(constant, 0, new Class<?>[]{int.class, long.class});
    site.setTarget(dropped);
    return value;
  }

  /**
   * Creates the MutableCallSite for one decrypt method; its first target is the
   * constantBootstrapHandle handle with lookup, site and name bound in front and the call's
   * arguments gathered into an Object[], cast to the site's type.
   */
  private static CallSite bootstrap(Lookup lookup, String name, MethodType type) {
    MutableCallSite callSite = new MutableCallSite(type);
    try {
      MethodHandle boot = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
      MethodHandle init = MethodHandles.insertArguments(boot, 0, lookup, callSite, name);
      callSite.setTarget(MethodHandles.explicitCastArguments(init, type));
    } catch (Exception e) {
      // Any failure here is reported with the name and method type attached.
      throw new RuntimeException("flashy/sT" + " : " + name + " : " + type.toString(), e);
    }
    if (assertionsDisabled) {
      throw null;
    }
    return callSite;
  }

/**
 * Throws its argument unchecked: T is inferred as RuntimeException at call sites, so checked
 * exceptions pass without being declared, and the return type lets callers write throw rethrow(x).
 */
private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
  throw (T) throwable;
  }

/**
 * Holds the outcome of one lazy linkage, a value or the LinkageError it failed with; cells has one
 * slot per lookup: 0 for the bootstrapConstant handle, 2 for the bootstrap handle, and 1 and 3 to
 * 13 for decrypt0 to decrypt11.
 */
private static final class CallSiteCell {
    static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(14);
    final Object value;
    final LinkageError error;

    CallSiteCell(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteCell keep(int i, Object value, LinkageError error) {
      // compareAndSet stores a cell only into an empty slot, so when threads race every one
      // returns the first stored cell, and a value or error never changes once set.
      cells.compareAndSet(i, null, new CallSiteCell(value, error));
      return (CallSiteCell)cells.get(i);
    }

    Object get() {
      // A stored failure is rethrown on every later access instead of retrying the lookup.
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Invokes a bootstrap handle and checks that it returned a CallSite whose target type equals
     * args[2], the requested MethodType; Errors pass through and anything else is wrapped in
     * BootstrapMethodError.
     */
    static Object site(MethodHandle boot, Object... args) {
      try {
        Object site = boot.invokeWithArguments(args);
        if (!(site instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite)site).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return site;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Requires a bootstrap handle with at least two parameters and a Lookup first, invokes it, and
     * casts the result to the class in args[2] through an identity handle.
     */
    static Object constant(MethodHandle boot, Object... args) {
      try {
        if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != Lookup.class) {
          throw new BootstrapMethodError();
        }
        MethodHandle caster = MethodHandles.identity((Class) args[2]);
        return caster.invoke(boot.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Turns a reflective failure into the matching LinkageError: a LinkageError cause is returned
     * as is, the three named exception types map to their Error counterparts, anything else
     * becomes IncompatibleClassChangeError, and the original cause, or else the exception itself,
     * is attached.
     */
    static LinkageError failure(ReflectiveOperationException e) {
      if (e.getCause() instanceof LinkageError) {
        return (LinkageError) e.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) {
        error = new IllegalAccessError(e.getMessage());
      }
      if (e instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(e.getMessage());
      }
      if (e instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(e.getMessage());
      }
      error.initCause(e.getCause() != null ? e.getCause() : e);
      return error;
    }

    /**
     * Same unchecked rethrow as rethrow, used by the decrypt methods for throwables from a call
     * site's target.
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }
  }
  /**
   * Lazily finds the static method of this class with constantBootstrapType and keeps the handle,
   * or the failure, in cell 0.
   */
  private static MethodHandle constantBootstrapHandle() {
    CallSiteCell cell = CallSiteCell.cells.get(0);
    if (cell == null) {
      try {
        MethodHandle boot = MethodHandles.lookup().findStatic(FacingBlockRule.class, "", constantBootstrapType());
        cell = CallSiteCell.keep(0, boot, null);
      } catch (ReflectiveOperationException e) {
        cell = CallSiteCell.keep(0, null, CallSiteCell.failure(e));
      } catch (LinkageError e) {
        cell = CallSiteCell.keep(0, null, e);
      }
    }
    return (MethodHandle) cell.get();
  }

  /**
   * Lookup, site, name and collected arguments go in; the resolved constant comes out.
   */
  private static MethodType constantBootstrapType() {
    Class<?>[] params = new Class<?>[] {Lookup.class, MutableCallSite.class, String.class, Object[].class};
    return MethodType.methodType(Object.class, params);
  }

  /**
   * Each decryptN method owns its own cell, links its call site on first use through
   * bootstrapHandle, then invokes the site's current target; a linkage failure is cached and
   * rethrown on every later call. decrypt0 and decrypt1 serve getDisplayName.
   */
  private static String decrypt0(int index, long mask) {
    CallSiteCell cell = CallSiteCell.cells.get(1);
    if (cell == null) {
      try {
        Object callSite = CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
        cell = CallSiteCell.keep(1, callSite, null);
      } catch (LinkageError e) {
        cell = CallSiteCell.keep(1, null, e);
      }
    }
    CallSite callSite = (CallSite) cell.get();
    try {
      // invokeExact needs the String cast and the int and long argument types to match decryptType
      // exactly.
      return (String) callSite.getTarget().invokeExact(index, mask);
    } catch (Throwable t) {
      throw CallSiteCell.pass(t);
    }
  }

  /**
   * Like constantBootstrapHandle, but for the method with bootstrapType, kept in cell 2.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteCell cell = CallSiteCell.cells.get(2);
    if (cell == null) {
      try {
        MethodHandle boot = MethodHandles.lookup().findStatic(FacingBlockRule.class, "", bootstrapType());
        cell = CallSiteCell.keep(2, boot, null);
      } catch (ReflectiveOperationException e) {
        cell = CallSiteCell.keep(2, null, CallSiteCell.failure(e));
      } catch (LinkageError e) {
        cell = CallSiteCell.keep(2, null, e);
      }
    }
    return (MethodHandle) cell.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] params = new Class<?>[] {Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, params);
  }

  /**
   * The type every string call site is linked with and checked against in CallSiteCell.site.
   */
  private static MethodType decryptType() {
    Class<?>[] params = new Class<?>[] {int.class, long.class};
    return MethodType.methodType(String.class, params);
  }

  private static String decrypt1(int index, long mask) {
    CallSiteCell cell = CallSiteCell.cells.get(3);
    if (cell == null) {
      try {
        Object callSite = CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
        cell = CallSiteCell.keep(3, callSite, null);
      } catch (LinkageError e) {
        cell = CallSiteCell.keep(3, null, e);
      }
    }
    CallSite callSite = (CallSite) cell.get();
    try {
      return (String) callSite.getTarget().invokeExact(index, mask);
    } catch (Throwable t) {
      throw CallSiteCell.pass(t);
    }
  }

  /**
   * Cell 4; decrypt2 to decrypt4 supply the tag names getCheck reads.
   */
  private static String decrypt2(int index, long mask) {
    CallSiteCell cell = CallSiteCell.cells.get(4);
    if (cell == null) {
      try {
        Object callSite = CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
        cell = CallSiteCell.keep(4, callSite, null);
      } catch (LinkageError e) {
        cell = CallSiteCell.keep(4, null, e);
      }
    }
    CallSite callSite = (CallSite) cell.get();
    try {
      return (String) callSite.getTarget().invokeExact(index, mask);
    } catch (Throwable t) {
      throw CallSiteCell.pass(t);
    }
  }

  private static String decrypt3(int index, long mask) {
    CallSiteCell cell = CallSiteCell.cells.get(5);
    if (cell == null) {
      try {
        Object callSite = CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
        cell = CallSiteCell.keep(5, callSite, null);
      } catch (LinkageError e) {
        cell = CallSiteCell.keep(5, null, e);
      }
    }
    CallSite callSite = (CallSite) cell.get();
    try {
      return (String) callSite.getTarget().invokeExact(index, mask);
    } catch (Throwable t) {
      throw CallSiteCell.pass(t);
    }
  }

  private static String decrypt4(int index, long mask) {
    CallSiteCell cell = CallSiteCell.cells.get(6);
    if (cell == null) {
      try {
        Object callSite = CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
        cell = CallSiteCell.keep(6, callSite, null);
      } catch (LinkageError e) {
        cell = CallSiteCell.keep(6, null, e);
      }
    }
    CallSite callSite = (CallSite) cell.get();
    try {
      return (String) callSite.getTarget().invokeExact(index, mask);
    } catch (Throwable t) {
      throw CallSiteCell.pass(t);
    }
  }

  /**
   * Cell 7; supplies the tag name addVariants writes each variant's compound under.
   */
  private static String decrypt5(int index, long mask) {
    CallSiteCell cell = CallSiteCell.cells.get(7);
    if (cell == null) {
      try {
        Object callSite = CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
        cell = CallSiteCell.keep(7, callSite, null);
      } catch (LinkageError e) {
        cell = CallSiteCell.keep(7, null, e);
      }
    }
    CallSite callSite = (CallSite) cell.get();
    try {
      return (String) callSite.getTarget().invokeExact(index, mask);
    } catch (Throwable t) {
      throw CallSiteCell.pass(t);
    }
  }

  /**
   * Cell 8; decrypt6 to decrypt11 supply the tag names and translation prefix used by
   * addInformation.
   */
  private static String decrypt6(int index, long mask) {
    CallSiteCell cell = CallSiteCell.cells.get(8);
    if (cell == null) {
      try {
        Object callSite = CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
        cell = CallSiteCell.keep(8, callSite, null);
      } catch (LinkageError e) {
        cell = CallSiteCell.keep(8, null, e);
      }
    }
    CallSite callSite = (CallSite) cell.get();
    try {
      return (String) callSite.getTarget().invokeExact(index, mask);
    } catch (Throwable t) {
      throw CallSiteCell.pass(t);
    }
  }

  private static String decrypt7(int index, long mask) {
    CallSiteCell cell = CallSiteCell.cells.get(9);
    if (cell == null) {
      try {
        Object callSite = CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
        cell = CallSiteCell.keep(9, callSite, null);
      } catch (LinkageError e) {
        cell = CallSiteCell.keep(9, null, e);
      }
    }
    CallSite callSite = (CallSite) cell.get();
    try {
      return (String) callSite.getTarget().invokeExact(index, mask);
    } catch (Throwable t) {
      throw CallSiteCell.pass(t);
    }
  }

  private static String decrypt8(int index, long mask) {
    CallSiteCell cell = CallSiteCell.cells.get(10);
    if (cell == null) {
      try {
        Object callSite = CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
        cell = CallSiteCell.keep(10, callSite, null);
      } catch (LinkageError e) {
        cell = CallSiteCell.keep(10, null, e);
      }
    }
    CallSite callSite = (CallSite) cell.get();
    try {
      return (String) callSite.getTarget().invokeExact(index, mask);
    } catch (Throwable t) {
      throw CallSiteCell.pass(t);
    }
  }

  private static String decrypt9(int index, long mask) {
    CallSiteCell cell = CallSiteCell.cells.get(11);
    if (cell == null) {
      try {
        Object callSite = CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
        cell = CallSiteCell.keep(11, callSite, null);
      } catch (LinkageError e) {
        cell = CallSiteCell.keep(11, null, e);
      }
    }
    CallSite callSite = (CallSite) cell.get();
    try {
      return (String) callSite.getTarget().invokeExact(index, mask);
    } catch (Throwable t) {
      throw CallSiteCell.pass(t);
    }
  }

  private static String decrypt10(int index, long mask) {
    CallSiteCell cell = CallSiteCell.cells.get(12);
    if (cell == null) {
      try {
        Object callSite = CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
        cell = CallSiteCell.keep(12, callSite, null);
      } catch (LinkageError e) {
        cell = CallSiteCell.keep(12, null, e);
      }
    }
    CallSite callSite = (CallSite) cell.get();
    try {
      return (String) callSite.getTarget().invokeExact(index, mask);
    } catch (Throwable t) {
      throw CallSiteCell.pass(t);
    }
  }

  /**
   * Last string accessor, using cell 13, the final slot of cells.
   */
  private static String decrypt11(int index, long mask) {
    CallSiteCell cell = CallSiteCell.cells.get(13);
    if (cell == null) {
      try {
        Object callSite = CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
        cell = CallSiteCell.keep(13, callSite, null);
      } catch (LinkageError e) {
        cell = CallSiteCell.keep(13, null, e);
      }
    }
    CallSite callSite = (CallSite) cell.get();
    try {
      return (String) callSite.getTarget().invokeExact(index, mask);
    } catch (Throwable t) {
      throw CallSiteCell.pass(t);
    }
  }
}
