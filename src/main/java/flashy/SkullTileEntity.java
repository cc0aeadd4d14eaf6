/*
 * Stores a block entity's slot byte, count byte and optional game profile, and moves them to and
 * from compound tags for saving and update messages. readNbt and setProfile route the profile
 * through completeProfile, which can swap in a fuller copy from the server's profile cache and
 * session service; setSlot drops it. Tag key strings come from a DES-encrypted string table that
 * the static initializer loads. Each decryptSite method links a mutable call site on first use:
 * bootstrapCall binds it to bootstrapString, which decrypts one entry through decodeString and
 * then rebinds the site to a constant. CallSiteLinker caches these handles and any linkage error
 * in shared atomic cells.
 */
package flashy;

import com.google.common.collect.Iterables;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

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
 * Persistent state is slot, count and profile. The slot and profile setters change the profile,
 * but only setProfile and readNbt pass it through refreshProfile, which marks the entity dirty.
 */
public class SkullTileEntity
extends TileEntity {
    /**
     * Computed once during class initialisation. Each method XORs it with its own constant to get
     * the local key l, which it folds into the second argument of every decryptSite call. Changing
     * this expression therefore changes every decrypted key.
     */
    private static final long seed = CachedNode.combine(0x227e496b4a22f2dfL ^ 0x1a451a0a268117d6L,
            0xf92deb634529b014L ^ 0xce60da4a7ddbce23L, MethodHandles.lookup().lookupClass())
            .findNext(0x72b78369166d01f6L ^ 0x72b79afff381e600L);
    /**
     * Tested as a guard throughout the class. Every guarded site executes throw null, which raises
     * a NullPointerException when the flag is true, so all normal paths assume it is false.
     */
    public static boolean assertionsDisabled;
    /**
     * Null means no profile. writeNbt then omits the nested profile tag, and completeProfile
     * returns null unchanged.
     */
    private GameProfile profile = null;
    /**
     * Lazily filled by decodeString, one slot per table index. A null entry means that index has
     * not been decrypted yet, and each filled entry is reused afterwards.
     */
    private static final String[] decodedStrings;
    /**
     * Saved as a single masked byte by writeNbt and read back with getByte, so only the low byte
     * survives a save and load.
     */
    private int count;
    /**
     * Maps a thread id to a three-slot array holding a Cipher, a SecretKeyFactory and an
     * IvParameterSpec. Because a Cipher keeps state between init and doFinal, each thread gets its
     * own set rather than sharing one instance.
     */
    private static final Map cipherCache = new HashMap<>((int) ((long) 1799438480 ^ 1799438493));
    /**
     * Holds the ciphertext entries. Each char carries one byte, which decodeString recovers with
     * ISO-8859-1 before decrypting.
     */
    private static final String[] encryptedStrings;
    /**
     * Saved as a masked byte. readNbt compares it against one constant to decide whether to look
     * for a profile, and setProfile overwrites it with a constant.
     */
    private int slot;

    // Decrypts the packed string table into encryptedStrings.
    static {
        try {
            // The per-block key is the class seed XOR a fixed constant. The same key feeds the key
            // bytes below, so both must stay consistent with the packed data.
            long key = seed ^ (0xcc14b67676f81804L ^ 0xcc148f8cb9e70525L);
            Cipher decryptCipher;
            Cipher cipher = decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -1128719055 ^ -1128719053);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            // Builds the DES key bytes from the 64-bit key. Index 0 takes an unsigned right shift
            // of the whole key, and each later index shifts left by a multiple of i and then
            // right, taking successive slices of the key.
            byte[] keyBytes = new byte[(int) ((long) -1557972072 ^ -1557972080)];
            keyBytes[(int) ((long) -606056107 ^ -606056107)] = (byte) (key >>> (int) ((long) -430884850 ^ -430884810));
            int i = (int) ((long) -711112558 ^ -711112557);
            while (i < (int) ((long) 119390374 ^ 119390382)) {
                keyBytes[i] = (byte) (key << i * (int) ((long) -602797233 ^ -602797241)
                        >>> (int) ((long) 1744535871 ^ 1744535815));
                i++;
                if (SkullTileEntity.assertionsDisabled) {
                    throw null;
                }
            }
            // Decrypt mode with a DES key from DESKeySpec and an IV from a freshly allocated byte
            // array. decodeString repeats the same setup per thread, so the two must match.
            cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -91528930 ^ -91528938)]));
            // The result table, filled in chunk order. stringIndex is the next free slot, so table
            // indices follow the order of the chunks in the packed data.
            String[] strings = new String[(int) ((long) -1057625024 ^ -1057625014)];
            int stringIndex = (int) ((long) -2048575046 ^ -2048575046);
            String data = "";
            int length = ""
                    .length();
            // The packed data is a sequence of chunks, each preceded by one char holding its
            // length. offset sits on that length char, and each offset++ steps past it before
            // substring takes exactly chunkLength chars.
            int chunkLength = (int) ((long) -837947997 ^ -837948029);
            int offset = (int) ((long) 1534402421 ^ -1534402422);
            outer: while (true) {
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                int state = (int) ((long) 1126184449 ^ -1126184450);
                if (SkullTileEntity.assertionsDisabled) {
                    throw null;
                }
                do {
                    // The chunk's chars are turned back into raw bytes with ISO-8859-1, decrypted,
                    // rebuilt into a String by decodeBytes and interned. Equal strings therefore
                    // share one instance.
                    String decoded = decodeBytes(decryptCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    // state selects how the end of the current segment is handled. The default
                    // case moves to a second packed segment and restarts with state 0. Case 0
                    // finishes the table when its segment runs out.
                    switch (state) {
                        case 0:
                            strings[stringIndex++] = decoded;
                            // After storing, offset jumps past the chunk. If more data remains,
                            // the char at the new offset is the next chunk's length, and the loop
                            // comes back to step past it.
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (SkullTileEntity.assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // The table is published only after every chunk is decrypted, and
                            // decodedStrings is sized here. Any exception before this point leaves
                            // both final fields unassigned and fails class initialisation.
                            encryptedStrings = strings;
                            decodedStrings = new String[(int) ((long) 1898290515 ^ 1898290521)];
                            if (SkullTileEntity.assertionsDisabled) {
                                throw null;
                            }
                            break outer;
                        default:
                            strings[stringIndex++] = decoded;
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (SkullTileEntity.assertionsDisabled) {
                                    throw null;
                                }
                                continue outer;
                            }
                            // Switches to the next packed segment. length, chunkLength and offset
                            // are reset for it, and the do-loop then reads its first chunk with
                            // state 0.
                            data = "";
                            length = ""
                                    .length();
                            chunkLength = (int) ((long) -129810346 ^ -129810362);
                            offset = (int) ((long) -1101697509 ^ 1101697508);
                            break;
                    }
                    offset++;
                    chunk = data.substring(offset, offset + chunkLength);
                    state = (int) ((long) 1354840835 ^ 1354840835);
                } while (!SkullTileEntity.assertionsDisabled);
                throw null;
            }
        }
        catch (Throwable throwable) {
            // Crypto and encoding failures are checked exceptions. sneakyThrow rethrows them
            // unchanged without declaring them, and the JVM reports them as a failed static
            // initialiser.
            throw SkullTileEntity.sneakyThrow(throwable);
        }
    }

    /**
     * Changing the slot always discards the profile. Unlike setProfile, this does not call
     * refreshProfile or markDirty.
     */
    public void setSlot(int n) {
        this.slot = n;
        this.profile = null;
    }

    /**
     * The first call through a decrypt call site lands here with the site's own (int, long)
     * arguments packed into arguments. The string is decrypted once, and the site is retargeted to
     * a constant handle that drops an int and a long. Later calls through the same site return the
     * cached String without running decodeString.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object[] arguments) {
        String value = SkullTileEntity.decodeString(((Integer) arguments[(int) ((long) 1659395588 ^ 1659395588)]).intValue(),
                ((Long) arguments[(int) ((long) 354640206 ^ 354640207)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] parameterTypes = new Class[(int) ((long) -1115366599 ^ -1115366597)];
        parameterTypes[(int) ((long) 1315689825 ^ 1315689825)] = int.class;
        parameterTypes[(int) ((long) 1670635851 ^ 1670635850)] = long.class;
        mutableCallSite.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 2038219763 ^ 2038219763), parameterTypes));
        return value;
    }

    /**
     * Returns the input unchanged when it is null, has an empty name, or is already complete and
     * has the property key. Otherwise it asks the server's profile cache for a profile by name. It
     * returns the input when there is no server or no cache hit, and when the cached profile has
     * no value under a second key, it is filled by the session service. The result may be a
     * different object from the argument.
     */
    public static GameProfile completeProfile(GameProfile gameProfile) {
        // The local key l is folded into each decryptSite argument pair below. The seed constant
        // and the per-call constants must stay in step.
        long l = seed ^ (0x5aa89857e3afde5L ^ 0x5aacaacb669c33aL);
        l1: {
            FlowException pending;
            FlowException rethrown;
            l2: {
                try {
                    try {
                        // The FlowException handlers in this method pass the same exception on
                        // through wrapException, which returns its argument. The effective flow is
                        // therefore just the guard checks and returns.
                        if (gameProfile == null || StringUtil.isEmpty(gameProfile.getName())) {
                            return gameProfile;
                        }
                    } catch (FlowException caught) {
                        throw wrapException(caught);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // An incomplete profile skips the property check and goes straight to the
                    // server lookup.
                    if (!gameProfile.isComplete()) {
                        break l1;
                    }
                } catch (FlowException caught) {
                    try {
                        throw wrapException(caught);
                    } catch (FlowException inner) {
                        pending = inner;
                        break l2;
                    }
                }
                try {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // A complete profile without this property key also falls through to the
                    // lookup. Only a complete profile that has the key is returned as is.
                    if (!gameProfile.getProperties()
                            .containsKey(SkullTileEntity.decryptSite0((int) ((long) -1332837149 ^ -1332828119),
                            0x7e8b2c33186dd608L ^ 0x4c9b535663abf4a9L ^ l))) {
                        break l1;
                    }
                } catch (FlowException caught) {
                    pending = caught;
                    break l2;
                }
                try {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return gameProfile;
                } catch (FlowException caught) {
                    rethrown = caught;
                    throw wrapException(rethrown);
                }
            }
            try {
                throw wrapException(pending);
            } catch (FlowException caught) {
                rethrown = caught;
            }
            throw wrapException(rethrown);
        }
        try {
            // Without a running server there is nothing to look up, so the caller keeps its own
            // profile.
            if (Game.getServer() == null) {
                return gameProfile;
            }
        } catch (FlowException pending) {
            throw wrapException(pending);
        }
        // The lookup uses only the name. For example, a profile with a name but no id yields the
        // cached profile for that name, which then replaces the input.
        GameProfile cachedProfile = Game.getServer().getProfileCache().getProfileByName(gameProfile.getName());
        try {
            if (cachedProfile == null) {
                return gameProfile;
            }
        } catch (FlowException pending) {
            throw wrapException(pending);
        }
        // Iterables.getFirst returns null for an empty collection of values under the key. A
        // cached profile with no such property is sent to fillProfileProperties, and its result is
        // returned.
        if ((Property) Iterables.getFirst(cachedProfile.getProperties()
                .get(SkullTileEntity.decryptSite1((int) ((long) 874853309 ^ 874854552), 0x457d5cd913adde88L ^ 0x1e82f7e17d84dbc0L ^ l)), null)
                == null) {
            cachedProfile = Game.getServer().getSessionService().fillProfileProperties(cachedProfile, (int) ((long) -686564247 ^ -686564248) != 0);
        }
        return cachedProfile;
    }

    /**
     * Identity function, so each throw wrapException(x) rethrows x itself.
     */
    private static FlowException wrapException(FlowException exception) {
        return exception;
    }

    /**
     * The profile is replaced by its completed form, and markDirty flags the change so it is
     * saved.
     */
    private void refreshProfile() {
        this.profile = SkullTileEntity.completeProfile(this.profile);
        this.markDirty();
    }

    /**
     * The whole state is written with writeNbt and wrapped with this block's position and a fixed
     * type number. A client receives the same tag layout that is saved to disk.
     */
    @Override
    public Message createTag() {
        CompoundTag compoundTag = new CompoundTag();
        this.writeNbt(compoundTag);
        return new SlotEntry2(this.pos, (int) ((long) 1248475742 ^ 1248475738), compoundTag);
    }

    @Override
    public void readNbt(CompoundTag compoundTag) {
        // The local key l is used by the tag key lookups in this method. flag comes from
        // Flags.isSet() and, as branch, selects between two paths below.
        long l = seed ^ (0x86bd7d211d7fe567L ^ 0x86bd405fb8e22b61L);
        boolean flag = Flags.isSet();
        // The parent reads its own fields first. Slot and count then come from single bytes under
        // their own keys.
        super.readNbt(compoundTag);
        this.slot = compoundTag.getByte(SkullTileEntity.decryptSite2((int) ((long) -2030231677 ^ -2030223889), 0x11b081ae7d42b988L ^ 0x661c1f3251cee553L ^ l));
        this.count = compoundTag.getByte(SkullTileEntity.decryptSite3((int) ((long) 1394108115 ^ 1394102319), 0x1e138f9aa6d83525L ^ 0x2a488e45dc687d6cL ^ l));
        boolean branch = flag;
        int state;
        l1: {
            FlowException pending;
            try {
                state = this.slot;
                if (branch) {
                    break l1;
                }
                // With branch false, the profile is looked for only when the slot equals one fixed
                // value. Any other slot returns with the profile left as it was.
                if (state != (int) ((long) -1713872781 ^ -1713872784)) {
                    return;
                }
            } catch (FlowException rethrown) {
                try {
                    throw wrapException(rethrown);
                } catch (FlowException caught) {
                    pending = caught;
                    throw wrapException(pending);
                }
            }
            try {
                if (assertionsDisabled) {
                    throw null;
                }
                // state becomes 1 when the tag has a compound-type entry under the profile key,
                // and 0 otherwise. It decides between the nested-compound form and the plain-name
                // form below.
                state = compoundTag.hasKey(SkullTileEntity.decryptSite4((int) ((long) 1641976712 ^ 1641990243), 0xc321dcd9ace8fa1dL ^ 0x9c295873f9905f40L ^ l),
                        (int) ((long) 890447230 ^ 890447220)) ? 1 : 0;
            } catch (FlowException rethrown) {
                pending = rethrown;
                throw wrapException(pending);
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        CompoundTag tag;
        String key;
        l2: {
            l3: {
                FlowException pending;
                FlowException rethrown;
                l4: {
                    l5: {
                        FlowException caught;
                        l6: {
                            try {
                                if (branch) {
                                    break l3;
                                }
                                if (state == 0) {
                                    break l5;
                                }
                            } catch (FlowException inner) {
                                try {
                                    throw wrapException(inner);
                                } catch (FlowException nested) {
                                    caught = nested;
                                    break l6;
                                }
                            }
                            try {
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                // The nested form replaces the profile via
                                // GameProfileTags.readProfile. With branch false this returns at
                                // once, without completeProfile or markDirty.
                                this.profile = GameProfileTags.readProfile(compoundTag.getCompound(SkullTileEntity.decryptSite5((int) ((long) -1888492435 ^ -1888501882),
                                        0xef0bb7f0b7c70741L ^ 0xb003335ae2bfa21cL ^ l)));
                                if (!branch) {
                                    return;
                                }
                            } catch (FlowException inner) {
                                caught = inner;
                                break l6;
                            }
                            try {
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break l5;
                            } catch (FlowException inner) {
                                pending = inner;
                                break l4;
                            }
                        }
                        try {
                            throw wrapException(caught);
                        } catch (FlowException inner) {
                            pending = inner;
                            break l4;
                        }
                    }
                    try {
                        try {
                            // The fallback looks for a name under another key with its own tag
                            // type. state records whether it is present.
                            tag = compoundTag;
                            key = SkullTileEntity.decryptSite6((int) ((long) 2017800394 ^ 2017814499),
                                    0x18fa517bc73e4ca0L ^ 0x6f33006e055ee534L ^ l);
                            if (branch) {
                                break l2;
                            }
                        } catch (FlowException caught) {
                            pending = caught;
                            break l4;
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                        state = tag.hasKey(key, (int) ((long) 1420898353 ^ 1420898361)) ? 1 : 0;
                    } catch (FlowException caught) {
                        rethrown = caught;
                        throw wrapException(rethrown);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                    break l3;
                }
                try {
                    throw wrapException(pending);
                } catch (FlowException caught) {
                    rethrown = caught;
                }
                throw wrapException(rethrown);
            }
            // When neither form is present, the method returns without touching the profile. With
            // branch true, state still holds the slot, so a slot of 0 returns here.
            try {
                if (state == 0) {
                    return;
                }
                tag = compoundTag;
                // Both paths read the name from this key, which is used below as the profile name.
                key = SkullTileEntity.decryptSite7((int) ((long) -1389982999 ^ -1389983586), 0xcd4906a22a5b7463L ^ 0xe28ab50762a388a4L ^ l);
            } catch (FlowException pending) {
                throw wrapException(pending);
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        // With branch false, an empty name returns without changes. A non-empty name becomes a
        // profile with a null id, and refreshProfile then tries to complete it through the server.
        String name = tag.getString(key);
        l7: {
            FlowException pending;
            try {
                if (branch) {
                    break l7;
                }
                if (StringUtil.isEmpty(name)) {
                    return;
                }
            } catch (FlowException rethrown) {
                try {
                    throw wrapException(rethrown);
                } catch (FlowException caught) {
                    pending = caught;
                    throw wrapException(pending);
                }
            }
            try {
                if (assertionsDisabled) {
                    throw null;
                }
                // The id is left null, so completeProfile can only match the profile by name.
                this.profile = new GameProfile(null, name);
            } catch (FlowException rethrown) {
                pending = rethrown;
                throw wrapException(pending);
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        this.refreshProfile();
    }

    /**
     * The slot is forced to a fixed value, and the given profile is completed and marked dirty.
     * Passing null stores null, because completeProfile returns null unchanged.
     */
    public void setProfile(GameProfile gameProfile) {
        this.slot = (int) ((long) 471342593 ^ 471342594);
        this.profile = gameProfile;
        this.refreshProfile();
    }

    public int getCount() {
        return this.count;
    }

    // Decrypts the string at the given table index once and caches it; ciphers are kept per thread.
    private static String decodeString(int n, long key) {
        try {
            int index = n ^ (int) (key & (0x36be5e6cf04ecb23L ^ 0x36be5e6cf04eb4dcL))
                    ^ (int) ((long) 1703823069 ^ 1703814830);
            // Only the first request for an index decrypts. The result is stored in decodedStrings
            // and returned directly on every later call.
            if (SkullTileEntity.decodedStrings[index] == null) {
                Object[] cached;
                block11: {
                    try {
                        // The cipher objects are looked up by the current thread's id, and a new
                        // set is created and stored on that thread's first use.
                        Long threadId = Thread.currentThread().getId();
                        cached = (Object[]) cipherCache.get(threadId);
                        if (cached != null) {
                            break block11;
                        }
                        cached = new Object[(int) ((long) -1503157916 ^ -1503157913)];
                        cached[(int) ((long) -2084600973 ^ -2084600973)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[(int) ((long) -622863352 ^ -622863351)] = SecretKeyFactory.getInstance("DES");
                        cached[(int) ((long) 831425536 ^ 831425538)] = new IvParameterSpec(new byte[(int) ((long) -626846365
                                ^ -626846357)]);
                        cipherCache.put(threadId, cached);
                    }
                    catch (Exception exception) {
                        // The message names this class, so setup failures can be traced to it.
                        throw new RuntimeException("flashy/zv", exception);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // Same key-byte derivation as in the static initializer, but from the per-call
                // key, so each string can use its own DES key.
                byte[] keyBytes = new byte[(int) ((long) -154275045 ^ -154275053)];
                keyBytes[(int) ((long) -272707500 ^ -272707500)] = (byte) (key >>> (int) ((long) -291565438 ^ -291565382));
                int i = (int) ((long) 2038399211 ^ 2038399210);
                while (i < (int) ((long) 119653316 ^ 119653324)) {
                    keyBytes[i] = (byte) (key << i * (int) ((long) 1909287783 ^ 1909287791)
                            >>> (int) ((long) 473896238 ^ 473896214));
                    i++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec dESKeySpec = new DESKeySpec(keyBytes);
                // The thread's cipher is re-initialised for decryption on every miss. This is why
                // the Cipher is not shared between threads.
                SecretKey secretKey = ((SecretKeyFactory) cached[(int) ((long) 1461628059 ^ 1461628058)]).generateSecret(dESKeySpec);
                ((Cipher) cached[(int) ((long) -258426539 ^ -258426539)])
                        .init((int) ((long) 1894338211 ^ 1894338209), secretKey,
                        (IvParameterSpec) cached[(int) ((long) -587658770 ^ -587658772)]);
                // ISO-8859-1 maps each char back to one byte, recovering the exact ciphertext
                // bytes stored in the table.
                byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                SkullTileEntity.decodedStrings[index] = SkullTileEntity.decodeBytes(((Cipher) cached[(int) ((long) -426006955 ^ -426006955)]).doFinal(bytes));
            }
            return SkullTileEntity.decodedStrings[index];
        }
        catch (Throwable throwable) {
            throw SkullTileEntity.sneakyThrow(throwable);
        }
    }

    public int getSlot() {
        return this.slot;
    }

    // Decodes UTF-8 style byte sequences of up to three bytes into a string.
    private static String decodeBytes(byte[] byArray) {
        // n counts the chars written and n2 scans the bytes. A multi-byte sequence yields one
        // char, so n can end below length, and only the first n chars form the result.
        int n = (int) ((long) -2094114489 ^ -2094114489);
        int length;
        char[] cArray = new char[length = byArray.length];
        int n2 = (int) ((long) 210680288 ^ 210680288);
        while (n2 < length) {
            int n4;
            // The byte is widened without sign, then sorted by range into the one-byte form, the
            // two-byte lead form, or the three-byte lead form.
            if ((n4 = (int) ((long) -1740712772 ^ -1740712893) & byArray[n2]) < (int) ((long) -126061376 ^ -126061568)) {
                cArray[n++] = (char) n4;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (n4 < (int) ((long) 1894252614 ^ 1894252710)) {
                // The lead byte's low bits are shifted up, and the next byte's payload bits are
                // ORed in. n2 advances past the extra byte.
                char c = (char) ((char) (n4 & (int) ((long) 1552173468 ^ 1552173443))
                        << (int) ((long) 1200658452 ^ 1200658450));
                n2++;
                char c1 = (char) (c | (char) (byArray[n2] & (int) ((long) 285562165 ^ 285562122)));
                cArray[n++] = c1;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (n2 < length - (int) ((long) -1671590751 ^ -1671590749)) {
                char c = (char) ((char) (n4 & (int) ((long) 1994378527 ^ 1994378512))
                        << (int) ((long) 1720786303 ^ 1720786291));
                n2++;
                char c1 = (char) (c | (char) (byArray[n2] & (int) ((long) -1109615847 ^ -1109615834))
                        << (int) ((long) -600706638 ^ -600706636));
                n2++;
                char c2 = (char) (c1 | (char) (byArray[n2] & (int) ((long) -1642621824 ^ -1642621761)));
                cArray[n++] = c2;
            }
            n2++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // The output is trimmed to n chars. For example, three input bytes forming one three-byte
        // sequence produce a one-char string.
        return new String(cArray, (int) ((long) -690764520 ^ -690764520), n);
    }

    public void setCount(int n) {
        this.count = n;
    }

    @Override
    public void writeNbt(CompoundTag compoundTag) {
        // The local key l matches the keys readNbt uses for the same entries.
        long l = seed ^ (0x6c9e384496ad75aeL ^ 0x6c9e2538612d31a7L);
        super.writeNbt(compoundTag);
        // Slot and count are masked and cast to single bytes. Values that do not fit lose their
        // high bits when saved.
        compoundTag.setByte(SkullTileEntity.decryptSite8((int) ((long) -732419543 ^ -732412807), 0x1b33b5462dc0bf9L ^ 0x4d737de0aa679117L ^ l),
                (byte) (this.slot & (int) ((long) 1398566531 ^ 1398566524)));
        compoundTag.setByte(SkullTileEntity.decryptSite9((int) ((long) -876092783 ^ -876099108), 0xa6e0898129921ce1L ^ 0x9b59c0c8c3c0431fL ^ l),
                (byte) (this.count & (int) ((long) 1084045062 ^ 1084045305)));
        // The profile is stored as a nested compound only when present. readNbt's hasKey check
        // then finds it on the next load.
        if (this.profile != null) {
            CompoundTag compoundTag2 = new CompoundTag();
            GameProfileTags.writeProfile(compoundTag2, this.profile);
            compoundTag.setTag(SkullTileEntity.decryptSite10((int) ((long) 613681076 ^ 613701593), 0x8ac294d75704cb23L ^ 0xccd8bc4ac0ea6ff2L ^ l), compoundTag2);
        }
    }

    public GameProfile getProfile() {
        return this.profile;
    }

    /**
     * Creates a mutable call site of the requested type, whose first call goes through the
     * constant bootstrap handle. asCollector packs the call's own arguments into an Object[], and
     * insertArguments prepends the lookup, the site and the name, so bootstrapString receives all
     * four parameters.
     */
    private static CallSite bootstrapCall(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle handle = SkullTileEntity.resolveConstantBootstrap().asCollector(Object[].class, methodType.parameterCount());
            Object[] arguments = new Object[(int) ((long) -1551497675 ^ -1551497674)];
            arguments[(int) ((long) -1749805189 ^ -1749805189)] = lookup;
            arguments[(int) ((long) -432499944 ^ -432499943)] = mutableCallSite;
            arguments[(int) ((long) 1331462516 ^ 1331462518)] = string;
            // explicitCastArguments adapts the bound handle's Object return to the site's declared
            // type, so the site can be created with its exact type.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) 1119289884 ^ 1119289884), arguments), methodType));
        }
        catch (Exception exception) {
            // The error message carries the class, the requested name and the method type for
            // diagnosis.
            throw new RuntimeException(new StringBuilder().append("flashy/zv").append(" : ").append(string).append(" : ")
                    .append(methodType.toString()).toString(), exception);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }

    /**
     * The unchecked cast to T lets callers throw any Throwable, checked ones included, without a
     * throws clause. The declared RuntimeException return exists only so callers can write throw
     * sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Uses cell 0. On first use, the call site is linked through the handle from resolveBootstrap
     * with a (int, long) to String type, and a LinkageError is stored so later calls rethrow it.
     * invokeExact needs the argument types to match exactly, which is why n is an int and l a
     * long.
     */
    private static String decryptSite0(int n, long l) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(0);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(0, CallSiteLinker.site(SkullTileEntity.resolveBootstrap(), MethodHandles.lookup(), "", SkullTileEntity.decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(0, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Finds a static handle in this class with the bootstrapCall signature and caches it in cell
     * 1. A lookup failure is converted by failure into a LinkageError, and that error is cached
     * too.
     */
    private static MethodHandle resolveBootstrap() {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(1);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(SkullTileEntity.class, "", SkullTileEntity.bootstrapCallType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinker.get();
    }

    /**
     * The signature a call site bootstrap must have: lookup, name and requested type in, CallSite
     * out.
     */
    private static MethodType bootstrapCallType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The type every decrypt call site is linked with, and that invokeExact in the decryptSite
     * methods relies on.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as decryptSite0 but with cell 2. Every decrypt site has its own cell, so each links and
     * caches independently.
     */
    private static String decryptSite1(int n, long l) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(2);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(2, CallSiteLinker.site(SkullTileEntity.resolveBootstrap(), MethodHandles.lookup(), "", SkullTileEntity.decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same as decryptSite0 but with cell 3. It is used by readNbt for the slot key.
     */
    private static String decryptSite2(int n, long l) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(3);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(3, CallSiteLinker.site(SkullTileEntity.resolveBootstrap(), MethodHandles.lookup(), "", SkullTileEntity.decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same as decryptSite0 but with cell 4. It is used by readNbt for the count key.
     */
    private static String decryptSite3(int n, long l) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(4);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(4, CallSiteLinker.site(SkullTileEntity.resolveBootstrap(), MethodHandles.lookup(), "", SkullTileEntity.decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same as decryptSite0 but with cell 5. It supplies the key that readNbt's hasKey check tests
     * for the nested profile.
     */
    private static String decryptSite4(int n, long l) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(5);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(5, CallSiteLinker.site(SkullTileEntity.resolveBootstrap(), MethodHandles.lookup(), "", SkullTileEntity.decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same as decryptSite0 but with cell 6. It supplies the compound key that readNbt reads the
     * profile from.
     */
    private static String decryptSite5(int n, long l) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(6);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(6, CallSiteLinker.site(SkullTileEntity.resolveBootstrap(), MethodHandles.lookup(), "", SkullTileEntity.decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same as decryptSite0 but with cell 7. It supplies the key for the fallback hasKey test in
     * readNbt.
     */
    private static String decryptSite6(int n, long l) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(7);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(7, CallSiteLinker.site(SkullTileEntity.resolveBootstrap(), MethodHandles.lookup(), "", SkullTileEntity.decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(7, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same as decryptSite0 but with cell 8. It supplies the key that readNbt reads the name from.
     */
    private static String decryptSite7(int n, long l) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(8);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(8, CallSiteLinker.site(SkullTileEntity.resolveBootstrap(), MethodHandles.lookup(), "", SkullTileEntity.decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(8, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same as decryptSite0 but with cell 9. It supplies the slot key for writeNbt.
     */
    private static String decryptSite8(int n, long l) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(9);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(9, CallSiteLinker.site(SkullTileEntity.resolveBootstrap(), MethodHandles.lookup(), "", SkullTileEntity.decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(9, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same as decryptSite0 but with cell 10. It supplies the count key for writeNbt.
     */
    private static String decryptSite9(int n, long l) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(10);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(10, CallSiteLinker.site(SkullTileEntity.resolveBootstrap(), MethodHandles.lookup(), "", SkullTileEntity.decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(10, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same as decryptSite0 but with cell 11. It supplies the key writeNbt stores the nested
     * profile under.
     */
    private static String decryptSite10(int n, long l) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(11);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(11, CallSiteLinker.site(SkullTileEntity.resolveBootstrap(), MethodHandles.lookup(), "", SkullTileEntity.decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(11, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Like resolveBootstrap, but for the signature from constantBootstrapType, cached in cell 12.
     * bootstrapCall uses this handle as each new site's first target.
     */
    private static MethodHandle resolveConstantBootstrap() {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(12);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(12, MethodHandles.lookup().findStatic(SkullTileEntity.class, "", SkullTileEntity.constantBootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinker = CallSiteLinker.keep(12, null, CallSiteLinker.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(12, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinker.get();
    }

    /**
     * Matches bootstrapString's parameter types, with an Object return because the handle is cast
     * to the site type in bootstrapCall.
     */
    private static MethodType constantBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Holds each lazily linked call site or method handle, or the error raised while linking it.
    private static final class CallSiteLinker {
        final Object value;
        final LinkageError error;
        /**
         * Thirteen cells, indexed 0 to 12: cells 0 and 2 to 11 serve the eleven decrypt sites,
         * cell 1 the call-site bootstrap handle, and cell 12 the constant bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(13);

        /**
         * Same unchecked rethrow as sneakyThrow. It is used to pass on whatever a call site target
         * throws.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }

        CallSiteLinker(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * Returns a LinkageError cause as is. Otherwise it picks an error class matching the
         * reflective exception type, falling back to IncompatibleClassChangeError, and chains the
         * original cause, or the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            linkageError.initCause(reflectiveOperationException.getCause() != null ? reflectiveOperationException.getCause() : reflectiveOperationException);
            return linkageError;
        }

        /**
         * Runs the bootstrap with the given arguments and accepts the result only if it is a
         * CallSite whose target type equals the third argument, the requested MethodType. Errors
         * pass through unchanged, and other throwables become a BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is a Lookup. It runs the
         * handle, then passes the result through an identity handle typed by the class in the
         * third argument, which casts it to that type.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Rethrows the cached error on every call, so a failed link fails the same way each time
         * instead of being retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * compareAndSet keeps the first value stored in a cell. When two threads race, both then
         * read back and use that same stored entry.
         */
        static CallSiteLinker keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new CallSiteLinker(object, linkageError));
            return cells.get(n);
        }
    }
}
