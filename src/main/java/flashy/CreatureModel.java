/*
 * Builds a creature model from legs, body, tails, head, jaws, neck and a small tailBase part,
 * poses those parts each frame in animate, and draws them in render using one of three layouts.
 * Texture names given to addTexture are not literals. Each comes from a stringSiteN accessor that
 * links a MutableCallSite on first use, decrypts one entry of a DES-encrypted table, and then
 * rebinds the site to return that string as a constant. The static initializer must finish first,
 * because the table and the per-use keys depend on classKey. Decoded strings are cached per index,
 * and cipher objects are cached per thread id.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CreatureModel extends BaseModel {
    ModelPart tailBase;
    ModelPart rightJaw;
    /**
     * Last value animate derived from the creature's progress; the middle legs, front legs and
     * both tails are posed from it.
     */
    private float walkProgress = 0;
    ModelPart head;
    ModelPart rightMiddleLeg;
    ModelPart body;
    ModelPart leftTail;
    ModelPart neck;
    private float idleTime;
    public static boolean assertionsDisabled = false;
    ModelPart leftMiddleLeg;
    ModelPart leftJaw;
    ModelPart rightFrontLeg;
    ModelPart leftFrontLeg;
    ModelPart rightTail;
    /**
     * Class-wide base key. Each use (static initializer, constructor, render) XORs it with its own
     * constant pair to get a working key.
     */
    private static final long classKey = KeyDerivation.of(0x5dc308d1749577cfL ^ 0x93832efac1e40fb5L,
            0xabfcf5a3e325b942L ^ 0x68c957d5f770afacL, MethodHandles.lookup().lookupClass())
            .derive(0xc7a29c376f85bc4cL ^ 0xc7a2c66e66a440caL);
    /**
     * One entry per string index, filled by the static initializer. Each entry still carries a
     * second layer that decodeString removes with the key a call site supplies.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled cache of fully decoded strings, indexed like encodedStrings. An entry that is
     * non-null is returned without decrypting again.
     */
    private static final String[] decodedStrings;
    /**
     * Thread id mapped to a three-element array holding a DES/CBC cipher, a DES key factory and a
     * zero IV, so each thread reuses its own cipher in decodeString.
     */
    private static final Map threadCiphers = new HashMap<>(13);

    // Decrypts the class's string table
    static {
        try {
            long key = classKey ^ (0xe95ddc8f88bf8ec0L ^ 0xe95d8ad5547459a6L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 2 is Cipher.DECRYPT_MODE.
            int mode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits the long key big-endian into eight bytes. For byte i, shifting left by 8*i
            // and then unsigned right by 56 keeps only that byte, so 0x0102030405060708 gives
            // bytes 1 through 8.
            keyBytes[0] = (byte) (key >>> 56);
            int keyIndex = 1;
            while (keyIndex < 8) {
                keyBytes[keyIndex] = (byte) (key << keyIndex * 8 >>> 56);
                keyIndex++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Holds at most four entries, matching the size of decodedStrings.
            String[] decoded = new String[4];
            int count = 0;
            String data = "";
            int length = "".length();
            // The first chunk of a block is always 32 characters. Every later chunk length is read
            // from the single character that follows the previous chunk, and the chunk itself
            // starts just after that character.
            int chunkLength = 32;
            int offset = -1;
            outer: while (true) {
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                int stage = -1;
                if (assertionsDisabled) {
                    throw null;
                }
                do {
                    // Each character becomes one byte under ISO-8859-1. The DES output is then
                    // turned into chars by bytesToString, and interning lets equal strings share
                    // one instance.
                    String value = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    // stage is -1 only for the first chunk of the first block. Once the second
                    // block starts, stage stays 0, and case 0 then handles every chunk of that
                    // block.
                    switch (stage) {
                        case 0:
                            decoded[count++] = value;
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            if (assertionsDisabled) {
                                throw null;
                            }
                            break outer;
                        default:
                            decoded[count++] = value;
                            // Walking the chunks: after a 32-char chunk at offset 0, offset
                            // becomes 32 and the char at 32 gives the next length. Continuing the
                            // outer loop bumps offset to 33, where that chunk starts.
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                continue outer;
                            }
                            // The first block is used up, so parsing switches to the second block
                            // with the same 32-then-length-prefixed layout; running out inside
                            // case 0 ends the outer loop.
                            data = "";
                            length = "".length();
                            chunkLength = 32;
                            offset = -1;
                            break;
                    }
                    offset++;
                    chunk = data.substring(offset, offset + chunkLength);
                    stage = 0;
                } while (!assertionsDisabled);
                throw null;
            }
            encodedStrings = decoded;
            decodedStrings = new String[4];
        } catch (Throwable thrown) {
            // Rethrows checked exceptions from the cipher setup unwrapped, since a static
            // initializer cannot declare them.
            throw rethrow(thrown);
        }
    }

    public CreatureModel() {
        super();
        this.idleTime = 0.0F;
        long key = classKey ^ (0x4d6d6db51b987cf8L ^ 0x4d6d1969c66c4bc1L);
        // Each texture name is fetched through its own call site, with the id and a key mixed from
        // a constant pair and this constructor's key; decodeString turns them into a table index.
        this.addTexture(stringSite0(29205, 0x5492a8d1b19e4b7L ^ 0x6b611cdc5afedd18L ^ key), 0, 0);
        this.addTexture(stringSite1(9860, 0x107dc3b8eef2c112L ^ 0x1ac6de204489ac2eL ^ key), 0, 24);
        this.addTexture(stringSite2(31153, 0x79d7ade6e71d5a03L ^ 0x541d50238d25e809L ^ key), 0, 10);
        this.addTexture(stringSite3(32631, 0x9a38afc0005e8fdL ^ 0x2ca0844fa6315c33L ^ key), 6, 10);
        // Every part follows the same steps: create it, add its box, set its rotation point, set
        // flipped, and apply a starting rotation in radians.
        this.leftFrontLeg = new ModelPart(this, 26, 24);
        this.leftFrontLeg.addBox(-1.0F, 5.5F, -3.7F, 2, 1, 7);
        this.leftFrontLeg.setRotationPoint(3.0F, 17.5F, 3.7F);
        this.leftFrontLeg.flipped = true;
        this.setPartRotation(this.leftFrontLeg, 0.0F, 0.0F, 0.0F);
        this.rightFrontLeg = new ModelPart(this, 8, 24);
        this.rightFrontLeg.addBox(-1.0F, 5.5F, -3.7F, 2, 1, 7);
        this.rightFrontLeg.setRotationPoint(-3.0F, 17.5F, 3.7F);
        this.rightFrontLeg.flipped = true;
        this.setPartRotation(this.rightFrontLeg, 0.0F, 0.0F, 0.0F);
        this.leftMiddleLeg = new ModelPart(this, 30, 15);
        this.leftMiddleLeg.addBox(-1.0F, 0.0F, 0.0F, 2, 4, 5);
        this.leftMiddleLeg.setRotationPoint(3.0F, 17.5F, 3.7F);
        this.leftMiddleLeg.flipped = true;
        // -0.34906584 rad is -20 degrees, the same tilt as the body. animate replaces this X angle
        // every frame.
        this.setPartRotation(this.leftMiddleLeg, -0.34906584F, 0.0F, 0.0F);
        this.rightMiddleLeg = new ModelPart(this, 16, 15);
        this.rightMiddleLeg.addBox(-1.0F, 0.0F, 0.0F, 2, 4, 5);
        this.rightMiddleLeg.setRotationPoint(-3.0F, 17.5F, 3.7F);
        this.rightMiddleLeg.flipped = true;
        this.setPartRotation(this.rightMiddleLeg, -0.34906584F, 0.0F, 0.0F);
        this.body = new ModelPart(this, 0, 0);
        this.body.addBox(-3.0F, -2.0F, -10.0F, 6, 5, 10);
        this.body.setRotationPoint(0.0F, 19.0F, 8.0F);
        this.body.flipped = true;
        this.setPartRotation(this.body, -0.34906584F, 0.0F, 0.0F);
        this.leftTail = new ModelPart(this, 8, 15);
        this.leftTail.addBox(-1.0F, 0.0F, -1.0F, 2, 7, 2);
        this.leftTail.setRotationPoint(3.0F, 17.0F, -1.0F);
        this.leftTail.flipped = true;
        // -0.17453292 rad is -10 degrees. animate replaces this angle on every frame too.
        this.setPartRotation(this.leftTail, -0.17453292F, 0.0F, 0.0F);
        this.rightTail = new ModelPart(this, 0, 15);
        this.rightTail.addBox(-1.0F, 0.0F, -1.0F, 2, 7, 2);
        this.rightTail.setRotationPoint(-3.0F, 17.0F, -1.0F);
        this.rightTail.flipped = true;
        this.setPartRotation(this.rightTail, -0.17453292F, 0.0F, 0.0F);
        this.head = new ModelPart(this, 32, 0);
        this.head.addBox(-2.5F, -4.0F, -5.0F, 5, 4, 5);
        this.head.setRotationPoint(0.0F, 16.0F, -1.0F);
        this.head.flipped = true;
        this.setPartRotation(this.head, 0.0F, 0.0F, 0.0F);
        this.leftJaw = new ModelPart(this, 52, 0);
        this.leftJaw.addBox(-2.5F, -9.0F, -1.0F, 2, 5, 1);
        this.leftJaw.setRotationPoint(0.0F, 16.0F, -1.0F);
        this.leftJaw.flipped = true;
        // The jaws are splayed by ±0.2617994 rad (15 degrees) around Y; animate keeps that offset
        // relative to the head's yaw.
        this.setPartRotation(this.leftJaw, 0.0F, -0.2617994F, 0.0F);
        this.rightJaw = new ModelPart(this, 58, 0);
        this.rightJaw.addBox(0.5F, -9.0F, -1.0F, 2, 5, 1);
        this.rightJaw.setRotationPoint(0.0F, 16.0F, -1.0F);
        this.rightJaw.flipped = true;
        this.setPartRotation(this.rightJaw, 0.0F, 0.2617994F, 0.0F);
        this.neck = new ModelPart(this, 52, 6);
        this.neck.addBox(-1.5F, -1.5F, 0.0F, 3, 3, 2);
        this.neck.setRotationPoint(0.0F, 20.0F, 7.0F);
        this.neck.flipped = true;
        this.setPartRotation(this.neck, -0.3490659F, 0.0F, 0.0F);
        // tailBase shares its rotation point (0, 16, -1) with the head and jaws, and animate gives
        // it the head's pitch and yaw, so it moves with the head.
        this.tailBase = new ModelPart(this, 32, 9);
        this.tailBase.addBox(-0.5F, -2.5F, -5.5F, 1, 1, 1);
        this.tailBase.setRotationPoint(0.0F, 16.0F, -1.0F);
        this.tailBase.flipped = true;
        this.setPartRotation(this.tailBase, 0.0F, 0.0F, 0.0F);
    }

    /**
     * Overwrites all three angles, in radians, so any earlier rotation on the part is lost.
     */
    private void setPartRotation(ModelPart part, float x, float y, float z) {
        part.rotateAngleX = x;
        part.rotateAngleY = y;
        part.rotateAngleZ = z;
    }

    /**
     * The site's initial target collects the call's arguments into an Object[] and prepends
     * lookup, site and name, then routes the call to constantBootstrap's handle.
     * explicitCastArguments adapts the return and parameter types to the site's own type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = constantBootstrap().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            // The failure message records the call-site name and type so a linkage failure can be
            // traced.
            throw new RuntimeException(new StringBuilder().append("flashy/gr").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    /**
     * Hands the exception back unchanged so render can write throw passThrough(e).
     */
    private static GameException passThrough(GameException gm) {
        return gm;
    }

    // Resolves the string once, then binds it to the call site as a constant
    private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // args[0] is the int id and args[1] the long key, in the order of stringSiteType's
        // parameters.
        String value = decodeString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // dropArguments lets the constant handle accept and ignore the (int, long) arguments, so
        // the new target matches the site type and later calls return the string without
        // decrypting.
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }

    @Override
    public void renderChildren(Entity2 entity, float f, float f1, float f2) {
    }

    @Override
    public void render(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        long key = classKey ^ (0x32b5d8ab871e6195L ^ 0x32b5b8661fae8a67L);
        // When Flags.isActive() is true, only tailBase is drawn, after animate has posed it.
        // Otherwise drawing depends on visible: the visible branch draws the tailBase group itself
        // and returns early, while the other branch draws every remaining part at normal size and
        // then falls through to draw tailBase.
        boolean onlyTailBase = Flags.isActive();
        this.animate(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        if (!onlyTailBase) {
            try {
                if (this.visible) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    float childScale = 2.0F;
                    // Each push/pop pair keeps a group's translate or scale from affecting the
                    // next group or the caller.
                    GlStateManager.pushMatrix();
                    GlStateManager.translate(0.0F, 5.0F * scale, 2.0F * scale);
                    // The head group, meaning head, jaws and tailBase, is drawn at full size,
                    // shifted by 5*scale on Y and 2*scale on Z.
                    this.head.render(scale);
                    this.rightJaw.render(scale);
                    this.leftJaw.render(scale);
                    this.tailBase.render(scale);
                    GlStateManager.popMatrix();
                    GlStateManager.pushMatrix();
                    // The translate is applied after the half scale, so its effective shift is
                    // halved. With scale 0.0625 it moves 1.5 units in scaled space, which is 0.75
                    // units outside.
                    GlStateManager.scale(1.0F / childScale, 1.0F / childScale, 1.0F / childScale);
                    GlStateManager.translate(0.0F, 24.0F * scale, 0.0F);
                    this.leftFrontLeg.render(scale);
                    this.rightFrontLeg.render(scale);
                    this.leftMiddleLeg.render(scale);
                    this.rightMiddleLeg.render(scale);
                    this.body.render(scale);
                    this.leftTail.render(scale);
                    this.rightTail.render(scale);
                    this.neck.render(scale);
                    GlStateManager.popMatrix();
                    return;
                }
                this.leftFrontLeg.render(scale);
                this.rightFrontLeg.render(scale);
                this.leftMiddleLeg.render(scale);
                this.rightMiddleLeg.render(scale);
                this.body.render(scale);
                this.leftTail.render(scale);
                this.rightTail.render(scale);
                this.head.render(scale);
                this.leftJaw.render(scale);
                this.rightJaw.render(scale);
                this.neck.render(scale);
            } catch (GameException e) {
                // A GameException is rethrown as it is; other exceptions are not caught here.
                throw passThrough(e);
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        this.tailBase.render(scale);
    }

    @Override
    public void animate(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity entityIn) {
        // ageInTicks minus the whole ticks the entity has existed leaves the fraction of the
        // current tick, which getProgress needs.
        float partialTicks = ageInTicks - entityIn.ticksExisted;
        // The cast throws ClassCastException if this model is ever given an entity that is not a
        // CreatureMob.
        CreatureMob creature = (CreatureMob) entityIn;
        // 0.017453292 is pi/180, converting degrees to radians.
        float pitch = headPitch * 0.017453292F;
        this.tailBase.rotateAngleX = this.head.rotateAngleX = this.leftJaw.rotateAngleX = this.rightJaw.rotateAngleX = pitch;
        this.tailBase.rotateAngleY = this.head.rotateAngleY = netHeadYaw * 0.017453292F;
        // The jaws follow tailBase's yaw, which equals the head's yaw, offset by ±15 degrees,
        // keeping the splay set in the constructor.
        this.leftJaw.rotateAngleY = this.tailBase.rotateAngleY - 0.2617994F;
        this.rightJaw.rotateAngleY = this.tailBase.rotateAngleY + 0.2617994F;
        this.walkProgress = FastMath.fastSin(creature.getProgress(partialTicks) * 3.1415927F);
        // With walkProgress 0 the middle legs sit at -21 degrees, the front legs at 0 and the
        // tails at -11 degrees. With walkProgress 1 they move to 29, 50 and -51 degrees.
        this.leftMiddleLeg.rotateAngleX = this.rightMiddleLeg.rotateAngleX = (this.walkProgress * 50.0F - 21.0F) * 0.017453292F;
        this.leftFrontLeg.rotateAngleX = this.rightFrontLeg.rotateAngleX = this.walkProgress * 50.0F * 0.017453292F;
        this.leftTail.rotateAngleX = this.rightTail.rotateAngleX = (this.walkProgress * -40.0F - 11.0F) * 0.017453292F;
    }

    /**
     * Maps id and key to a table index, decrypts that entry once with a DES key built from the
     * same key, and caches the plaintext. After the first call for an index, the cached string is
     * returned and the key is no longer used.
     */
    private static String decodeString(int id, long key) {
        try {
            // The index combines the id, the low 15 bits of the key, and a fixed constant. A
            // result outside 0..3 makes the array access throw, and rethrow passes that exception
            // on.
            int index = id ^ (int) (key & 0x7FFFL) ^ 1214;
            if (decodedStrings[index] == null) {
                Object[] cipherState;
                lookup: {
                    try {
                        // The boxed thread id is the map key, so each thread gets its own cipher,
                        // factory and IV on first use.
                        Long threadId = Thread.currentThread().getId();
                        cipherState = (Object[]) threadCiphers.get(threadId);
                        if (cipherState != null) {
                            break lookup;
                        }
                        cipherState = new Object[3];
                        cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherState[1] = SecretKeyFactory.getInstance("DES");
                        cipherState[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, cipherState);
                    } catch (Exception e) {
                        // Failure to create the cipher objects is wrapped with the class name as
                        // its message.
                        throw new RuntimeException("flashy/gr", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                byte[] keyBytes = new byte[8];
                // Key bytes are built big-endian, exactly as in the static initializer.
                keyBytes[0] = (byte) (key >>> 56);
                int keyIndex = 1;
                while (keyIndex < 8) {
                    keyBytes[keyIndex] = (byte) (key << keyIndex * 8 >>> 56);
                    keyIndex++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cipherState[1]).generateSecret(spec);
                ((Cipher) cipherState[0]).init(2, secretKey, (IvParameterSpec) cipherState[2]);
                byte[] encoded = encodedStrings[index].getBytes("ISO-8859-1");
                decodedStrings[index] = bytesToString(((Cipher) cipherState[0]).doFinal(encoded));
            }
            return decodedStrings[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Decodes a UTF-8-style byte sequence into chars. A byte below 0xC0 becomes one char as it is.
     * A byte from 0xC0 to 0xDF starts a two-byte form of 5 plus 6 bits. A higher byte starts a
     * three-byte form of 4 plus 6 plus 6 bits.
     */
    private static String bytesToString(byte[] bytes) {
        int count = 0;
        int length;
        // There can never be more chars than bytes, so a char array as long as the input is
        // enough, and count trims the result.
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            if ((value = 255 & bytes[index]) < 192) {
                chars[count++] = (char) value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < 224) {
                // Example: bytes C3 A9 give (3 << 6) | 0x29 = 0xE9.
                char high = (char) ((char) (value & 31) << 6);
                index++;
                char combined = (char) (high | (char) (bytes[index] & 63));
                chars[count++] = combined;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 63) << 6);
                index++;
                char combined = (char) (middle | (char) (bytes[index] & 63));
                chars[count++] = combined;
            }
            index++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * The unchecked cast to T lets any Throwable escape without being declared. The
     * RuntimeException return type lets callers write throw rethrow(t), so the compiler treats
     * that path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Cell 0 caches this site's linked CallSite. On the first call it is built through
     * stringBootstrap and site(). A LinkageError is stored instead, so later calls rethrow that
     * same error rather than retry.
     */
    private static String stringSite0(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call shape (int, long) to String to match the site type
            // exactly; a mismatch throws WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle. Reflective lookup failures are turned into the matching
     * LinkageError by failure() and stored, so they are rethrown on every later call.
     */
    private static MethodHandle stringBootstrap() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(CreatureModel.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) to CallSite, the shape of bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (int, long) to String, the type that every string site and its constant target must have.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as stringSite0, but linked through cell 2.
     */
    private static String stringSite1(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as stringSite0, but linked through cell 3.
     */
    private static String stringSite2(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as stringSite0, but linked through cell 4.
     */
    private static String stringSite3(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 5 caches the handle whose type, given by constantType, matches resolveString's
     * parameters and Object return.
     */
    private static MethodHandle constantBootstrap() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, MethodHandles.lookup().findStatic(CreatureModel.class, "", constantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(5, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Holds either a linked value or the LinkageError raised while linking it. The six cells are
     * used as 0 and 2-4 for the string sites, 1 for the bootstrap handle, and 5 for
     * constantBootstrap.
     */
    private static final class CallSiteLinkage {
        final LinkageError error;
        final Object value;
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(6);

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first stored result if threads race, and reading the cell
            // back gives every caller that same winner.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * arguments are the lookup, name and type. The result must be a CallSite whose target type
         * equals the requested type. Errors pass through as they are, and any other Throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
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
         * A stored error is rethrown on every call, so a failed link never returns a value.
         */
        Object get() {
            if (error == null)
                return value;
            throw error;
        }

        /**
         * Same unchecked rethrow as rethrow, returning RuntimeException so callers can write throw
         * pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

        /**
         * A LinkageError cause is returned directly. Otherwise the exception type picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError as the default. The cause is the original cause if there is
         * one, else the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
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
         * Requires a handle taking at least two parameters with a Lookup first. Its result goes
         * through identity of the class in arguments[2], so invoke converts it to that type or
         * throws.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
    }
}
