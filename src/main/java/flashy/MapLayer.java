/*
 * Holds one 128x128 map image with its world origin, zoom, dimension mode and named marker shapes,
 * plus a Bounds for each viewing player. Pixel changes go through resizeAll into every viewer's
 * Bounds, track refreshes player, frame and tag-stored markers and prunes viewers, and getPacket
 * hands the result to the viewer's Bounds. load and save move the state to and from a compound tag
 * whose key names come at run time from decrypt, which reads a table the static initializer fills,
 * so that initializer must finish before either runs.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MapLayer extends BaseSerializer {
    public int originX;
    public int originY;
    /**
     * Bounds in insertion order, kept in step with entryMap, which indexes the same objects by
     * player.
     */
    public List entries;
    /**
     * Marker id to a ByteQuad of type, x, z and direction; linked, so markers keep insertion
     * order.
     */
    public Map shapes;
    /**
     * One byte per pixel, row-major: pixel (column, row) sits at column + row * 128.
     */
    public byte[] data;
    /**
     * Scale exponent: one map pixel spans 1 << zoom blocks; load clamps it to 0..4.
     */
    public byte zoom;
    /**
     * Compared with each tracked player's dimensionId; a negative value makes in-range markers
     * spin.
     */
    public byte mode;
    private Map entryMap;
    public static boolean assertionsDisabled;

    /**
     * Lazily filled results of decrypt, indexed by the same slot as encryptedStrings.
     */
    private static final String[] decryptedStrings;
    private static final String[] encryptedStrings;
    /**
     * Cipher, key factory and zero IV keyed by thread id, so each thread reuses its own cipher
     * objects in decrypt.
     */
    private static final Map cipherCache;
    private static final long stringKey = KeyDerivation.create(0x820a381a247f570cL ^ 0x607d29ea9fc71512L,
            0x5327ced591248d98L ^ 0x5f75cc8daef6101cL, MethodHandles.lookup().lookupClass())
            .derive(0xcfb5d8c6faf6fdc3L ^ 0xcfb57df2e6f11e91L);

    static {
        // Decrypts the packed table with DES/CBC and an all-zero IV; these results are only a
        // first layer, each decrypted again on demand by decrypt.
        try {
            cipherCache = new HashMap<>(13);
            final long key = stringKey ^ (0xa100bd2a1c75bda2L ^ 0xa100ec9cc8eccc2bL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // The 64-bit key is split big-endian into the 8 DES key bytes: key 0x0102030405060708
            // gives bytes 01 through 08.
            keyBytes[0] = (byte) (key >>> 56);
            for (int n = 1; n < 8; n++) {
                keyBytes[n] = (byte) (key << n * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            final String[] strings = new String[21];
            int count = 0;
            String packed = "";
            int length = packed.length();
            int chunk = 32;
            int position = -1;
            boolean lastPart = false;
            // each chunk's length is stored in the char that follows it
            while (true) {
                ++position;
                final String part = packed.substring(position, position + chunk);
                strings[count++] = decode(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                // When a source is used up the loop switches once to the second source with a
                // 16-char first chunk; the second exhaustion ends it.
                if ((position += chunk) < length) {
                    chunk = packed.charAt(position);
                } else if (lastPart) {
                    break;
                } else {
                    lastPart = true;
                    packed = "";
                    length = packed.length();
                    chunk = 16;
                    position = -1;
                }
            }
            encryptedStrings = strings;
            decryptedStrings = new String[21];
        } catch (Throwable thrown) {
            // rethrow lets checked cipher and encoding exceptions escape the initializer
            // unchanged.
            throw rethrow(thrown);
        }
    }

    public MapLayer(final String id) {
        super(id);
        entries = Lists.newArrayList();
        data = new byte[16384];
        entryMap = Maps.newHashMap();
        shapes = Maps.newLinkedHashMap();
    }

    /**
     * Reverses a modified UTF-8 encoding: bytes below 0xC0 become one char each, 0xC0 to 0xDF
     * start a two-byte form and higher leads a three-byte form, so 0xC3 0xA9 gives (0x03 << 6) |
     * 0x29 = 0xE9.
     */
    private static String decode(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        for (int n = 0; n < length; n++) {
            final int lead = 0xFF & bytes[n];
            if (lead < 0xC0) {
                chars[count++] = (char) lead;
            } else if (lead < 0xE0) {
                final char high = (char) ((char) (lead & 0x1F) << 6);
                n++;
                chars[count++] = (char) (high | (char) (bytes[n] & 0x3F));
            } else if (n < length - 2) {
                final char high = (char) ((char) (lead & 0x0F) << 12);
                n++;
                final char middle = (char) (high | (char) (bytes[n] & 0x3F) << 6);
                n++;
                chars[count++] = (char) (middle | (char) (bytes[n] & 0x3F));
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * Maps the index and key to a table slot, decrypts that slot's entry with a DES key built from
     * the same long and caches the result, so each slot is decrypted once and later calls read the
     * cache. Callers pass a key mixed with their own per-method value derived from stringKey.
     */
    private static String decrypt(final int index, final long key) {
        try {
            final int slot = index ^ (int) (key & 0x7FFFL) ^ 0x7EE4;
            if (decryptedStrings[slot] == null) {
                Object[] ciphers;
                try {
                    // The thread id is the cache key, so cipher objects are created once per
                    // thread and then reused.
                    final Long thread = Thread.currentThread().getId();
                    ciphers = (Object[]) cipherCache.get(thread);
                    if (ciphers == null) {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(thread, ciphers);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/EG", e);
                }
                // Same big-endian split as in the initializer, here applied to the caller's key.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int n = 1; n < 8; n++) {
                    keyBytes[n] = (byte) (key << n * 8 >>> 56);
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
                ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ciphers[2]);
                final byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                decryptedStrings[slot] = decode(((Cipher) ciphers[0]).doFinal(bytes));
            }
            return decryptedStrings[slot];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Throws the given throwable unchanged while the compiler treats it as unchecked; the
     * RuntimeException return type lets callers write throw rethrow(t), so the compiler sees that
     * path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    /**
     * Snaps a world position to the centre of its map cell of 128 << n blocks, shifted by 64: with
     * n = 1 (256 blocks), x = 100 gives floor(164 / 256) = 0 and originX = 128 - 64 = 64, while x
     * = -200 gives floor(-136 / 256) = -1 and originX = -256 + 128 - 64 = -192; z sets originY the
     * same way.
     */
    public void setOrigin(final double x, final double z, final int n) {
        final int size = 128 << n;
        final int cellX = FastMath.floorDouble((x + 64.0) / size);
        final int cellZ = FastMath.floorDouble((z + 64.0) / size);
        this.originX = cellX * size + size / 2 - 64;
        this.originY = cellZ * size + size / 2 - 64;
    }
    
    /**
     * Calls markDirty, then widens every viewer's changed region by this pixel, so each player's
     * next packet includes it.
     */
    public void resizeAll(final int x, final int y) {
        super.markDirty();
        final Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            ((Bounds) iterator.next()).extend(x, y);
        }
    }
    
    /**
     * Returns the player's Bounds, creating it and registering it in both entryMap and entries on
     * first use, so a player never gets two.
     */
    public Bounds getOrAddEntry(final Player2 player) {
        Bounds bounds = (Bounds) entryMap.get(player);
        if (bounds == null) {
            bounds = new Bounds(this, player);
            entryMap.put(player, bounds);
            entries.add(bounds);
        }
        return bounds;
    }
    
    /**
     * Turns a world position into marker coordinates: dx and dz are map pixels from the origin and
     * px and pz are half-pixel units, so with zoom 1 and x = originX + 20, dx = 10 and px = (byte)
     * 20.5 = 20. Markers within 63 pixels keep their type, those within 320 become type 6 pinned
     * to the border, and anything farther is removed.
     */
    private void putShape(int type, final World world, final String id, final double x, final double z, final double rotation) {
        final int scale = 1 << zoom;
        final float dx = (float)(x - originX) / scale;
        final float dz = (float)(z - originY) / scale;
        byte px = (byte)(dx * 2.0f + 0.5);
        byte pz = (byte)(dz * 2.0f + 0.5);
        final int limit = 63;
        byte direction;
        if (dx >= -limit && dz >= -limit && dx <= limit && dz <= limit) {
            final double offset = rotation < 0.0 ? -8.0 : 8.0;
            // Degrees become one of 16 steps, truncated toward zero: 90 gives 98 * 16 / 360 =
            // 4.35, so 4, and -90 gives -4.
            direction = (byte)((rotation + offset) * 16.0 / 360.0);
            if (mode < 0) {
                // spin the marker over time
                final int time = (int)(world.getSettings().getDepth() / 10L);
                // The depth-based time feeds a hash masked to 0..15, which is still a valid
                // direction.
                direction = (byte)(time * time * 34187121 + time * 121 >> 15 & 15);
            }
        }
        else if (!(Math.abs(dx) >= 320.0f) && !(Math.abs(dz) >= 320.0f)) {
            // off the map but close: pin the marker to the edge
            type = 6;
            direction = 0;
            if (dx <= -limit) {
                // limit * 2 + 2.5 is 128.5, which narrows to 128 and wraps to byte -128 for the
                // low edge; the high edge is 127.
                px = (byte)(limit * 2 + 2.5);
            }
            if (dz <= -limit) {
                pz = (byte)(limit * 2 + 2.5);
            }
            if (dx >= limit) {
                px = (byte)(limit * 2 + 1);
            }
            if (dz >= limit) {
                pz = (byte)(limit * 2 + 1);
            }
        }
        else {
            // Removing, rather than just skipping, drops a marker left over from an earlier call.
            shapes.remove(id);
            return;
        }
        shapes.put(id, new ByteQuad((byte)type, px, pz, direction));
    }
    
    /**
     * Refreshes markers for one update of the map stack. It registers the player and clears that
     * player's marker when their inventory cannot take the stack, then walks the viewers: dead
     * ones, and those whose inventory cannot take an unframed stack, are dropped from both
     * collections, while the rest in the map's dimension get a type 0 marker keyed by name if the
     * stack is not framed. A framed stack adds a type 1 marker at its frame, and markers stored in
     * the stack's tag are added after that.
     */
    public void track(final Player2 player, final ItemStack2 itemStack) {
        final long key = stringKey ^ (0x5a567df500d8a698L ^ 0x5a563e476ff8c541L);
        final boolean suspended = Flags.isSuspended();
        int index;
        if (suspended) {
            index = this.entryMap.containsKey(player) ? 1 : 0;
        }
        else {
            if (!this.entryMap.containsKey(player)) {
                final Bounds bounds = new Bounds(this, player);
                this.entryMap.put(player, bounds);
                entries.add(bounds);
            }
            if (!player.inventory.canInsert(itemStack)) {
                this.shapes.remove(player.getName());
            }
            index = 0;
        }
        if (suspended) {
            // read-only pass; after the last entry the stack itself is taken as an entry
            Object next = this.entries.get(index);
            while (true) {
                final boolean dead = ((Bounds) next).key.dead;
                ++index;
                next = index < this.entries.size() ? this.entries.get(index) : itemStack;
            }
        }
        while (index < this.entries.size()) {
            final Bounds bounds = (Bounds) this.entries.get(index);
            final Player2 tracked = bounds.key;
            if (tracked.dead || !(tracked.inventory.canInsert(itemStack) || itemStack.isFramed())) {
                this.entryMap.remove(tracked);
                this.entries.remove(bounds);
            }
            else if (!itemStack.isFramed() && tracked.dimensionId == this.mode) {
                // Yaw is passed as the rotation, so the marker points the way the player faces.
                this.putShape(0, tracked.world, tracked.getName(), tracked.posX, tracked.posZ, tracked.yaw);
            }
            ++index;
        }
        if (itemStack.isFramed()) {
            final ItemFrameEntity context = itemStack.getContext();
            final Vector32 pos = context.getHangingPosition();
            // The facing index times 90 turns the frame's side into degrees for the 16-step
            // direction.
            this.putShape(1, player.world,
                    decrypt(860019889 ^ 860003204, 0x4e9cf32ba976a7f9L ^ 0x11052dffad68ebdfL ^ key) + context.getName(),
                    pos.getX(), pos.getZ(), context.facing.getHorizontalIndex() * 90);
        }
        if (!itemStack.hasTag()) {
            return;
        }
        // The entry must have type id 9 before it is read as a list of compound (10) elements;
        // without a tag or that entry, only the live markers remain.
        if (!itemStack.getTag().hasKey(decrypt(1338062238 ^ 1338049609, 0xd9a24bdb181fdb38L ^ 0xa1fb3f0ffcfa61f1L ^ key), 9)) {
            return;
        }
        final ListTag markers = itemStack.getTag().getList(
                decrypt(-115772700 ^ -115787359, 0x96a391add14af247L ^ 0x95663774394c3217L ^ key), 10);
        for (int j = 0; j < markers.size(); ++j) {
            final CompoundTag marker = markers.getCompound(j);
            // Existing ids win, so a tag marker cannot replace a player or frame marker placed
            // earlier in the same call.
            if (!this.shapes.containsKey(marker.getString(
                    decrypt(983692400 ^ 983694645, 0xbfb10c789a8ac988L ^ 0xb9019288a2304bdaL ^ key)))) {
                this.putShape(marker.getByte(decrypt(-250023341 ^ -250035670, 0x70a6d944532d5521L ^ 0x6e60a413db9a6e40L ^ key)),
                        player.world,
                        marker.getString(decrypt(-2112995083 ^ -2113000926, 0x1852e1cf81cf6766L ^ 0x16d9c45044d486b0L ^ key)),
                        marker.getDouble(""), marker.getDouble(""),
                        marker.getDouble(decrypt(-1754511005 ^ -1754505905, 0x15301f56273d8227L ^ 0x147e988b589b9d16L ^ key)));
            }
        }
    }
    
    /**
     * Returns null for players that track never registered; otherwise the viewer's Bounds decides
     * between a region, markers only or nothing.
     */
    public Message getPacket(final ItemStack2 itemStack, final World world, final Player2 player) {
        final Bounds bounds = (Bounds) this.entryMap.get(player);
        if (bounds == null) {
            return null;
        }
        return bounds.buildPacket(itemStack);
    }
    
    @Override
    public void load(final CompoundTag compoundTag) {
        final long key = stringKey ^ (0xf75905d111b19144L ^ 0xf7591a509f2f017bL);
        // Each key name comes from decrypt, and each index and key pair selects one table slot.
        this.mode = compoundTag.getByte(decrypt(423389916 ^ 423379878, 0x6a4f234a32efbb56L ^ 0x1d25ba76a92a6ad1L ^ key));
        this.originX = compoundTag.getInt(decrypt(332287353 ^ 332289932, 0xaf4dfa9a3f916eebL ^ 0xbd0f399a13820ce4L ^ key));
        this.originY = compoundTag.getInt(decrypt(-2064074552 ^ -2064069639, 0xc6ff493e88be3384L ^ 0x8e2d4f1f4e62384cL ^ key));
        this.zoom = compoundTag.getByte(decrypt(730705677 ^ 730714212, 0xe83d9cf5cd92a39eL ^ 0x942c64ed2f242412L ^ key));
        // Clamping keeps 1 << zoom in putShape between 1 and 16.
        this.zoom = (byte)FastMath.clampInt(this.zoom, 0, 4);
        final short width = compoundTag.getShort(decrypt(-821274378 ^ -821294764, 0xb01e251d88d13a8L ^ 0x370ba8a5aa813af8L ^ key));
        final short height = compoundTag.getShort(decrypt(-502732866 ^ -502758277, 0xf72360505bacd5e1L ^ 0x8e6d39ca6c35ced4L ^ key));
        // A stored 128x128 image is used directly as the data array.
        if (width == 128 && height == 128) {
            this.data = compoundTag.getByteArray(decrypt(1360749400 ^ 1360748645, 0x2903c0f68211112L ^ 0x35d1d8b989e7eadbL ^ key));
            return;
        }
        final byte[] source = compoundTag.getByteArray(decrypt(-70170743 ^ -70163000, 0x55ba13b2c58fc58cL ^ 0x683c386bce429f32L ^ key));
        this.data = new byte[16384];
        // center the stored image on the 128x128 map
        final int offsetX = (128 - width) / 2;
        // Offsets go negative for images wider than 128: width 200 gives offsetX -36, so source
        // columns 0..35 and 164..199 fall outside and are skipped, while width 64 gives offsetX 32
        // and fills columns 32..95.
        final int offsetY = (128 - height) / 2;
        for (int i = 0; i < height; ++i) {
            final int row = i + offsetY;
            if (row >= 0) {
                if (row < 128) {
                    for (int j = 0; j < width; ++j) {
                        final int column = j + offsetX;
                        if (column >= 0) {
                            if (column < 128) {
                                // The source is read row-major, using its own width as the stride.
                                this.data[column + row * 128] = source[j + i * width];
                            }
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void save(final CompoundTag compoundTag) {
        final long key = stringKey ^ (0x922d374e1d538edbL ^ 0x922d55594bf0e7aeL);
        compoundTag.putByte(decrypt(-326566859 ^ -326571649, 0x9a4b65994623b5c9L ^ 0xd1795e9e8d54a13eL ^ key), this.mode);
        compoundTag.putInt(decrypt(-1708659245 ^ -1708676538, 0xb942ff815bdacc88L ^ 0xf06a2e174e020ab4L ^ key), this.originX);
        compoundTag.putInt(decrypt(369996595 ^ 369997783, 0x493d171d7d499423L ^ 0x447c639da3da117bL ^ key), this.originY);
        compoundTag.putByte(decrypt(1106657052 ^ 1106660538, 0x6e290208084a90c3L ^ 0x7462adeb936ce2c9L ^ key), this.zoom);
        compoundTag.putShort(decrypt(237588960 ^ 237596212, 0xa8d117dbccd76c86L ^ 0xdc55e677c014d2e4L ^ key), (short)128);
        compoundTag.putShort(decrypt(1084078489 ^ 1084096134, 0xffe34739edb5c630L ^ 0xee83e286cdd60081L ^ key), (short)128);
        compoundTag.putByteArray(decrypt(1904389533 ^ 1904381916, 0x4e5b750954b89ef2L ^ 0x73dd234687483d06L ^ key), this.data);
    }
}
