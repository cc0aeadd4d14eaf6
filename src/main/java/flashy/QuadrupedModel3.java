/*
 * Defines a four-legged entity model: the constructor registers textures and builds head, body,
 * neck, tail, two arms and two legs, and each frame runs renderChildren, then render, which calls
 * animate before drawing. renderChildren resets every part to its rest position, picks a pose from
 * the entity's sneaking, sprinting and sitting flags, and records the branch taken in renderState.
 * animate reads renderState to choose head-only motion or one of two gait styles. The texture and
 * box names come from an encrypted string table decrypted when the class loads. Each name is
 * resolved through a cached dynamic call site that decrypts it once and then returns a constant.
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

/**
 * The pose state is shared between calls: renderChildren writes renderState and animate reads it,
 * so renderChildren must run first each frame. The part fields are assigned only in the
 * constructor, and every render path dereferences all eight of them.
 */
public class QuadrupedModel3
extends BaseModel {
    ModelPart leftArm;
    ModelPart rightArm;
    ModelPart rightLeg;
    ModelPart body;
    ModelPart leftLeg;
    ModelPart neck;
    ModelPart head;
    ModelPart tail;
    /**
     * Holds which pose branch renderChildren last took. animate compares it against fixed codes to
     * choose its motion; the initializer sets the state in effect before the first renderChildren
     * call.
     */
    int renderState = (int) ((long) 753786431 ^ 753786430);
    /**
     * Class-wide key computed once at class load from CachedNode. Every method XORs it with its
     * own constant to get methodKey, and the constructor mixes methodKey into each string lookup
     * seed, so the decrypted names depend on this value.
     */
    private static final long key = CachedNode.combine(0x2d45933c86af4a73L ^ 0x5f20f3c0b0dadbb6L,
            0x10ed26c5647516daL ^ 0x6931270f3f37949bL, MethodHandles.lookup().lookupClass())
            .findNext(0x2078534cb014ddf4L ^ 0x20787125ebeee1c4L);
    /**
     * Lazily filled cache of decrypted names, indexed like encodedStrings. A null slot means that
     * entry has not been decrypted yet.
     */
    private static final String[] decodedStrings;
    /**
     * Ciphertext table filled by the static initializer; decodeString decrypts one slot per index
     * on demand.
     */
    private static final String[] encodedStrings;
    /**
     * Maps a thread id (Long) to an Object[] of that thread's Cipher, SecretKeyFactory and
     * IvParameterSpec. Each thread then reuses its own cipher objects instead of sharing one
     * Cipher instance.
     */
    private static final Map cipherCache;
    /**
     * When true, each guarded point in this class throws a NullPointerException through throw
     * null, so every method stops at its first guard.
     */
    public static boolean checksDisabled;

    static {
        // Every failure, checked or not, is rethrown unchanged through rethrow, so a bad cipher
        // setup or table fails class initialization.
        try {
            cipherCache = new HashMap<>((int) ((long) 447051734 ^ 447051739));
            // The seed for the bootstrap key is the class key XORed with a fixed constant. A
            // different class key therefore produces a different DES key.
            long seed = key ^ (0x8628517426433576L ^ 0x86281549d774ce20L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -679458420 ^ -679458418);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) 1559720062 ^ 1559720054)];
            // Each key byte is taken from the seed by shifting it left by a multiple of the byte's
            // index and then right by a fixed amount. Successive bytes therefore come from
            // successive positions of the seed, the first byte without any left shift.
            keyBytes[(int) ((long) -1834801690 ^ -1834801690)] = (byte) (int) (seed >>> (int) ((long) -786517979 ^ -786517987));
            int keyIndex = (int) ((long) 343945032 ^ 343945033);
            while (keyIndex < (int) ((long) -1302222107 ^ -1302222099)) {
                keyBytes[keyIndex] = (byte) (int) (seed << keyIndex * (int) ((long) -846283146 ^ -846283138)
                        >>> (int) ((long) -1199300132 ^ -1199300124));
                keyIndex++;
                if (checksDisabled) {
                    throw null;
                }
            }
            // DESKeySpec reads its key from the start of keyBytes. The cipher is initialized once
            // here and reused for every chunk in the loop below.
            cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -376808381 ^ -376808373)]));
            // The table size must match the number of chunks in the packed data; an extra chunk
            // would overflow the array.
            String[] encodedTable = new String[(int) ((long) -1396383816 ^ -1396383823)];
            int tableIndex = (int) ((long) 1226406584 ^ 1226406584);
            String packed = "";
            int packedLength = "".length();
            int chunkLength = (int) ((long) -2006246764 ^ -2006246780);
            int offset = (int) ((long) 223140940 ^ -223140941);
            // Walks length-prefixed chunks: the char at offset gives the next chunk's length, and
            // offset is incremented before each read to skip that length char. The switch then
            // either continues with the next chunk or finishes.
            tables: while (true) {
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                int pass = (int) ((long) 869196807 ^ -869196808);
                if (checksDisabled) {
                    throw null;
                }
                do {
                    // ISO-8859-1 maps each char to exactly one byte, so the chunk's chars become
                    // the raw ciphertext bytes. The plaintext is interned so equal names share one
                    // instance.
                    String plain = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (pass) {
                        case 0:
                            encodedTable[tableIndex++] = plain;
                            // If more data follows, the char right after this chunk holds the next
                            // chunk's length, and the loop repeats.
                            if ((offset += chunkLength) < packedLength) {
                                chunkLength = packed.charAt(offset);
                                if (checksDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // The table is published and decodedStrings is allocated only after
                            // the last chunk, so decodeString never sees a partly filled table.
                            encodedStrings = encodedTable;
                            decodedStrings = new String[(int) ((long) -1037467421 ^ -1037467414)];
                            if (checksDisabled) {
                                throw null;
                            }
                            break tables;
                        default:
                            encodedTable[tableIndex++] = plain;
                            if ((offset += chunkLength) < packedLength) {
                                chunkLength = packed.charAt(offset);
                                if (checksDisabled) {
                                    throw null;
                                }
                                continue tables;
                            }
                            // The default pass ends its segment by switching packed, its length,
                            // chunkLength and offset to a second segment. The do-loop then reads
                            // its first chunk with pass set to the value that selects case 0.
                            packed = "";
                            packedLength = "".length();
                            chunkLength = (int) ((long) 1702600367 ^ 1702600335);
                            offset = (int) ((long) -214905144 ^ 214905143);
                            break;
                    }
                    offset++;
                    chunk = packed.substring(offset, offset + chunkLength);
                    pass = (int) ((long) -470786519 ^ -470786519);
                } while (!checksDisabled);
                throw null;
            }
        } catch (Throwable throwable) {
            throw QuadrupedModel3.rethrow(throwable);
        }
    }

    @Override
    public void renderChildren(Entity2 entity, float limbSwing, float limbSwingAmount, float partialTicks) {
        long methodKey = key ^ (0x57391af9afeebd9bL ^ 0x57390c072f7e9898L);
        boolean guard = FlowGuard.isActive();
        // The cast throws ClassCastException if the entity is not an AnimalEntity.
        AnimalEntity animalEntity = (AnimalEntity) entity;
        this.body.rotationPointY = 12.0f;
        boolean poseFlag;
        sneakCheck: {
            this.body.rotationPointZ = -10.0f;
            this.head.rotationPointY = 15.0f;
            this.head.rotationPointZ = -9.0f;
            this.neck.rotationPointY = 15.0f;
            this.neck.rotationPointZ = 8.0f;
            this.tail.rotationPointY = 20.0f;
            this.tail.rotationPointZ = 14.0f;
            // Chained assignment sets the left and right limb of each pair to the same value, so
            // each pair stays level.
            this.leftLeg.rotationPointY = this.rightLeg.rotationPointY = 13.8f;
            this.leftLeg.rotationPointZ = this.rightLeg.rotationPointZ = -5.0f;
            this.leftArm.rotationPointY = this.rightArm.rotationPointY = 18.0f;
            this.leftArm.rotationPointZ = this.rightArm.rotationPointZ = 5.0f;
            this.neck.rotateAngleX = 0.9f;
            poseFlag = animalEntity.isSneaking();
            // with the guard set, the first flag decides the sitting pose directly
            if (guard) {
                break sneakCheck;
            }
            // Sneaking pose, taken only without the guard. Body Y goes 12 to 13, head 15 to 17,
            // neck 15 to 16, tail Y 20 to 16, tail Z 14 to 16. The neck and tail become vertical
            // at pi/2 (1.5707964 rad, 90 degrees).
            if (poseFlag) {
                if (checksDisabled) {
                    throw null;
                }
                this.body.rotationPointY += 1.0f;
                this.head.rotationPointY += 2.0f;
                this.neck.rotationPointY += 1.0f;
                this.tail.rotationPointY += -4.0f;
                this.tail.rotationPointZ += 2.0f;
                this.neck.rotateAngleX = 1.5707964f;
                this.tail.rotateAngleX = 1.5707964f;
                this.renderState = (int) ((long) 878890305 ^ 878890305);
                // Without the guard the method ends here, so the sprinting and sitting checks run
                // only when not sneaking.
                if (!guard) {
                    return;
                }
                if (checksDisabled) {
                    throw null;
                }
            }
            // poseFlag is reused to carry the next flag into sprintCheck.
            poseFlag = animalEntity.isSprinting();
            if (checksDisabled) {
                throw null;
            }
        }
        sprintCheck: {
            if (guard) {
                break sprintCheck;
            }
            // Sprinting pose: the tail is lifted to the neck's height and moved back by 2, while
            // the neck and tail turn to pi/2.
            if (poseFlag) {
                if (checksDisabled) {
                    throw null;
                }
                this.tail.rotationPointY = this.neck.rotationPointY;
                this.tail.rotationPointZ += 2.0f;
                this.neck.rotateAngleX = 1.5707964f;
                this.tail.rotateAngleX = 1.5707964f;
                this.renderState = (int) ((long) 1530636645 ^ 1530636647);
                if (!guard) {
                    return;
                }
                if (checksDisabled) {
                    throw null;
                }
            }
            // Past this point poseFlag holds isSitting when the guard is clear, or isSneaking when
            // it is set.
            poseFlag = animalEntity.isSitting();
            if (checksDisabled) {
                throw null;
            }
        }
        // Sitting pose: the body tilts pi/4 (45 degrees). Its rotation point moves to Y 12 - 4 = 8
        // and Z -10 + 5 = -5, and the head to Y 11.7 and Z -8. The legs are set to absolute
        // positions, not offsets, so they ignore earlier changes.
        if (poseFlag) {
            this.body.rotateAngleX = 0.7853982f;
            this.body.rotationPointY += -4.0f;
            this.body.rotationPointZ += 5.0f;
            this.head.rotationPointY += -3.3f;
            this.head.rotationPointZ += 1.0f;
            this.neck.rotationPointY += 8.0f;
            this.neck.rotationPointZ += -2.0f;
            this.tail.rotationPointY += 2.0f;
            this.tail.rotationPointZ += -0.8f;
            this.neck.rotateAngleX = 1.7278761f;
            this.tail.rotateAngleX = 2.670354f;
            this.leftLeg.rotateAngleX = this.rightLeg.rotateAngleX = -0.15707964f;
            this.leftLeg.rotationPointY = this.rightLeg.rotationPointY = 15.8f;
            this.leftLeg.rotationPointZ = this.rightLeg.rotationPointZ = -7.0f;
            // The arms swing forward to -pi/2 while their pivots drop to Y 21.
            this.leftArm.rotateAngleX = this.rightArm.rotateAngleX = -1.5707964f;
            this.leftArm.rotationPointY = this.rightArm.rotationPointY = 21.0f;
            this.leftArm.rotationPointZ = this.rightArm.rotationPointZ = 1.0f;
            this.renderState = (int) ((long) -1416697473 ^ -1416697476);
            if (!guard) {
                return;
            }
            if (checksDisabled) {
                throw null;
            }
        }
        // Reached when no pose flag matched, or whenever the guard is set. animate then takes the
        // branch that matches this value.
        this.renderState = (int) ((long) 1271902675 ^ 1271902674);
        if (checksDisabled) {
            throw null;
        }
    }

    @Override
    public void render(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        long methodKey = key ^ (0x9873ef0bae44e705L ^ 0x9873fade8a44e2dcL);
        // animate runs before any part is drawn, so the angles drawn are the ones for this frame's
        // arguments.
        this.animate(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        if (this.isChild) {
            // In the child form, the head is drawn at 1.5 / 2 = 0.75 scale and the rest of the
            // body at 1.0 / 2 = 0.5. This gives the young model a larger head relative to its
            // body.
            float scaleDivisor = 2.0f;
            // Each pushMatrix is matched by a popMatrix, so the scale and translation apply only
            // to the parts drawn between them and do not leak into later rendering.
            GlStateManager.pushMatrix();
            GlStateManager.scale(1.5f / scaleDivisor, 1.5f / scaleDivisor, 1.5f / scaleDivisor);
            // The translation is multiplied by scale so the head offset of 10 down and 4 forward
            // stays in model units whatever the render scale.
            GlStateManager.translate(0.0f, 10.0f * scale, 4.0f * scale);
            this.head.render(scale);
            GlStateManager.popMatrix();
            GlStateManager.pushMatrix();
            GlStateManager.scale(1.0f / scaleDivisor, 1.0f / scaleDivisor, 1.0f / scaleDivisor);
            // The 24-unit drop, also multiplied by scale, moves the half-size body down so it
            // stands on the same ground line.
            GlStateManager.translate(0.0f, 24.0f * scale, 0.0f);
            this.body.render(scale);
            this.leftArm.render(scale);
            this.rightArm.render(scale);
            this.leftLeg.render(scale);
            this.rightLeg.render(scale);
            this.neck.render(scale);
            this.tail.render(scale);
            GlStateManager.popMatrix();
            if (checksDisabled) {
                throw null;
            }
        } else {
            // For an adult, the parts are drawn directly at the given scale with no matrix
            // changes.
            this.head.render(scale);
            this.body.render(scale);
            this.neck.render(scale);
            this.tail.render(scale);
            this.leftArm.render(scale);
            this.rightArm.render(scale);
            this.leftLeg.render(scale);
            this.rightLeg.render(scale);
        }
    }

    @Override
    public void animate(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity entity) {
        long methodKey = key ^ (0x8b9a0e587c71da08L ^ 0x8b9a28b027f30974L);
        // Dividing by 57.295776 (180 / pi) converts degrees to radians; a headPitch of 90 becomes
        // about 1.5708 rad.
        this.head.rotateAngleX = headPitch / 57.295776f;
        this.head.rotateAngleY = netHeadYaw / 57.295776f;
        // In this state only the head turns, which keeps the sitting angles set by renderChildren.
        if (this.renderState == (int) ((long) 345675774 ^ 345675773)) {
            return;
        }
        // Every other state lays the body flat at pi/2 before the limbs swing.
        this.body.rotateAngleX = 1.5707964f;
        // In this gait the fastCos arguments for the right arm and left leg carry an extra 0.3
        // rad, and the two legs are Math.PI apart. The tail swing uses the smallest amplitude
        // here, 0.31415927 (pi/10).
        if (this.renderState == (int) ((long) 834269955 ^ 834269953)) {
            if (checksDisabled) {
                throw null;
            }
            this.leftArm.rotateAngleX = FastMath.fastCos(limbSwing * 0.6662f) * 1.0f * limbSwingAmount;
            this.rightArm.rotateAngleX = FastMath.fastCos(limbSwing * 0.6662f + 0.3f) * 1.0f * limbSwingAmount;
            this.leftLeg.rotateAngleX = FastMath.fastCos(limbSwing * 0.6662f + (float)Math.PI + 0.3f) * 1.0f * limbSwingAmount;
            this.rightLeg.rotateAngleX = FastMath.fastCos(limbSwing * 0.6662f + (float)Math.PI) * 1.0f * limbSwingAmount;
            this.tail.rotateAngleX = 1.7278761f + 0.31415927f * FastMath.fastCos(limbSwing) * limbSwingAmount;
            if (checksDisabled) {
                throw null;
            }
            return;
        }
        // Default gait: the arguments for the left arm and right leg are equal, and the right arm
        // and left leg add Math.PI. The diagonal pairs therefore move together.
        this.leftArm.rotateAngleX = FastMath.fastCos(limbSwing * 0.6662f) * 1.0f * limbSwingAmount;
        this.rightArm.rotateAngleX = FastMath.fastCos(limbSwing * 0.6662f + (float)Math.PI) * 1.0f * limbSwingAmount;
        this.leftLeg.rotateAngleX = FastMath.fastCos(limbSwing * 0.6662f + (float)Math.PI) * 1.0f * limbSwingAmount;
        this.rightLeg.rotateAngleX = FastMath.fastCos(limbSwing * 0.6662f) * 1.0f * limbSwingAmount;
        // This state uses the widest tail swing, pi/4 (0.7853982). The remaining state falls
        // through to 0.47123894 (3pi/20).
        if (this.renderState == (int) ((long) 103451532 ^ 103451533)) {
            this.tail.rotateAngleX = 1.7278761f + 0.7853982f * FastMath.fastCos(limbSwing) * limbSwingAmount;
            if (checksDisabled) {
                throw null;
            }
            return;
        }
        this.tail.rotateAngleX = 1.7278761f + 0.47123894f * FastMath.fastCos(limbSwing) * limbSwingAmount;
    }

    public QuadrupedModel3() {
        // Each name lookup below receives a seed built from this methodKey, so the names depend on
        // the class key.
        long methodKey = key ^ (0xbbe7c81b44df7bb0L ^ 0xbbe7a03b96996ff1L);
        // Registers a named texture with two integer offsets. The name is resolved through
        // textureName0's call site, which decrypts it on first use only.
        this.addTexture(QuadrupedModel3.textureName0((int) ((long) -635382546 ^ -635395175), 0x46094d80a37a6376L ^ 0x1f3b2bc1a09889dbL ^ methodKey), (int) ((long) -950847637 ^ -950847637), (int) ((long) 1314395690 ^ 1314395690));
        this.addTexture(QuadrupedModel3.textureName1((int) ((long) -897346601 ^ -897341228), 0xec103ff0c8895c11L ^ 0x9afe0a9035cbfacaL ^ methodKey), (int) ((long) -1455274087 ^ -1455274087), (int) ((long) -382935619 ^ -382935643));
        this.addTexture(QuadrupedModel3.textureName2((int) ((long) 1014287060 ^ 1014282613), 0xc736eae0e212ff6dL ^ 0xec8cead7886d9119L ^ methodKey), (int) ((long) -1227711862 ^ -1227711862), (int) ((long) 1558055311 ^ 1558055301));
        this.addTexture(QuadrupedModel3.textureName3((int) ((long) 1678819650 ^ 1678805500), 0x5af7d448a68bd61eL ^ 0x10d85c1db5a78379L ^ methodKey), (int) ((long) 2061137243 ^ 2061137245), (int) ((long) 1739321327 ^ 1739321317));
        // The head is built from named boxes, each name resolved through its own call site; the
        // other parts use plain texture offsets instead.
        this.head = new ModelPart(this, QuadrupedModel3.headName((int) ((long) 177931382 ^ 177937520), 0x22ab28a45b6369d0L ^ 0x1102bd9a97636c0dL ^ methodKey));
        // Each named box gets its origin as three floats and its size as three ints. The boxes'
        // origins differ only at the front and top.
        this.head.addNamedBox(QuadrupedModel3.headBoxName0((int) ((long) -858339178 ^ -858354830), 0x2f1cb224bdc112e9L ^ 0x4c79d664e3eaccd0L ^ methodKey), -2.5f, -2.0f, -3.0f, (int) ((long) 248507118 ^ 248507115), (int) ((long) -1170010892 ^ -1170010896), (int) ((long) 1864136122 ^ 1864136127));
        this.head.addNamedBox(QuadrupedModel3.headBoxName1((int) ((long) 553271059 ^ 553260524), 0x6c93a08c82cd2e80L ^ 0x1cd74a30b46f99a0L ^ methodKey), -1.5f, 0.0f, -4.0f, (int) ((long) -1665471543 ^ -1665471542), (int) ((long) 658749475 ^ 658749473), (int) ((long) -1590261322 ^ -1590261324));
        this.head.addNamedBox(QuadrupedModel3.headBoxName2((int) ((long) -1828134230 ^ -1828156634), 0xd95a9a43fb7a3c32L ^ 0xf121056ec9834862L ^ methodKey), -2.0f, -3.0f, 0.0f, (int) ((long) 300045604 ^ 300045605), (int) ((long) -79133151 ^ -79133152), (int) ((long) 1281808859 ^ 1281808857));
        this.head.addNamedBox(QuadrupedModel3.headBoxName3((int) ((long) 1651513125 ^ 1651519589), 0xba8b9a02a7b16752L ^ 0xfd790c485219ddccL ^ methodKey), 1.0f, -3.0f, 0.0f, (int) ((long) -170668796 ^ -170668795), (int) ((long) 1798387753 ^ 1798387752), (int) ((long) -1991944535 ^ -1991944533));
        // These rest positions equal the ones renderChildren writes at the start of each call, so
        // the model looks the same before the first pose is applied.
        this.head.setRotationPoint(0.0f, 15.0f, -9.0f);
        // Body, neck, tail and limb parts take two integer texture offsets instead of a name.
        this.body = new ModelPart(this, (int) ((long) -911907539 ^ -911907527), (int) ((long) -797385493 ^ -797385493));
        this.body.addBox(-2.0f, 3.0f, -8.0f, (int) ((long) 355224118 ^ 355224114), (int) ((long) 1072446731 ^ 1072446747), (int) ((long) 1759964082 ^ 1759964084), 0.0f);
        this.body.setRotationPoint(0.0f, 12.0f, -10.0f);
        this.neck = new ModelPart(this, (int) ((long) -1383437352 ^ -1383437352), (int) ((long) -917738196 ^ -917738205));
        this.neck.addBox(-0.5f, 0.0f, 0.0f, (int) ((long) -1442376978 ^ -1442376977), (int) ((long) -1628121468 ^ -1628121460), (int) ((long) -1944068645 ^ -1944068646));
        // The neck's starting angle of 0.9 rad matches the value renderChildren resets it to.
        this.neck.rotateAngleX = 0.9f;
        this.neck.setRotationPoint(0.0f, 15.0f, 8.0f);
        this.tail = new ModelPart(this, (int) ((long) 1324287579 ^ 1324287583), (int) ((long) -1376267289 ^ -1376267288));
        this.tail.addBox(-0.5f, 0.0f, 0.0f, (int) ((long) 884689868 ^ 884689869), (int) ((long) 926670806 ^ 926670814), (int) ((long) 1360306771 ^ 1360306770));
        this.tail.setRotationPoint(0.0f, 20.0f, 14.0f);
        this.leftArm = new ModelPart(this, (int) ((long) -974626608 ^ -974626600), (int) ((long) 1404885504 ^ 1404885517));
        this.leftArm.addBox(-1.0f, 0.0f, 1.0f, (int) ((long) 1994643408 ^ 1994643410), (int) ((long) 131178610 ^ 131178612), (int) ((long) -1345440890 ^ -1345440892));
        // The left and right arms are mirrored at X = +1.1 and -1.1, and the legs at +1.2 and
        // -1.2; the other coordinates match.
        this.leftArm.setRotationPoint(1.1f, 18.0f, 5.0f);
        this.rightArm = new ModelPart(this, (int) ((long) 363335577 ^ 363335569), (int) ((long) -1408006958 ^ -1408006945));
        this.rightArm.addBox(-1.0f, 0.0f, 1.0f, (int) ((long) 1688824778 ^ 1688824776), (int) ((long) 1975327552 ^ 1975327558), (int) ((long) 200062657 ^ 200062659));
        this.rightArm.setRotationPoint(-1.1f, 18.0f, 5.0f);
        this.leftLeg = new ModelPart(this, (int) ((long) -356214805 ^ -356214845), (int) ((long) -510950002 ^ -510950002));
        this.leftLeg.addBox(-1.0f, 0.0f, 0.0f, (int) ((long) -1456624768 ^ -1456624766), (int) ((long) 118047994 ^ 118047984), (int) ((long) 902234187 ^ 902234185));
        this.leftLeg.setRotationPoint(1.2f, 13.8f, -5.0f);
        this.rightLeg = new ModelPart(this, (int) ((long) -899524824 ^ -899524864), (int) ((long) -1406877492 ^ -1406877492));
        this.rightLeg.addBox(-1.0f, 0.0f, 0.0f, (int) ((long) 1418685444 ^ 1418685446), (int) ((long) 1113800703 ^ 1113800693), (int) ((long) -261485900 ^ -261485898));
        this.rightLeg.setRotationPoint(-1.2f, 13.8f, -5.0f);
    }

    // Decrypts the table entry selected by id and seed once, then serves it from the cache.
    private static String decodeString(int id, long seed) {
        try {
            // The table index mixes the call's id with low bits of the seed and a fixed constant.
            // A wrong id or seed can therefore select a different entry or fall outside the table.
            int index = id ^ (int) (seed & (0x68435550b6090790L ^ 0x68435550b609786fL))
                    ^ (int) ((long) -1122735562 ^ -1122732611);
            // Only a miss decrypts; later calls with the same index return the cached string
            // without touching any cipher.
            if (decodedStrings[index] == null) {
                Object[] cached;
                threadCache: {
                    try {
                        // Cipher objects are looked up per thread id and created on first use by
                        // that thread.
                        Long threadId = Thread.currentThread().getId();
                        cached = (Object[]) cipherCache.get(threadId);
                        if (cached != null) {
                            break threadCache;
                        }
                        // Slot layout: the Cipher, then the SecretKeyFactory, then the
                        // IvParameterSpec, read back by the same indices below.
                        cached = new Object[(int) ((long) -1855733810 ^ -1855733811)];
                        cached[(int) ((long) -362547676 ^ -362547676)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[(int) ((long) 1453540487 ^ 1453540486)] = SecretKeyFactory.getInstance("DES");
                        cached[(int) ((long) -1119140072 ^ -1119140070)] = new IvParameterSpec(new byte[(int) ((long) -1358380650 ^ -1358380642)]);
                        cipherCache.put(threadId, cached);
                    } catch (Exception exception) {
                        // Failure to create the cipher objects is wrapped with a fixed message.
                        throw new RuntimeException("flashy/gn", exception);
                    }
                    if (checksDisabled) {
                        throw null;
                    }
                }
                // The key is derived from the seed with the same shift scheme as the static
                // initializer, so each call site's seed selects its own DES key.
                byte[] keyBytes = new byte[(int) ((long) -1656318482 ^ -1656318490)];
                keyBytes[(int) ((long) 620555860 ^ 620555860)] = (byte) (int) (seed >>> (int) ((long) -1378275914 ^ -1378275954));
                int keyIndex = (int) ((long) 997449781 ^ 997449780);
                while (keyIndex < (int) ((long) 824511698 ^ 824511706)) {
                    keyBytes[keyIndex] = (byte) (int) (seed << keyIndex * (int) ((long) -480428235 ^ -480428227)
                            >>> (int) ((long) 1321284256 ^ 1321284248));
                    keyIndex++;
                    if (checksDisabled) {
                        throw null;
                    }
                }
                DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cached[(int) ((long) -1365317716 ^ -1365317715)]).generateSecret(desKeySpec);
                ((Cipher) cached[(int) ((long) -1538739319 ^ -1538739319)])
                        .init((int) ((long) -267059727 ^ -267059725), secretKey,
                        (IvParameterSpec) cached[(int) ((long) -1131131399 ^ -1131131397)]);
                // ISO-8859-1 turns each stored char back into one ciphertext byte.
                byte[] encoded = encodedStrings[index].getBytes("ISO-8859-1");
                decodedStrings[index] = QuadrupedModel3.decodeBytes(((Cipher) cached[(int) ((long) 715600895 ^ 715600895)]).doFinal(encoded));
            }
            return decodedStrings[index];
        } catch (Throwable throwable) {
            throw QuadrupedModel3.rethrow(throwable);
        }
    }

    // Decodes modified UTF-8 style bytes into a string.
    private static String decodeBytes(byte[] bytes) {
        // count is the number of chars written so far. It trails index because a multi-byte
        // sequence yields one char.
        int count = (int) ((long) 1935569148 ^ 1935569148);
        int length;
        // Each char consumes at least one byte, so the byte count is enough room for the output.
        char[] chars = new char[length = bytes.length];
        int index = (int) ((long) 1688731953 ^ 1688731953);
        while (index < length) {
            int value;
            // Masking the signed byte yields a non-negative value. Lead values below the first
            // threshold are copied as single chars.
            if ((value = (int) ((long) -1806475042 ^ -1806475231) & bytes[index]) < (int) ((long) 1350767941 ^ 1350768005)) {
                chars[count++] = (char) value;
                if (checksDisabled) {
                    throw null;
                }
            } else if (value < (int) ((long) -1130952445 ^ -1130952221)) {
                // Two-byte form: bits of the lead byte are shifted up and the next byte's low bits
                // are ORed in, consuming one extra byte.
                char high = (char) ((char) (value & (int) ((long) 1206914089 ^ 1206914102))
                        << (int) ((long) -223070188 ^ -223070190));
                index++;
                char combined = (char) (high | (char) (bytes[index] & (int) ((long) 1299993241 ^ 1299993254)));
                chars[count++] = combined;
                if (checksDisabled) {
                    throw null;
                }
            } else if (index < length - (int) ((long) 314339435 ^ 314339433)) {
                char high = (char) ((char) (value & (int) ((long) 1203177118 ^ 1203177105))
                        << (int) ((long) -1193869513 ^ -1193869509));
                index++;
                char middle = (char) (high | (char) (bytes[index] & (int) ((long) -553861408 ^ -553861409))
                        << (int) ((long) 1620707994 ^ 1620707996));
                index++;
                char combined = (char) (middle | (char) (bytes[index] & (int) ((long) 2070947060 ^ 2070947019)));
                chars[count++] = combined;
            }
            index++;
            if (checksDisabled) {
                throw null;
            }
        }
        // Only the first count chars are kept; unused array slots at the end are dropped.
        return new String(chars, (int) ((long) 395980934 ^ 395980934), count);
    }

    /**
     * The unchecked cast lets a checked Throwable escape without being declared. The method never
     * returns normally, and its return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Builds a MutableCallSite whose target collects all call arguments into an Object[]. The
     * lookup, the site and the name are bound in front, and the result is cast back to the site's
     * own type. That type matches methodType, which CallLinkage.site checks afterwards.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = bootstrapHandle1().asCollector(Object[].class, methodType.parameterCount());
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, (int) ((long) -1330147058 ^ -1330147058), new Object[]{lookup, mutableCallSite, name}), methodType));
        }
        catch (Exception exception) {
            // The message carries the name and type that failed to bind.
            throw new RuntimeException(new StringBuilder().append("flashy/gn").append(" : ").append(name).append(" : ").append(methodType.toString()).toString(), exception);
        }
        if (checksDisabled) {
            throw null;
        }
        return mutableCallSite;
    }

    // Resolves the string once and rebinds the call site to a constant.
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object[] arguments) {
        // arguments[0] is the int id and arguments[1] the long seed, boxed by the collector built
        // in bootstrap.
        String resolved = QuadrupedModel3.decodeString(((Integer) arguments[(int) ((long) -562583560 ^ -562583560)]).intValue(), ((Long) arguments[(int) ((long) -1095025821 ^ -1095025822)]).longValue());
        MethodHandle methodHandle = MethodHandles.constant(String.class, resolved);
        // dropArguments keeps the (int, long)String signature, so later invokeExact calls still
        // match while ignoring their arguments.
        mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, (int) ((long) -762470866 ^ -762470866), new Class[]{Integer.TYPE, Long.TYPE}));
        return resolved;
    }

    /**
     * Cell 1 caches the static bootstrap handle with type bootstrapType0. A lookup failure is
     * cached as a LinkageError too, so each later call rethrows the same error instead of
     * retrying.
     */
    private static MethodHandle bootstrapHandle0() {
        CallLinkage callLinkage = CallLinkage.cells.get(1);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(1, MethodHandles.lookup().findStatic(QuadrupedModel3.class, "", QuadrupedModel3.bootstrapType0()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                // A ReflectiveOperationException is converted by failure into the matching
                // LinkageError before it is stored.
                callLinkage = CallLinkage.keep(1, null, CallLinkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) callLinkage.get();
    }

    /**
     * The usual bootstrap signature (Lookup, String, MethodType) returning CallSite, matching
     * bootstrap.
     */
    private static MethodType bootstrapType0() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The call-site type every name lookup uses: an int id and a long seed returning String.
     */
    private static MethodType bootstrapType1() {
        Class<?>[] parameters = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same caching scheme as bootstrapHandle0, in cell 10, for the handle with type
     * bootstrapType2. bootstrap calls it to build each call site's first target.
     */
    private static MethodHandle bootstrapHandle1() {
        CallLinkage callLinkage = CallLinkage.cells.get(10);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(10, MethodHandles.lookup().findStatic(QuadrupedModel3.class, "", QuadrupedModel3.bootstrapType2()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                callLinkage = CallLinkage.keep(10, null, CallLinkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(10, null, linkageError);
            }
        }
        return (MethodHandle) callLinkage.get();
    }

    private static MethodType bootstrapType2() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 0 holds this lookup's call site, created on first call. invokeExact needs the exact
     * (int, long)String type, which the int, long arguments and the String cast supply.
     */
    private static String textureName0(int id, long seed) {
        CallLinkage callLinkage = CallLinkage.cells.get(0);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(0, CallLinkage.site(QuadrupedModel3.bootstrapHandle0(), MethodHandles.lookup(), "", QuadrupedModel3.bootstrapType1()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(0, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            // Whatever the target throws is passed on unchanged through CallLinkage.pass.
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as textureName0, using cell 2.
     */
    private static String textureName1(int id, long seed) {
        CallLinkage callLinkage = CallLinkage.cells.get(2);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(2, CallLinkage.site(QuadrupedModel3.bootstrapHandle0(), MethodHandles.lookup(), "", QuadrupedModel3.bootstrapType1()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern, using cell 3.
     */
    private static String textureName2(int id, long seed) {
        CallLinkage callLinkage = CallLinkage.cells.get(3);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(3, CallLinkage.site(QuadrupedModel3.bootstrapHandle0(), MethodHandles.lookup(), "", QuadrupedModel3.bootstrapType1()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern, using cell 4.
     */
    private static String textureName3(int id, long seed) {
        CallLinkage callLinkage = CallLinkage.cells.get(4);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(4, CallLinkage.site(QuadrupedModel3.bootstrapHandle0(), MethodHandles.lookup(), "", QuadrupedModel3.bootstrapType1()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern, using cell 5; supplies the name given to the head part.
     */
    private static String headName(int id, long seed) {
        CallLinkage callLinkage = CallLinkage.cells.get(5);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(5, CallLinkage.site(QuadrupedModel3.bootstrapHandle0(), MethodHandles.lookup(), "", QuadrupedModel3.bootstrapType1()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern, using cell 6; the first head box name.
     */
    private static String headBoxName0(int id, long seed) {
        CallLinkage callLinkage = CallLinkage.cells.get(6);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(6, CallLinkage.site(QuadrupedModel3.bootstrapHandle0(), MethodHandles.lookup(), "", QuadrupedModel3.bootstrapType1()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern, using cell 7.
     */
    private static String headBoxName1(int id, long seed) {
        CallLinkage callLinkage = CallLinkage.cells.get(7);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(7, CallLinkage.site(QuadrupedModel3.bootstrapHandle0(), MethodHandles.lookup(), "", QuadrupedModel3.bootstrapType1()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(7, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern, using cell 8.
     */
    private static String headBoxName2(int id, long seed) {
        CallLinkage callLinkage = CallLinkage.cells.get(8);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(8, CallLinkage.site(QuadrupedModel3.bootstrapHandle0(), MethodHandles.lookup(), "", QuadrupedModel3.bootstrapType1()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(8, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern, using cell 9.
     */
    private static String headBoxName3(int id, long seed) {
        CallLinkage callLinkage = CallLinkage.cells.get(9);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(9, CallLinkage.site(QuadrupedModel3.bootstrapHandle0(), MethodHandles.lookup(), "", QuadrupedModel3.bootstrapType1()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(9, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Holds either a linked value or the LinkageError from linking it. The shared cells array
     * gives each call site or handle its own slot, from 0 to 10.
     */
    private static final class CallLinkage {
        final LinkageError error;
        static final AtomicReferenceArray<CallLinkage> cells;
        final Object value;

        CallLinkage(Object value, LinkageError linkageError) {
            this.value = value;
            this.error = linkageError;
        }

        /**
         * compareAndSet installs an entry only into an empty cell. The method returns the cell's
         * contents, so racing threads all end up using the entry stored first, and a losing
         * thread's value is discarded.
         */
        static CallLinkage keep(int cell, Object value, LinkageError linkageError) {
            cells.compareAndSet(cell, null, new CallLinkage(value, linkageError));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown on every call, so a failed link keeps failing the same way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type). arguments[2] is the expected
         * MethodType, and the result must be a CallSite whose target has exactly that type. Errors
         * pass through as they are, and any other Throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object ... arguments) {
            try {
                Object made = methodHandle.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is a Lookup. The handle's
         * result is passed through an identity of the class in arguments[2], which casts it to
         * that class.
         */
        static Object constant(MethodHandle methodHandle, Object ... arguments) {
            try {
                if (methodHandle.type().parameterCount() < 2
                        || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Prefers an existing LinkageError cause. Otherwise it picks IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError by exception type, falling back to
         * IncompatibleClassChangeError. The new error's cause is the original's cause, or the
         * exception itself if it has none.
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
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Same unchecked rethrow as the outer rethrow; the return type lets callers write throw
         * pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }

        static {
            // Eleven cells, one for each index 0 through 10 used by the lookup and handle methods
            // above.
            cells = new AtomicReferenceArray<>(11);
        }
    }

}
