/*
 * Parses a JSON-like text into a tree of ObjectNode, ArrayNode and JsonValueBuilder nodes, with
 * parseObject as the public entry point: it checks that the text starts with a brace and holds
 * exactly one balanced top-level container before handing it to parseValue. parseValue cuts an
 * object or array body into tokens with nextToken and scanValue, splits each token at its first
 * unquoted colon with extractName and extractBody, and recurses through parsePair and fromPair.
 * Every error message and the one regex come from stringSite methods, which link a call site on
 * first use and then return a string that readConstant DES-decrypts once and caches.
 * Flags.isStrict is read on every parseValue call and picks which of two token rules applies.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JsonParser2 {
    /**
     * Computed once at class initialisation from KeyDeriver and this class; each method below
     * derives its own key as keySeed XOR a fixed constant and passes it, with an id, to a
     * stringSite method.
     */
    private static final long keySeed = KeyDeriver.forClass(0x74d0457f033c3823L ^ 0xce081207b02f3bdfL,
            0x40dc3374d3557ecfL ^ 0x36bfa1ba21726573L, MethodHandles.lookup().lookupClass())
            .derive(0x724290afbb8eff66L ^ 0x72427759a2eb938eL);
    /**
     * Encrypted string table filled by the static initializer; readConstant decrypts entry idx on
     * demand, so its length must match constantCache.
     */
    private static final String[] constants;
    /**
     * Decrypted strings, filled lazily by readConstant; a null slot means that entry has not been
     * decrypted yet.
     */
    private static final String[] constantCache;
    private static final Pattern valuePattern;
    /**
     * Maps a thread id to that thread's {Cipher, SecretKeyFactory, IvParameterSpec} triple, so
     * readConstant reuses one stateful Cipher per thread instead of creating one per lookup.
     */
    private static final Map threadCache;
    private static final Logger logger;

    static {
        try {
            // Key for the table below, derived from keySeed the same way every parsing method
            // derives its own key.
            long key = keySeed ^ (0x35af18a4ab2c6c98L ^ 0x35af1a3be4b9206aL);
            // Created first because readConstant, reached later through stringSite0 on the last
            // step of this block, reads it.
            threadCache = new HashMap<>(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // The 64-bit key is split big-endian into eight DES key bytes: byte j is (key << 8j)
            // >>> 56, so key 0x0102030405060708 gives bytes 01 02 03 04 05 06 07 08.
            keyBytes[0] = (byte) (key >>> 56);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) (key << j * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; CBC runs with an all-zero IV.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // One slot per table entry; the loop below fills them in order through tp.
            String[] decoded = new String[19];
            int tp = 0;
            // The encrypted table is stored in two segments of length-prefixed chunks.
            String coded = "";
            int codedLength = coded.length();
            // The first chunk of each segment has a fixed length of 40; every later chunk is
            // preceded by one char whose code is that chunk's length.
            int chunkLength = 40;
            int pos = -1;
            boolean lastSegment = false;
            while (true) {
                // Steps over the length char (or from -1 to 0 at a segment start), so the chunk
                // begins right after it.
                pos++;
                String chunk = coded.substring(pos, pos + chunkLength);
                // Each chunk is read as raw ISO-8859-1 bytes so that each char maps to one byte,
                // decrypted, then turned into text by decodeBytes.
                decoded[tp++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // After the chunk, pos points at the next length char; for example, a first chunk
                // at 0..39 leaves pos at 40, chunkLength becomes charAt(40), and the next pass
                // reads from 41.
                if ((pos += chunkLength) < codedLength) {
                    chunkLength = coded.charAt(pos);
                    continue;
                }
                // When a segment runs out, the loop moves to the second segment once; lastSegment
                // makes the end of that second segment stop the loop.
                if (lastSegment) {
                    break;
                }
                coded = "";
                codedLength = coded.length();
                chunkLength = 40;
                pos = -1;
                lastSegment = true;
            }
            // constants and constantCache must be set before the stringSite0 call below, because
            // readConstant reads both arrays.
            constants = decoded;
            constantCache = new String[19];
            logger = LogManager.getLogger();
            // The regex that parseValue uses to keep some bracket-opened values out of the array
            // branch; its text is fetched through the same call-site path as the error messages.
            valuePattern = Pattern.compile(stringSite0(-1776681119 ^ -1776693011,
                    0x49059f14ee82cdabL ^ 0x42a553a8c358fee5L ^ key));
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions from the crypto calls leave the initializer without
            // being wrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Runs on the first call through a call site that bootstrap linked: it decrypts the string for
     * (id, key), then retargets the site to a constant handle that ignores its int and long
     * arguments, so later calls return the same String without decrypting again. This first call
     * returns the string directly.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String mtd, Object[] args) {
        int id = ((Integer) args[0]).intValue();
        long key = ((Long) args[1]).longValue();
        String constant = readConstant(id, key);
        MethodHandle handle = MethodHandles.constant(String.class, constant);
        callSite.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class}));
        return constant;
    }

    /**
     * Returns the trimmed text before the first unquoted colon in pair. With jsonv2 false a
     * missing colon is an error; with jsonv2 true the pair is trimmed first and a missing colon
     * yields the literal returned below, so a bare array element still gets a name.
     * indexOfUnquoted also reports -1 when a brace or bracket comes before any colon, so "{a:1}"
     * counts as having no name.
     */
    private static String extractName(String pair, boolean jsonv2) throws ActionException {
        long key = keySeed ^ (0xa962f74b48a2540aL ^ 0xa96290f984744ac9L);
        String pair2 = pair;
        if (jsonv2) {
            pair2 = pair2.trim();
            if (pair2.startsWith("") || pair2.startsWith("")) {
                return "";
            }
        }
        int varColon = indexOfUnquoted(pair2, ':');
        if (varColon == -1) {
            if (jsonv2) {
                return "";
            }
            throw new ActionException(stringSite1(1216836344 ^ 1216839463,
                    0xfac314e5bf720467L ^ 0xc9ff89d05290475fL ^ key) + pair2);
        }
        return pair2.substring(0, varColon).trim();
    }

    /**
     * A character is escaped when it follows an odd run of backslashes; the recursion checks
     * whether the preceding backslash is itself escaped. For \\" the second backslash is escaped
     * by the first, so the quote is not escaped. Recursion depth grows with the length of the
     * backslash run.
     */
    private static boolean isEscaped(String json, int pos) {
        return pos > 0 && json.charAt(pos - 1) == '\\' && !isEscaped(json, pos - 1);
    }

    /**
     * Builds a MutableCallSite whose first target collects the call's arguments into an Object[]
     * and forwards them, together with caller, the site and invokedName, to the method behind
     * constantBootstrapHandle, which then retargets the site itself.
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String invokedName, MethodType invokedType) {
        MutableCallSite mutableCallSite = new MutableCallSite(invokedType);
        try {
            // asCollector gathers all invokedType.parameterCount() trailing arguments (here the
            // int id and long key) into the Object[] parameter of the constant bootstrap.
            MethodHandle rewriter = constantBootstrapHandle().asCollector(Object[].class, invokedType.parameterCount());
            MethodHandle wrapper = MethodHandles.insertArguments(rewriter, 0, new Object[]{caller, mutableCallSite, invokedName});
            // Adapts the Object-returning handle to invokedType, (int, long) to String, because a
            // call site's target must have exactly the site's type.
            MethodHandle cast = MethodHandles.explicitCastArguments(wrapper, invokedType);
            mutableCallSite.setTarget(cast);
        } catch (Exception e) {
            throw new RuntimeException("flashy/uy" + " : " + invokedName + " : " + invokedType.toString(), e);
        }
        return mutableCallSite;
    }

    /**
     * Finds where the next value in value ends and returns the text up to that point, leaving the
     * caller to check the separator after it. openQuote holds the index of the first unquoted
     * colon and closeQuote that of the first unquoted comma. With jsonV2 true (object bodies) each
     * token must have a colon, and the colon must come before any comma.
     */
    private static String nextToken(String value, boolean jsonV2) throws ActionException {
        long key = keySeed ^ (0xd16535cbf743ed53L ^ 0xd16544e1c419b614L);
        int openQuote = indexOfUnquoted(value, ':');
        int closeQuote = indexOfUnquoted(value, ',');
        if (jsonV2) {
            if (openQuote == -1) {
                throw new ActionException(stringSite2(-1394269705 ^ -1394249727,
                        0x3104d4804d7cd5e7L ^ 0x1689526f4ddd0f79L ^ key) + value);
            }
            if (closeQuote != -1 && closeQuote < openQuote) {
                throw new ActionException(stringSite3(982607628 ^ 982588272,
                        0xd24caf4118f11735L ^ 0xc8d647a5ccbae029L ^ key) + value);
            }
        } else if (openQuote > closeQuote) {
            openQuote = -1;
        }
        return scanValue(value, openQuote);
    }

    /**
     * Returns the leading value of {@code value} after {@code start}: it ends at a top-level comma,
     * or right after a closing quote that is followed by more content.
     */
    private static String scanValue(String value, int start) throws ActionException {
        long key = keySeed ^ (0x6dd44c54d711bddfL ^ 0x6dd47ee7a21ff603L);
        Stack quoteStack = new Stack<>();
        int depth = 0;
        boolean alreadyClosed = false;
        boolean sawContent = false;
        int quoteEnd = 0;
        // Scanning starts just after start, which is either the colon index or -1 for a token that
        // has no name.
        int x = start + 1;
        for (; x < value.length(); x++) {
            char ch = value.charAt(x);
            if (ch == '"') {
                // An escaped quote outside a string is rejected; inside a string it is just part
                // of the text.
                if (isEscaped(value, x)) {
                    if (depth == 0) {
                        throw new ActionException(stringSite4(-932555467 ^ -932564987,
                                0x65399db3316a64cfL ^ 0x7d732995d9a69a10L ^ key) + value);
                    }
                } else {
                    depth = depth != 0 ? 0 : 1;
                    // alreadyClosed marks a value that is one quoted string: its opening quote is
                    // the first non-whitespace character after start.
                    if (depth == 1 && !sawContent) {
                        alreadyClosed = true;
                    }
                    if (depth == 0) {
                        quoteEnd = x;
                    }
                }
            } else if (depth == 0) {
                if (ch == '{' || ch == '[') {
                    quoteStack.push(ch);
                } else {
                    if (ch == '}') {
                        // A closing brace must match the most recent open brace; an empty stack or
                        // a pending bracket raises an error.
                        if (quoteStack.isEmpty() || ((Character) quoteStack.pop()).charValue() != '{') {
                            throw new ActionException(stringSite5(664564263 ^ 664558161,
                                    0x54781c240458f8ebL ^ 0x6f268f0cdfd5cb68L ^ key) + value);
                        }
                    }
                    if (ch == ']') {
                        if (quoteStack.isEmpty() || ((Character) quoteStack.pop()).charValue() != '[') {
                            throw new ActionException(stringSite6(-1704740380 ^ -1704723027,
                                    0xff8c6019bf6c36f7L ^ 0xb5c6392acfebe94eL ^ key) + value);
                        }
                    }
                    // A comma ends the token only at nesting level zero, so commas inside nested
                    // objects or arrays stay in the token.
                    if (ch == ',' && quoteStack.isEmpty()) {
                        return value.substring(0, x);
                    }
                }
            }
            if (!Character.isWhitespace(ch)) {
                // Once a value that began with a quote has closed, the next non-whitespace
                // character ends the token just after the closing quote. For "k": "v" x with start
                // 3, the closing quote sits at 7 and x at 9, so the result is "k": "v".
                if (depth == 0 && alreadyClosed && quoteEnd != x) {
                    return value.substring(0, quoteEnd + 1);
                }
                sawContent = true;
            }
        }
        // With no ending found, the whole rest of value is the token.
        return value.substring(0, x);
    }

    /**
     * pair[0] is taken as the name and pair[1] as the value text.
     */
    static JsonNode fromPair(String[] pair) throws ActionException {
        return parseValue(pair[0], pair[1]);
    }

    /**
     * Entry point: the trimmed text must start with a brace, and checkBalance must report exactly
     * one top-level container, so "{a:1}{b:2}" (count 2) is rejected. The root node's name comes
     * from a stringSite call, and the result of toValue is cast to CompoundTag.
     */
    public static CompoundTag parseObject(String value) throws ActionException {
        long key = keySeed ^ (0x59f0683d02f2e7deL ^ 0x59f07a3d13f6c988L);
        String json = value.trim();
        if (!json.startsWith("{")) {
            throw new ActionException(stringSite7(-267085449 ^ -267064943,
                    0x6cf5898fedf319caL ^ 0x4fc3825b82bd175bL ^ key));
        }
        int balance = checkBalance(json);
        if (balance != 1) {
            throw new ActionException(stringSite8(1689643712 ^ 1689631295,
                    0xfd73c9a76682a42L ^ 0x1492ae6c056084c6L ^ key));
        }
        return (CompoundTag) parseValue(stringSite9(-854965959 ^ -854961381,
                0x4760d2f87f63ef7bL ^ 0x54f1c0f56f8f0321L ^ key), json).toValue();
    }

    /**
     * Decodes bytes as 1 to 3 byte UTF-8-style sequences: values below 192 are copied as single
     * chars, 110xxxxx starts a two-byte form and 1110xxxx a three-byte form. For example, 0xC3
     * 0xA9 gives ((0xC3 & 31) << 6) | (0xA9 & 63) = 0xE9. A three-byte lead in the last two
     * positions is skipped and produces no char.
     */
    private static String decodeBytes(byte[] input) {
        int out = 0;
        int length = input.length;
        char[] chars = new char[length];
        for (int pos = 0; pos < length; pos++) {
            int ch = input[pos] & 255;
            if (ch < 192) {
                chars[out++] = (char) ch;
            } else if (ch < 224) {
                chars[out++] = (char) (((ch & 31) << 6) | (input[pos + 1] & 63));
                pos++;
            } else if (pos < length - 2) {
                chars[out++] = (char) (((ch & 15) << 12) | ((input[pos + 1] & 63) << 6) | (input[pos + 2] & 63));
                pos += 2;
            }
        }
        return new String(chars, 0, out);
    }

    /**
     * Splits one token into name and body with the same jsonv2 flag and turns them into a node
     * through fromPair, which recurses into parseValue for the body.
     */
    private static JsonNode parsePair(String pair, boolean jsonv2) throws ActionException {
        String name = extractName(pair, jsonv2);
        String body = extractBody(pair, jsonv2);
        return fromPair(new String[]{name, body});
    }

    /**
     * Index of {@code target} outside double quotes, or -1 when none is found before a nested
     * object or array starts.
     */
    private static int indexOfUnquoted(String value, char target) {
        boolean outsideQuotes = true;
        for (int x = 0; x < value.length(); x++) {
            char ch = value.charAt(x);
            if (ch == '"') {
                if (!isEscaped(value, x)) {
                    outsideQuotes = !outsideQuotes;
                }
            } else if (outsideQuotes) {
                if (ch == target) {
                    return x;
                }
                if (ch == '{' || ch == '[') {
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Chooses the node type for a trimmed value: an object body is cut into name/value pairs, an
     * array body into elements, and anything else becomes a JsonValueBuilder holding the raw text.
     * Flags.isStrict is read on each call, so nested values pick their mode when they are parsed.
     */
    static JsonNode parseValue(String name, String value) throws ActionException {
        long key = keySeed ^ (0x849e8ecd1d052075L ^ 0x849e9ce61825ed29L);
        boolean strictJson = Flags.isStrict();
        String json = value.trim();
        boolean isObject = json.startsWith("{");
        // The body drops the first and last characters; this assumes the trimmed value ends with
        // the closing brace, which a checkBalance-validated input supplies at the top level.
        if (!strictJson && isObject) {
            String body = json.substring(1, json.length() - 1);
            ObjectNode node = new ObjectNode(name);
            while (body.length() > 0) {
                // nextToken with true requires a colon in every object entry, and parsePair with
                // false makes extractName and extractBody require one too.
                String nextToken = nextToken(body, true);
                if (nextToken.length() > 0) {
                    node.children.add(parsePair(nextToken, false));
                }
                // No character remains after the token, so the body has been used up. For example,
                // body a:1,b:2 yields a:1 and then the separator at 3; the body becomes b:2, whose
                // token of length 3 leaves nothing after it.
                if (body.length() < nextToken.length() + 1) {
                    return node;
                }
                int ch = body.charAt(nextToken.length());
                // Only a comma or a bracket character may follow a token; anything else is
                // reported with the offending character and the rest of the body.
                if (ch != ',' && ch != '{' && ch != '}' && ch != '[' && ch != ']') {
                    throw new ActionException(stringSite11(-1867214017 ^ -1867197143,
                            0x7762da6ebb9ecdd7L ^ 0x28c36cedc1cd96beL ^ key) + (char) ch
                            + stringSite10(1069004814 ^ 1069021428, 0x808f4543e6a350eaL ^ 0x800166df97880d67L ^ key)
                            + body.substring(nextToken.length()));
                }
                // Drops the token and the one separator character after it before the next pass.
                body = body.substring(nextToken.length() + 1);
            }
            return node;
        }
        boolean isArray;
        if (strictJson) {
            // In strict mode any value that does not start with a brace goes to the array branch,
            // and a brace-led value reaches JsonValueBuilder because the object branch runs only
            // outside strict mode.
            isArray = !isObject;
        } else {
            // Outside strict mode a value that starts with a bracket is still treated as a plain
            // value when valuePattern matches the whole text.
            isArray = json.startsWith("[") && !valuePattern.matcher(json).matches();
        }
        if (isArray) {
            String body = json.substring(1, json.length() - 1);
            ArrayNode node = new ArrayNode(name);
            // In strict mode entries are not collected and the first token is read before any length check.
            boolean first = strictJson;
            while (first || body.length() > 0) {
                first = false;
                String nextToken = nextToken(body, false);
                int ch = nextToken.length();
                if (!strictJson) {
                    if (ch > 0) {
                        // Array elements are parsed with jsonv2 true, so an element without a
                        // colon is kept whole as its body instead of raising an error.
                        node.children.add(parsePair(nextToken, true));
                    }
                    // Same end-of-body test as in the object loop: if nothing follows the token,
                    // the array is complete.
                    if (body.length() < nextToken.length() + 1) {
                        return node;
                    }
                    ch = body.charAt(nextToken.length());
                }
                if (ch != ',' && (strictJson || (ch != '{' && ch != '}' && ch != '[' && ch != ']'))) {
                    throw new ActionException(stringSite13(1974561231 ^ 1974536040,
                            0x2527df9b94506633L ^ 0x1a64dd4e3dac15faL ^ key) + (char) ch
                            + stringSite12(1909600684 ^ 1909620347, 0x467d2f94058463d1L ^ 0x6afa23183e803172L ^ key)
                            + body.substring(nextToken.length()));
                }
                body = body.substring(nextToken.length() + 1);
            }
            return node;
        }
        return new JsonValueBuilder(name, json);
    }

    /**
     * Returns the decrypted string for (id, key), decrypting at most once per table slot and
     * caching the result in constantCache. The slot index mixes id with the low 15 bits of key and
     * a fixed constant, so an id is only valid together with the key its caller derived.
     */
    private static String readConstant(int id, long key) {
        try {
            int idx = id ^ (int) (key & 0x7FFFL) ^ (-2050128813 ^ -2050106198);
            if (constantCache[idx] == null) {
                Object[] context;
                try {
                    // The per-thread context is created on a thread's first lookup and kept in
                    // threadCache under that thread's id.
                    Long ctid = Thread.currentThread().getId();
                    context = (Object[]) threadCache.get(ctid);
                    if (context == null) {
                        context = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                        threadCache.put(ctid, context);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/uy", e);
                }
                byte[] keyBytes = new byte[8];
                // Same big-endian split of the 64-bit key into eight DES key bytes as in the
                // static initializer.
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey key2 = ((SecretKeyFactory) context[1]).generateSecret(keySpec);
                Cipher cipher = (Cipher) context[0];
                IvParameterSpec ivParamSpec = (IvParameterSpec) context[2];
                // Re-initialising the cipher in decrypt mode with this lookup's key clears any
                // state left from an earlier entry.
                cipher.init(2, key2, ivParamSpec);
                // ISO-8859-1 turns each stored char back into exactly one byte before decryption.
                byte[] bytes = constants[idx].getBytes("ISO-8859-1");
                constantCache[idx] = decodeBytes(cipher.doFinal(bytes));
            }
            return constantCache[idx];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Counterpart of extractName: returns the trimmed text after the first unquoted colon. With
     * jsonv2 true a pair that has no usable colon comes back whole (trimmed) as the body; with
     * jsonv2 false the missing colon is an error.
     */
    private static String extractBody(String pair, boolean jsonv2) throws ActionException {
        long key = keySeed ^ (0xa5d99fd78b6a770eL ^ 0xa5d9f9b73d4864dfL);
        String pair2 = pair;
        if (jsonv2) {
            pair2 = pair2.trim();
            if (pair2.startsWith("") || pair2.startsWith("")) {
                return pair2;
            }
        }
        int varColon = indexOfUnquoted(pair2, ':');
        if (varColon == -1) {
            if (jsonv2) {
                return pair2;
            }
            throw new ActionException(stringSite14(1568511815 ^ 1568523953,
                    0x32f2b8918b6cb280L ^ 0x157f29340eb52088L ^ key) + pair2);
        }
        // The colon itself is dropped; for a:"x:y" the result is "x:y", because colons inside
        // quotes are skipped when the split point is found.
        return pair2.substring(varColon + 1).trim();
    }

    /**
     * Counts the top-level objects and arrays in {@code value}, failing on unbalanced quotes or brackets.
     */
    static int checkBalance(String value) throws ActionException {
        long key = keySeed ^ (0x366be48967fe3c5aL ^ 0x366be71b67dafc2bL);
        int braceLevel = 0;
        boolean inQuotes = false;
        Stack stack = new Stack<>();
        for (int x = 0; x < value.length(); x++) {
            char ch = value.charAt(x);
            if (ch == '"') {
                // Quotes toggle the in-string state only when unescaped; an escaped quote outside
                // any string is an error.
                if (!isEscaped(value, x)) {
                    inQuotes = !inQuotes;
                } else if (!inQuotes) {
                    throw new ActionException(stringSite17(1684773647 ^ 1684795940,
                            0xf4cc7a6fcf55d7c5L ^ 0x981ce122371e2eb5L ^ key) + value);
                }
            } else if (!inQuotes) {
                if (ch == '{' || ch == '[') {
                    if (stack.isEmpty()) {
                        braceLevel++;
                    }
                    stack.push(ch);
                } else if (ch == '}') {
                    // A closer must match the last opener on the stack, so "{]" and "}" both fail
                    // here.
                    if (stack.isEmpty() || ((Character) stack.pop()).charValue() != '{') {
                        throw new ActionException(stringSite18(1426762058 ^ 1426752895,
                                0x89e7d42bdad92c11L ^ 0xb918673694239070L ^ key) + value);
                    }
                } else if (ch == ']') {
                    if (stack.isEmpty() || ((Character) stack.pop()).charValue() != '[') {
                        throw new ActionException(stringSite19(-600457787 ^ -600445539,
                                0x89a16cdd0278f585L ^ 0xcf3f51ce56dfb58aL ^ key) + value);
                    }
                }
            }
        }
        // An odd number of unescaped quotes leaves the text inside a string at the end.
        if (inQuotes) {
            throw new ActionException(stringSite15(1709334896 ^ 1709320286,
                    0x38bc642492330799L ^ 0x476a300492cc5ee6L ^ key) + value);
        }
        // Any opener left on the stack means a brace or bracket was never closed.
        if (!stack.isEmpty()) {
            throw new ActionException(stringSite16(37407075 ^ 37404770,
                    0x313f82669569baaL ^ 0x61308fe3465882f8L ^ key) + value);
        }
        // Empty input returns 0; non-empty text with no container, such as "42", is counted as one
        // value below.
        if (braceLevel != 0 || value.isEmpty()) {
            return braceLevel;
        }
        braceLevel = 1;
        return braceLevel;
    }

    /**
     * Throws thrown unchanged; the generic type lets checked exceptions pass without being
     * declared, and the RuntimeException return type lets callers write "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Every stringSiteN method follows this pattern with its own slot: on first use it links a
     * call site through the method behind bootstrapHandle, and keep stores the site (or the
     * LinkageError raised while linking) so later calls reuse it. Invoking the site's target with
     * (id, key) yields the string, and any failure is rethrown unchanged through pass.
     */
    private static String stringSite0(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(0);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteCell.keep(0, null, failure);
            }
        }
        try {
            // invokeExact needs the static types to match the site's (int, long) to String type
            // exactly, hence the explicit String cast on an int and a long argument.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 1 holds the handle of the static method used to link string sites, found once by name
     * and bootstrapType; a lookup failure is turned into a LinkageError and kept, so every later
     * call throws it again.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell cell = CallSiteCell.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(JsonParser2.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException failure) {
                cell = CallSiteCell.keep(1, null, CallSiteCell.failure(failure));
            } catch (LinkageError failure2) {
                cell = CallSiteCell.keep(1, null, failure2);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Type of a call-site bootstrap, (Lookup, String, MethodType) to CallSite, matching bootstrap
     * above.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    /**
     * Type shared by every string call site: an int id and a long key in, a String out.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameterTypes = {int.class, long.class};
        return MethodType.methodType(String.class, parameterTypes);
    }

    private static String stringSite1(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(2);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteCell.keep(2, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 3 holds the handle used as the first target of each linked site; like bootstrapHandle,
     * it caches either the handle or the LinkageError from looking it up.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallSiteCell cell = CallSiteCell.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(3, MethodHandles.lookup().findStatic(JsonParser2.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException failure) {
                cell = CallSiteCell.keep(3, null, CallSiteCell.failure(failure));
            } catch (LinkageError failure2) {
                cell = CallSiteCell.keep(3, null, failure2);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Matches bootstrapConstant: Lookup, the site to retarget, the name, and the collected call
     * arguments, returning Object.
     */
    private static MethodType constantBootstrapType() {
        Class<?>[] parameterTypes = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * Same lazy linking as stringSite0, kept in slot 4; the slots used by string sites are 0, 2
     * and 4 to 21.
     */
    private static String stringSite2(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(4);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteCell.keep(4, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String stringSite3(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(5);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteCell.keep(5, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String stringSite4(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(6);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteCell.keep(6, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Uses slot 7; each string site owns a distinct slot, so its linked target and any kept
     * failure never mix with another site's.
     */
    private static String stringSite5(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(7);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteCell.keep(7, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String stringSite6(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(8);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(8, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteCell.keep(8, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String stringSite7(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(9);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(9, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteCell.keep(9, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String stringSite8(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(10);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(10, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteCell.keep(10, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 11; gives parseObject the name of the root node.
     */
    private static String stringSite9(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(11);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(11, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteCell.keep(11, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 12; called by parseValue for the middle text of the object-separator error message.
     */
    private static String stringSite10(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(12);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(12, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteCell.keep(12, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 13; called by parseValue for the opening text of the object-separator error message.
     */
    private static String stringSite11(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(13);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(13, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteCell.keep(13, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String stringSite12(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(14);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(14, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteCell.keep(14, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String stringSite13(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(15);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(15, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteCell.keep(15, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String stringSite14(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(16);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(16, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteCell.keep(16, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 17; checkBalance takes this message when the text ends inside a quoted string.
     */
    private static String stringSite15(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(17);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(17, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteCell.keep(17, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String stringSite16(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(18);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(18, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteCell.keep(18, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String stringSite17(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(19);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(19, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteCell.keep(19, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String stringSite18(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(20);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(20, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteCell.keep(20, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 21, the last of the 22 slots in CallSiteCell.cells.
     */
    private static String stringSite19(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(21);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(21, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteCell.keep(21, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Lazily linked call sites and method handles, one slot each; a linkage failure is kept and rethrown on use.
     */
    private static final class CallSiteCell {
        /**
         * One slot per lazily linked item; 22 slots cover the 20 string sites and the two
         * bootstrap handles.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(22);
        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty slot, so when two threads link the same slot at once,
         * the first stored cell wins and both callers get that same cell back.
         */
        static CallSiteCell keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new CallSiteCell(value, error));
            return cells.get(slot);
        }

        /**
         * A kept linkage failure is thrown again on every use instead of retrying the lookup.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes bootstrap with (lookup, name, type) and checks that it returned a CallSite whose
         * target type equals the requested MethodType in args[2]. Errors pass through as they are,
         * and any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure2) {
                throw new BootstrapMethodError(failure2);
            }
        }

        /**
         * Requires a bootstrap that takes at least two parameters with a Lookup first; the result
         * is passed through an identity handle for the class in args[2], which converts it to that
         * type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure2) {
                throw new BootstrapMethodError(failure2);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError: an existing LinkageError
         * cause is returned as it is, otherwise IllegalAccessError, NoSuchMethodError or
         * NoSuchFieldError is chosen by exception type, with IncompatibleClassChangeError for any
         * other kind.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                error = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(failure.getMessage());
            }
            // The new error's cause is the original cause when there is one, else the reflective
            // exception itself.
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }

        /**
         * Rethrows t unchanged without wrapping, the same technique as rethrow in the outer class.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
