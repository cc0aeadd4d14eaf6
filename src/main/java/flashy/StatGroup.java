/*
 * Carries a version and a list of entries, each with a name, a weight and a collection of
 * AttributeModifier records. Entries come either from NodeState objects in the constructor or from
 * read, which appends entries parsed from a DataStream. write emits the version, the entry count,
 * then for each entry its name, weight, record count and each record's id, amount and operation
 * byte. Every record that read creates shares MODIFIER_NAME, which the static initializer builds
 * once by decrypting stored bytes and passing them through decode.
 */
package flashy;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StatGroup implements Message {
    private static final String MODIFIER_NAME;
    private final List entries;
    private int version;
    /**
     * Static fields initialize in textual order, and the static block below needs KEY, so this
     * declaration must stay above it.
     */
    private static final long KEY = KeyRegistry.forClass(0x492cb1c5776df41fL ^ 0xf08c44b8e51f7b7fL,
            0xe8e02f847c98ca37L ^ 0x9e5b68a655049355L, MethodHandles.lookup().lookupClass())
            .derive(0x6f6abe181d9682d5L ^ 0x6f6a3b263653d4d5L);

    // The modifier name is stored DES-encrypted; the key bytes are taken from KEY.
    static {
        try {
            long key = KEY ^ (0xfb1ba61e2d48730bL ^ 0xfb1ba6c9501b9972L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 and then unsigned right by 56 isolates byte i, which makes
                // keyBytes the big-endian bytes of key.
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            MODIFIER_NAME = decode(cipher.doFinal(""
                    .getBytes("ISO-8859-1"))).intern();
        } catch (Throwable thrown) {
            // rethrow lets checked crypto exceptions leave the static block unwrapped, and the
            // class then fails to initialize.
            throw rethrow(thrown);
        }
    }

    @Override
    public void write(DataStream s) throws IOException {
        s.writeVarInt(this.version);
        // The entry count is a fixed int but the record count is a varint, and read must mirror
        // this exactly.
        s.writeInt(this.entries.size());
        Iterator entryIterator = this.entries.iterator();

        while(entryIterator.hasNext()) {
            StatGroup$Entry entry = (StatGroup$Entry)entryIterator.next();
            s.writeString(entry.getName());
            s.writeDouble(entry.getWeight());
            s.writeVarInt(entry.getRecords().size());
            Iterator recordIterator = entry.getRecords().iterator();

            while(recordIterator.hasNext()) {
                AttributeModifier r = (AttributeModifier)recordIterator.next();
                s.writeUuid(r.getId());
                s.writeDouble(r.getAmount());
                s.writeByte(r.getOperation());
            }
        }

    }

    public void accept(PlayPacketHandler v) {
        v.accept(this);
    }

    @Override
    public void accept(Visitable handler) {
        accept((PlayPacketHandler) handler);
    }

    @Override
    public void read(DataStream s) throws IOException {
        this.version = s.readVarInt();
        int count = s.readInt();

        for(int i = 0; i < count; i++) {
            // The 64 passed here caps the accepted name length.
            String id = s.readString(64);
            double weight = s.readDouble();
            List records = Lists.newArrayList();
            int size = s.readVarInt();
            
            for(int j = 0; j < size; j++) {
                UUID uid = s.readUuid();
                records.add(new AttributeModifier(uid, MODIFIER_NAME, s.readDouble(), s.readByte()));
            }

            // read appends to entries without clearing them, so reading twice into one object
            // accumulates both sets.
            this.entries.add(new StatGroup$Entry(this, id, weight, records));
        }

    }

    public List getEntries() {
        return this.entries;
    }

    public StatGroup() {
        this.entries = Lists.newArrayList();
    }

    public StatGroup(int version, Collection stats) {
        this.entries = Lists.newArrayList();
        this.version = version;
        Iterator statIterator = stats.iterator();

        while(statIterator.hasNext()) {
            NodeState s = (NodeState)statIterator.next();
            // The entry takes the collection from getItems directly, so later changes to it show
            // through.
            this.entries.add(new StatGroup$Entry(this, s.getNode().getName(), s.getTotal(), s.getItems()));
        }

    }

    public int getVersion() {
        return this.version;
    }

    // Decodes a modified UTF-8 style byte sequence; bytes below 192 map directly to chars.
    private static String decode(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            int b = 255 & bytes[i];
            if (b < 192) {
                chars[count++] = (char) b;
            } else if (b < 224) {
                char high = (char) ((char) (b & 31) << 6);
                i++;
                // A two-byte sequence joins 5 bits of the lead byte with 6 of the next; 0xC3 0xA9
                // gives (3 << 6) | 0x29 = 0xE9.
                chars[count++] = (char) (high | (char) (bytes[i] & 63));
            } else if (i < length - 2) {
                char high = (char) ((char) (b & 15) << 12);
                i++;
                char mid = (char) (high | (char) (bytes[i] & 63) << 6);
                i++;
                chars[count++] = (char) (mid | (char) (bytes[i] & 63));
            }
            i++;
        }
        return new String(chars, 0, count);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T makes the compiler treat the throw as unchecked, and the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
