/*
 * Assigns a static field, found by name, on a class loaded by name through reflection. The
 * constructor resolves the class once. setField looks up the declared field, makes it accessible
 * and rewrites its modifiers through a member of Field. That member's name is decrypted once in
 * the static initializer. setField then assigns the value with a null receiver.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ReflectiveFieldSetter {
    private static final long key = CachedNode.combine(0x6e4168eb63487553L ^ 0x40a70956979f5608L, 0x29dbe224425d9fd4L ^ 0x89db06cdb0faacdL, MethodHandles.lookup().lookupClass()).findNext(0xbac9d3f04bdb5c26L ^ 0xbac963e5b2c258feL);
    private static boolean assertionsOff;
    static {
        // Runs once at class load. Any failure is rethrown unchecked and aborts class
        // initialization.
        try {
            long derivedKey = key ^ (0xaaac49f987f1e389L ^ 0xaaac662f668cfc0bL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int)((long)650112372 ^ (long)650112374);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // the DES key is the derived long, most significant byte first
            byte[] keyBytes = new byte[((int)((long)781577327 ^ (long)781577319))];
            keyBytes[((int)((long)-439335715 ^ (long)-439335715))] = (byte)(derivedKey >>> ((int)((long)759704662 ^ (long)759704686)));
            for (int i = ((int)((long)1964161127 ^ (long)1964161126)); i < ((int)((long)309197840 ^ (long)309197848)); i++) {
                // The left shift drops the bytes above byte i. The unsigned right shift then
                // brings byte i down to the low bits that the cast keeps.
                keyBytes[i] = (byte)(derivedKey << (i * ((int)((long)-1723204080 ^ (long)-1723204072))) >>> ((int)((long)-1955048675 ^ (long)-1955048667)));
                if (assertionsOff) { throw null; }
            }
            // Decrypt mode, with a fresh zero-filled IV and a DES key built from keyBytes.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[((int)((long)1077431627 ^ (long)1077431619))]));
            int unusedValue = (int)((long)1708558912 ^ (long)-1708558913);
            if (assertionsOff) { throw null; }
            // unpackChars turns the decrypted bytes into chars, and the result is interned.
            String decoded = unpackChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsOff) { throw null; }
            modifiersFieldName = decoded;
            if (assertionsOff) { throw null; }
        } catch (final Throwable err) {
            throw rethrow(err);
        }
    }
    /**
     * Each char is built from one, two or three bytes, chosen by range tests on the masked lead
     * byte. s counts the chars written, so it can fall behind i.
     */
    private static String unpackChars(final byte[] packed) {
        int s = ((int)((long)-110790532 ^ (long)-110790532));
        final char[] unpacked = new char[packed.length];
        for (int i = ((int)((long)-1386823381 ^ (long)-1386823381)); i < unpacked.length; i++) {
            int pb;
            if ((pb = ((int)((long)1281737817 ^ (long)1281737894)) & packed[i]) < ((int)((long)-1244779207 ^ (long)-1244779015))) { unpacked[s++] = (char)(pb); }
            else if (pb < ((int)((long)-744449815 ^ (long)-744450039))) { unpacked[s++] = (char)(((char)(pb & ((int)((long)1837020122 ^ (long)1837020101))) << ((int)((long)2031100859 ^ (long)2031100861))) | (char)(packed[++i] & ((int)((long)958471837 ^ (long)958471842)))); }
            else if (i < unpacked.length - ((int)((long)508356801 ^ (long)508356803))) { unpacked[s++] = (char)(((char)(pb & ((int)((long)-560979085 ^ (long)-560979076))) << ((int)((long)602917899 ^ (long)602917895))) | (char)(packed[++i] & ((int)((long)1464462965 ^ (long)1464462922))) << ((int)((long)923841963 ^ (long)923841965)) | (char)(packed[++i] & ((int)((long)-1063789863 ^ (long)-1063789850))) ); }
        }
        // Only the first s slots are filled, so the string is cut there.
        return new String(unpacked, ((int)((long)1891448714 ^ (long)1891448714)), s);
    }
    private static final String modifiersFieldName;
    private Class targetClass;
    private String label;
    /**
     * If the class cannot be found, the stack trace is printed and targetClass stays unset.
     */
    public ReflectiveFieldSetter(String className) {
        try {
            targetClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        if (assertionsOff) { throw null; }
    }
    /**
     * getDeclaredField searches only targetClass itself, not its superclasses, and throws
     * NoSuchFieldException when name is absent.
     */
    public void setField(String name, Object value) throws NoSuchFieldException, IllegalAccessException {
        long derivedKey = key ^ (0xa8d30fe5e18ede0cL ^ 0xa8d32880cfd9987bL);
        Field field, modifiersField;
        field = targetClass.getDeclaredField(name);
        field.setAccessible(((int)((long)-1414032519 ^ (long)-1414032520)) != 0);
        // The Field member named by modifiersFieldName is looked up on every call and opened for
        // writing.
        modifiersField = Field.class.getDeclaredField(modifiersFieldName);
        modifiersField.setAccessible(((int)((long)1193600078 ^ (long)1193600079)) != 0);
        // Writes the field's modifiers back with the bits outside the mask cleared, before the
        // value is set.
        modifiersField.setInt(field, field.getModifiers() & ((int)((long)174642268 ^ (long)-174642253)));
        // The null receiver means name must be a static field.
        field.set(null, value);
    }

    // throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
