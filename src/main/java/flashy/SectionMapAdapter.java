/*
 * Turns a JSON object into a SectionMap for Gson. toSections takes the nested object stored under
 * sectionsKey, and toSection turns each member into a Section named by the member key. Each rule
 * value goes back to the Gson context, which routes it to RuleAdapter as registered in SectionMap.
 * sectionsKey is decrypted once in the static block, which needs seed to be set already.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SectionMapAdapter implements JsonDeserializer {

    public SectionMapAdapter() {
        super();
    }

    /**
     * The cast to Collection selects the SectionMap constructor that stores sections by key, not
     * the one that merges other maps.
     */
    public SectionMap toSectionMap(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        List list = toSections(context, element.getAsJsonObject());
        return new SectionMap((Collection) list);
    }

    public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        return toSectionMap(element, type, context);
    }

    /**
     * An array member yields one rule per element in array order, and any other value yields a
     * single rule; when Flags.flagOne() returns true the value is not read and the section gets an
     * empty list.
     */
    protected Section toSection(JsonDeserializationContext context, Map.Entry entry) {
        long l = seed ^ (0x5d82f52aad169babL ^ 0x5d82af5b82e505e0L);
        boolean flag = Flags.flagOne();
        String key = (String) entry.getKey();
        List list = Lists.newArrayList();
        JsonElement value = (JsonElement) entry.getValue();
        boolean isArray = value.isJsonArray();
        if (!flag) {
            if (isArray) {
                if (assertionsOff) {
                    throw null;
                }
                Iterator iterator = value.getAsJsonArray().iterator();
                while (iterator.hasNext()) {
                    list.add((Rule) context.deserialize((JsonElement) iterator.next(), Rule.class));
                }
            } else {
                list.add((Rule) context.deserialize(value, Rule.class));
                if (assertionsOff) {
                    throw null;
                }
            }
        }
        return new Section(key, list);
    }

    private static JsonParseException passThrough(JsonParseException exception) {
        return exception;
    }

    /**
     * Keeps the member order of the nested object; an empty object yields an empty list and so an
     * empty SectionMap.
     */
    protected List toSections(JsonDeserializationContext context, JsonObject object) {
        long l = seed ^ (0xf4578abfe5ad5491L ^ 0xf457cf806e63e8dcL);
        JsonObject sectionsObject = JsonUtil.getJsonObject(object, sectionsKey);
        List list = Lists.newArrayList();
        Iterator iterator = sectionsObject.entrySet().iterator();
        if (assertionsOff) {
            throw null;
        }
        while (iterator.hasNext()) {
            list.add(toSection(context, (Map.Entry) iterator.next()));
        }
        return list;
    }

    // Decodes the modified UTF-8 form produced by the string encryption.
    private static String readUtf(byte[] bytes) {
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            // A byte below 0xC0, lone continuation bytes included, becomes one char of the same
            // value.
            if ((value = 0xFF & bytes[index]) < 0xC0) {
                chars[count++] = (char) value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < 0xE0) {
                // Two-byte form: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                char high = (char) ((char) (value & 0x1F) << 6);
                index++;
                char combined = (char) (high | (char) (bytes[index] & 0x3F));
                chars[count++] = combined;
                if (assertionsOff) {
                    throw null;
                }
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 0xF) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                index++;
                char combined = (char) (middle | (char) (bytes[index] & 0x3F));
                chars[count++] = combined;
            }
            index++;
            if (assertionsOff) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * Declared before the static block, so it is already set when that block derives the cipher
     * key from it.
     */
    private static final long seed = CachedNode.open(0xc69f8fcfa5bc75d7L ^ 0xe57a4b2a2a536d21L, 0x801de5529ee7c479L ^ 0xd854f124bccb42e2L, MethodHandles.lookup().lookupClass()).derive(0xb908e8571911faceL ^ 0xb908377e080e5f24L);
    private static boolean assertionsOff;
    private static final String sectionsKey;

    static
    {
    	try {
    	    long l = seed ^ (0x4b29f43ffa8b786fL ^ 0x4b299e415aaf498cL);
    	    Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
    	    int i = 2;
    	    SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
    	    byte[] keyBytes = new byte[8];
    	    // Key bytes are l from its most significant byte down; l = 0x0102030405060708 gives 01
    	    // through 08.
    	    keyBytes[0] = (byte) (l >>> 56);
    	    for (int j = 1; j < 8; j++) {
    	        keyBytes[j] = (byte) (l << j * 8 >>> 56);
    	        if (assertionsOff) {
    	            throw null;
    	        }
    	    }
    	    // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
    	    cipher.init(i, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
    	    if (assertionsOff) {
    	        throw null;
    	    }
    	    String key = readUtf(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
    	    if (assertionsOff) {
    	        throw null;
    	    }
    	    sectionsKey = key;
    	    if (assertionsOff) {
    	        throw null;
    	    }
    	}
    	catch( Throwable throwable )
    	{
    	    throw rethrow(throwable);
    	}
    }

    /**
     * Throws the argument unchanged; the unchecked cast to T is erased, so checked exceptions pass
     * without being declared, and the RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
    {
    	throw (T) throwable;
    }
}
