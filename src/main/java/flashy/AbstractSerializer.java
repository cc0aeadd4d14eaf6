/*
 * Maps every state of a block's state container to a Result built by a subclass, and renders a
 * property-to-value map as comma-separated name=value text. resolve walks the states in order,
 * calls createEntry for each one and stores the results in the shared entries map, which it
 * returns directly. Subclasses use join to render their leftover properties. When join produces no
 * text it returns signature instead, which the static initializer sets once when the class loads.
 */
package flashy;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.security.Key;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class AbstractSerializer
    implements EntryResolver
{
    /**
     * Assigned only in the static initializer; if that block throws, the class fails to initialize
     * and cannot be used.
     */
    private static final String signature;
    /**
     * Derived once from a per-class KeyTable lookup; its only shown use is building the cipher key
     * in the static initializer.
     */
    private static final long seed = KeyTable.forClass(0x8da5661dee7b4079L ^ 0x997f83cc3bc0ae88L,
            0x76f97ef7c05c867eL ^ 0x5b9399f00a6abec2L, MethodHandles.lookup().lookupClass())
            .derive(0x43aa5f1fbc83cb68L ^ 0x43aa732e2cf1c53aL);
    /**
     * A linked map, so iteration follows resolve order; it is never cleared, so repeated resolve
     * calls accumulate entries and replace the results for states already seen.
     */
    protected Map entries;

    public AbstractSerializer()
    {
        entries = Maps.newLinkedHashMap();
    }

    @Override
    public Map resolve(Block block)
    {
        // The do/while with an explicit break is a plain pass over every state in iteration order.
        Iterator iterator = block.getStateContainer().getStates().iterator();
        do
        {
            if(!iterator.hasNext())
            {
                break;
            }
            BindingState state = (BindingState)iterator.next();
            entries.put(state, createEntry(state));
        } while(true);
        return entries;
    }

    protected abstract Result createEntry(BindingState bindingstate);

    public String join(Map map)
    {
        java.lang.StringBuilder builder = new java.lang.StringBuilder();
        Map.Entry entry;
        // Each pass adds a comma before every pair but the first, then the name and "=", and the
        // loop update appends the formatted value, so two entries give text like "a=1,b=2".
        for(Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); builder.append(((Property2)entry.getKey()).format((Comparable)entry.getValue())))
        {
            entry = (Map.Entry)iterator.next();
            if(builder.length() != 0)
            {
                builder.append(",");
            }
            builder.append(((Property2)entry.getKey()).getName());
            builder.append("=");
        }

        // An empty map leaves the builder empty, so the text from the static initializer is
        // returned instead.
        if(builder.length() == 0)
        {
            builder.append(signature);
        }
        return builder.toString();
    }

    // Decodes UTF-8 style multi-byte sequences into a string.
    private static String toHex(byte abyte0[])
    {
        // Every char consumes at least one input byte, so input length is enough room and i ends
        // as the real output length.
        char ac[] = new char[abyte0.length];
        int i = 0;
        byte abyte1[] = abyte0;
        int j = i;
        for(int k = abyte1.length; j < k; j++)
        {
            int l;
            if((l = abyte1[j] & 0xff) < 192)
            {
                ac[i++] = (char)l;
            } else
            if(l < 224)
            {
                ac[i++] = (char)((l & 0x1f) << 6 | abyte1[++j] & 0x3f);
            } else
            if(j < k - 2)
            {
                ac[i++] = (char)((l & 0xf) << 12 | (abyte1[++j] & 0x3f) << 6 | abyte1[++j] & 0x3f);
            }
        }

        return new String(ac, 0, i);
    }

    // Decrypts the text used when a joined map has no entries.
    static
    {
        try
        {
            long gk = seed ^ (0x246b9492c45d7717L ^ 0x246bd374d9fd1f2eL);
            Cipher cipher = Cipher.getInstance(new String((new byte[] {
                68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 
                53, 80, 97, 100, 100, 105, 110, 103
            }), "ISO-8859-1"));
            int iPartial = Cipher.DECRYPT_MODE;
            SecretKeyFactory sKF = SecretKeyFactory .getInstance("DES");
            // The key bytes are the eight bytes of gk, most significant first.
            byte[] bPartial = new byte[8];
            bPartial[0] = (byte) (gk >>> 56);
            for (int i = 1; i < 8; i++) {
                bPartial[i] = (byte) (gk << (i * 8) >>> 56);
            }
            DESKeySpec dSS = new DESKeySpec(bPartial);
            Key key = sKF.generateSecret(dSS);
            IvParameterSpec aiv = new IvParameterSpec(
                    new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
            cipher.init(iPartial, key, aiv);

            // The result is interned, so every empty join returns the same String instance.
            signature = toHex(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        }
        catch(Throwable thrown) {
            // rethrow lets checked exceptions from the cipher setup leave the static block
            // unwrapped; it always throws, and the return type only satisfies the compiler.
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast to T lets any Throwable be thrown without declaring it, because generic
     * type erasure removes the check at run time.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
