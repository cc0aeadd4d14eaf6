/*
 * Builds and animates a segmented flying creature model. The constructor registers texture offsets
 * and assembles a tree of ModelPart boxes: head with jaw, neck, body, wing with tip, and front and
 * rear leg chains. render then poses and draws that tree each frame from the entity's wing phase
 * and its per-segment yaw and pitch history, using the partial-tick fraction that
 * setLivingAnimations must store first. Every string the constructor passes comes from a
 * stringSite method. Each such method links a MutableCallSite on first use, whose target runs a
 * second DES decryption over an entry of the table the static initializer filled, then relinks
 * itself to return that string as a constant.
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
 * Renders the neck and tail by posing and drawing one reused ModelPart many times. Legs, wings and
 * the jaw are drawn through their parents' child lists, so render only sets their angles.
 */
public class AnimatedModel extends BaseModel {

    /**
     * The foot and tip parts are attached as children in the constructor (frontLegTip under
     * frontLeg, frontFoot under frontLegTip, and the same for the rear chain), so each is drawn
     * when the top part of its chain is rendered.
     */
    private ModelPart rearLegTip;
    private ModelPart frontFoot;
    private ModelPart jaw;
    private ModelPart rearFoot;
    /**
     * Interpolation fraction between the previous and current tick, written by setLivingAnimations
     * and read throughout render; a stale value only makes the pose lag by part of a tick.
     */
    private float partialTicks;
    /**
     * Assigned once by the static initializer with 46 strings produced by the first DES pass,
     * indexed by slot; decodeString decrypts an entry again with a per-call key before use.
     */
    private static final String[] encryptedStrings;
    /**
     * Computed once during class initialisation from KeyDerivation with this class as argument;
     * the static initializer and the constructor both XOR it with fixed constants to get their
     * keys, so it must be initialised before either runs, which field order guarantees.
     */
    private static final long seed = KeyDerivation.of(0x1a49e4b014272eb5L ^ 0xb238154f6c4f2708L,
            0xedb52e32b25669afL ^ 0xa9b47a49557b66dcL, MethodHandles.lookup().lookupClass())
            .derive(0x293ff08d303d03a3L ^ 0x293f32aae6ae2cc1L);
    private ModelPart frontLegTip;
    /**
     * Per-thread cache keyed by thread id, whose value is a three-element array holding a Cipher,
     * a SecretKeyFactory and a zero IV, so decodeString does not look these up on every call from
     * the same thread.
     */
    private static final Map threadCache = new HashMap<>(13);
    private ModelPart wingTip;
    /**
     * Memo of fully decoded strings, the same length (46) as encryptedStrings; a null entry means
     * that slot has not been decoded yet.
     */
    private static final String[] decodedStrings;
    private ModelPart frontLeg;
    /**
     * The wing is posed and drawn twice per frame, once per side, with the second pass mirrored by
     * a negative x scale.
     */
    private ModelPart wing;
    private ModelPart head;
    private ModelPart body;
    private ModelPart rearLeg;
    /**
     * A single neck part stands in for all five neck segments and all twelve tail segments; render
     * overwrites its angles and rotation point before every draw.
     */
    private ModelPart neck;
    /**
     * While true, every guarded point in this class executes throw null and so fails with a
     * NullPointerException.
     */
    public static boolean checksDisabled;

    /**
     * Draws the whole creature inside one pushed matrix: neck chain from segment 5 towards the
     * head, head, body and both wing/leg sides inside a nested matrix rolled about the body, then
     * a twelve-segment tail chain. Segment offsets come from getSegmentOffsets, where index 0 is
     * the value for the head and [0]/[1] are a yaw and a pitch in degrees.
     */
    @Override
    public void render(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float headYaw,
            float headPitch, float scale) {
        // The result is negated here, so isActive is true when Flags reports inactive; it is read
        // by the neck loop condition below.
        final boolean isActive = !Flags.isActive();
        GlStateManager.pushMatrix();
        // The entity is cast without a check, so a caller passing any other Entity gets a
        // ClassCastException before anything is drawn (the matrix is already pushed at that
        // point).
        SegmentedFlyingBoss dragonentity = (SegmentedFlyingBoss) entity;
        // Linear interpolation of the wing phase: with prev 0.2, current 0.3 and partialTicks 0.5,
        // animTime is 0.2 + 0.1 * 0.5 = 0.25.
        float animTime = dragonentity.prevWingPhase
            + (dragonentity.wingPhase - dragonentity.prevWingPhase)
            * this.partialTicks;
        // Jaw opening is (sin(2πt) + 1) * 0.2, so it stays within 0 to 0.4 radians; at t = 0.25
        // sin is 1 and the jaw opens fully to 0.4.
        this.jaw.rotateAngleX = (float) (Math.sin(
                (double) (animTime * (float) Math.PI * 2.0F)) + 1.0D)
            * 0.2F;
        // Raw bob value s = sin(2πt − 1) + 1, which lies between 0 and 2 and lags the jaw by one
        // radian of phase.
        float bob = (float) (Math.sin((double) (animTime
                    * (float) Math.PI * 2.0F - 1.0F)) + 1.0D);
        // Shapes s into (s² + 2s) * 0.05, ranging 0 to 0.4; at s = 2 this is (4 + 4) * 0.05 = 0.4,
        // at s = 1 it is 0.15. The result drives both the body offset and every leg angle below.
        bob = (bob * bob * 1.0F + bob * 2.0F) * 0.05F;
        // Lowers the whole model by 2 minus the bob and shifts it 3 units back, then tilts it
        // about the x axis by twice the bob, so the body rises and pitches as the wings beat.
        GlStateManager.translate(0.0F, bob - 2.0F, -3.0F);
        GlStateManager.rotate(bob * 2.0F, 1.0F, 0.0F, 0.0F);

        // The neck chain starts at the point (0, 20, −12); each segment is placed at the current
        // point and then moves it 10 units along its own direction.
        float pointX = 0.0F;
        float angleScale = 1.5F;
        // Segment 6 is the reference pose: every neck and head yaw and pitch below is taken
        // relative to it, so only bends between segments show up.
        double[] baseOffsets = dragonentity.getSegmentOffsets(6, this.partialTicks);
        // Roll is the wrapped yaw difference between segments 5 and 10; for yaws 170 and −170 the
        // raw 340 wraps to −20, so the body rolls by −20 degrees scaled later.
        float roll = this.wrapDegrees(dragonentity.getSegmentOffsets(5, this.partialTicks)[0]
                - dragonentity.getSegmentOffsets(10, this.partialTicks)[0]);
        // Average yaw sits halfway between segments 5 and 10: continuing the example, wrap(170 +
        // (−20) / 2) = 160, and neck and tail roll are measured against it.
        float averageYaw = this.wrapDegrees(dragonentity.getSegmentOffsets(5, this.partialTicks)[0]
                + roll / 2.0F);
        // The same 2πt angle feeds the per-segment pitch wave, offset by 0.45 radians per segment
        // index.
        float phase = animTime * (float) Math.PI * 2.0F;
        float pointY = 20.0F;
        float pointZ = -12.0F;

        // While the flag is set, the last neck segment keeps being re-rendered at the head's position
        for (int j = 0; j < 5 || isActive; ++j) {
            double[] segmentOffsets;
            // For j 0 to 4 this reads segments 5, 4, 3, 2 and 1, walking from the body end of the
            // neck towards the head.
            if (j < 5) {
                segmentOffsets = dragonentity.getSegmentOffsets(5 - j, this.partialTicks);
                if (checksDisabled) {
                    throw null;
                }
            } else {
                // Beyond the first five passes the head is moved to the current end point and the
                // head's own offsets (segment 0) drive the neck pose.
                this.head.rotationPointY = pointY;
                this.head.rotationPointZ = pointZ;
                this.head.rotationPointX = pointX;
                segmentOffsets = dragonentity.getSegmentOffsets(0, this.partialTicks);
            }
            // Small undulation: cos(0.45j + phase) * 0.15 gives each segment a pitch of up to 0.15
            // radians, shifted along the neck so the wave travels.
            float pitch = (float) Math.cos((double) ((float) j * 0.45F + phase)) * 0.15F;
            // Yaw relative to segment 6, converted from degrees to radians and amplified 1.5×; a
            // 10 degree bend becomes about 0.26 radians.
            this.neck.rotateAngleY = this.wrapDegrees(segmentOffsets[0] - baseOffsets[0])
                * (float) Math.PI / 180.0F * angleScale;
            // Pitch is amplified five times as much as yaw (angleScale * 5 = 7.5), on top of the
            // undulation wave.
            this.neck.rotateAngleX = pitch + (float) (segmentOffsets[1] - baseOffsets[1])
                * (float) Math.PI / 180.0F * angleScale * 5.0F;
            // Roll is the negated yaw difference from the average yaw, so segments turned past the
            // body's mid-heading lean the opposite way.
            this.neck.rotateAngleZ = -this.wrapDegrees(segmentOffsets[0] - averageYaw)
                * (float) Math.PI / 180.0F * angleScale;
            // The segment is pinned at the point reached so far before that point is advanced, so
            // each segment starts where the previous one ended.
            this.neck.rotationPointY = pointY;
            this.neck.rotationPointZ = pointZ;
            this.neck.rotationPointX = pointX;
            // Advances the point 10 units along the segment's direction: y grows with sin(pitch),
            // z and x shrink with cos(yaw)·cos(pitch) and sin(yaw)·cos(pitch). With yaw and pitch
            // both 0 each step moves z by −10, so five segments take z from −12 to −62.
            pointY = (float) ((double) pointY + Math.sin(
                        (double) this.neck.rotateAngleX) * 10.0D);
            pointZ = (float) ((double) pointZ - Math.cos((double) this.neck.rotateAngleY) * Math.cos(
                        (double) this.neck.rotateAngleX) * 10.0D);
            pointX = (float) ((double) pointX - Math.sin(
                        (double) this.neck.rotateAngleY) * Math.cos((double) this.neck.rotateAngleX) * 10.0D);
            // Must be drawn here, inside the loop, because the next pass overwrites the same
            // part's angles and position.
            this.neck.render(scale);
        }

        // The head sits at the end point the neck loop left behind.
        this.head.rotationPointY = pointY;
        this.head.rotationPointZ = pointZ;
        this.head.rotationPointX = pointX;
        // The head uses segment 0 with a scale of 1 rather than 1.5, so it turns less sharply than
        // the neck segments; its x rotation is not changed here.
        double[] headOffsets = dragonentity.getSegmentOffsets(0, this.partialTicks);
        this.head.rotateAngleY = this.wrapDegrees(headOffsets[0] - baseOffsets[0])
            * (float) Math.PI / 180.0F * 1.0F;
        this.head.rotateAngleZ = -this.wrapDegrees(headOffsets[0] - averageYaw)
            * (float) Math.PI / 180.0F * 1.0F;
        // Rendering the head also draws the jaw, which the constructor added as its child.
        this.head.render(scale);
        // Nested matrix so the body roll below does not affect the tail, which is drawn after the
        // matching pop.
        GlStateManager.pushMatrix();
        // Translate–rotate–translate back makes the roll pivot around y = 1 rather than the
        // origin; the angle is −roll × 1.5, for roll −20 that is 30 degrees about z.
        GlStateManager.translate(0.0F, 1.0F, 0.0F);
        GlStateManager.rotate(-roll * angleScale * 1.0F, 0.0F, 0.0F, 1.0F);
        GlStateManager.translate(0.0F, -1.0F, 0.0F);
        // Cleared because the body's roll is applied through the matrix above, not through the
        // part.
        this.body.rotateAngleZ = 0.0F;
        this.body.render(scale);

        // Two passes, one per side: the first draws one side, then the x scale is negated so the
        // second pass draws the mirror image with the same angles.
        for (int side = 0; side < 2; ++side) {
            // Culling is enabled again on every pass.
            GlStateManager.enableCull();
            float wingPhase = animTime * (float) Math.PI * 2.0F;
            if (checksDisabled) {
                throw null;
            }
            // Wing pose from phase p: x swings between −0.075 and 0.325 radians, z between −0.7
            // and 0.9 (from (sin p + 0.125) × 0.8), so the wing flaps up and down once per cycle.
            this.wing.rotateAngleX = 0.125F - (float) Math.cos((double) wingPhase) * 0.2F;
            this.wing.rotateAngleY = 0.25F;
            this.wing.rotateAngleZ = (float) (Math.sin((double) wingPhase) + 0.125D) * 0.8F;
            // The tip leads the wing by 2 radians of phase, giving a z between −1.125 and 0.375
            // radians so the outer wing bends behind the inner stroke.
            this.wingTip.rotateAngleZ = -(float) (Math.sin((double) (wingPhase + 2.0F)) + 0.5D) * 0.75F;
            // Leg joints hold fixed bends plus a tenth of the bob; with bob at its 0.4 maximum the
            // rear leg is at 1.04 radians and the front leg tip at −0.54.
            this.rearLeg.rotateAngleX = 1.0F + bob * 0.1F;
            this.rearLegTip.rotateAngleX = 0.5F + bob * 0.1F;
            this.rearFoot.rotateAngleX = 0.75F + bob * 0.1F;
            this.frontLeg.rotateAngleX = 1.3F + bob * 0.1F;
            this.frontLegTip.rotateAngleX = -0.5F - bob * 0.1F;
            this.frontFoot.rotateAngleX = 0.75F + bob * 0.1F;
            // Wing, front leg and rear leg are the roots of their chains, so their tips and feet
            // are drawn through the child links.
            this.wing.render(scale);
            this.frontLeg.render(scale);
            this.rearLeg.render(scale);
            // Mirroring across x reverses polygon winding for everything drawn after it, and the
            // scale accumulates, so the second pass is the only mirrored one.
            GlStateManager.scale(-1.0F, 1.0F, 1.0F);
            // After the first side, GL front faces (1028) are culled instead of back faces,
            // because the mirrored geometry's outward faces now wind the other way.
            if (side == 0) {
                GlStateManager.cullFace(1028);
            }
        }

        // Ends the rolled body matrix; the tail is drawn in the outer matrix only.
        GlStateManager.popMatrix();
        // Restores back-face culling (1029) and then turns culling off before the tail is drawn.
        GlStateManager.cullFace(1029);
        GlStateManager.disableCull();
        // Multiplied by zero, so the tail pitch starts at 0 and comes only from the wave
        // accumulated below.
        float tailPitch = -(float) Math.sin(
                (double) (animTime * (float) Math.PI * 2.0F)) * 0.0F;
        float tailPhase = animTime * (float) Math.PI * 2.0F;
        // The tail chain starts at (0, 10, 60), behind the body.
        float tailY = 10.0F;
        float tailZ = 60.0F;
        float tailX = 0.0F;
        // Segment 11 is the tail's reference pose, just as segment 6 is for the neck.
        double[] tailBase = dragonentity.getSegmentOffsets(11, this.partialTicks);

        // Twelve tail segments read entity segments 12 to 23 in order, moving away from the body.
        for (int i1 = 0; i1 < 12; ++i1) {
            double[] tailOffsets = dragonentity.getSegmentOffsets(12 + i1, this.partialTicks);
            // The pitch wave is added to the running value rather than replacing it, so each
            // segment bends 0.05 × sin(...) further than the previous one and the wave compounds
            // along the tail.
            tailPitch = (float) ((double) tailPitch + Math.sin(
                        (double) ((float) i1 * 0.45F + tailPhase)) * 0.05000000074505806D);
            // The extra 180 degrees points tail segments backwards: with no yaw offset the angle
            // is π, cos π is −1, so each step adds 10 to z and twelve segments carry the tail from
            // z 60 to 180.
            this.neck.rotateAngleY = (this.wrapDegrees(tailOffsets[0] - tailBase[0]) * angleScale + 180.0F)
                * (float) Math.PI / 180.0F;
            this.neck.rotateAngleX = tailPitch + (float) (tailOffsets[1] - tailBase[1])
                * (float) Math.PI / 180.0F * angleScale * 5.0F;
            // Unlike the neck, the tail roll is not negated.
            this.neck.rotateAngleZ = this.wrapDegrees(tailOffsets[0] - averageYaw)
                * (float) Math.PI / 180.0F * angleScale;
            // Each tail segment is placed at the current point before the point is advanced, in
            // the same way as the neck.
            this.neck.rotationPointY = tailY;
            this.neck.rotationPointZ = tailZ;
            this.neck.rotationPointX = tailX;
            // Same advance rule as the neck: 10 units along the direction given by the just-set
            // yaw and pitch.
            tailY = (float) ((double) tailY + Math.sin(
                        (double) this.neck.rotateAngleX) * 10.0D);
            tailZ = (float) ((double) tailZ - Math.cos((double) this.neck.rotateAngleY) * Math.cos(
                        (double) this.neck.rotateAngleX) * 10.0D);
            tailX = (float) ((double) tailX - Math.sin(
                        (double) this.neck.rotateAngleY) * Math.cos((double) this.neck.rotateAngleX) * 10.0D);
            // Drawn inside the loop because the next pass reuses the neck part with new values.
            this.neck.render(scale);
        }

        // Balances the first pushMatrix at the start of render.
        GlStateManager.popMatrix();
    }

    /**
     * Only records partialTicks for the next render call; the other arguments are ignored.
     */
    @Override
    public void setLivingAnimations(Entity2 entity, float limbSwing, float limbSwingAmount, float partialTicks) {
        this.partialTicks = partialTicks;
    }

    /**
     * Wraps a degree angle into [−180, 180) by adding or subtracting whole turns: 350 becomes −10,
     * −190 becomes 170, exactly 180 becomes −180, and 540 takes two passes to reach −180.
     */
    private float wrapDegrees(double angle) {
        if (checksDisabled) {
            throw null;
        }

        // The upper bound is inclusive, so 180 itself is moved down to −180.
        while (angle >= 180.0D) {
            angle -= 360.0D;
        }

        if (checksDisabled) {
            throw null;
        }

        // The lower bound is exclusive, so −180 is left unchanged.
        while (angle < -180.0D) {
            angle += 360.0D;
        }

        // Narrowed to float only after wrapping, keeping the subtraction in double precision.
        return (float) angle;
    }

    // Decrypts the class's string table
    static {
        // Any failure, including padding or key errors from the cipher, is rethrown unchanged by
        // rethrow, which makes class initialisation fail.
        try {
            // The table key is the class seed XORed with a fixed constant, so it changes whenever
            // KeyDerivation yields a different seed.
            long key = seed ^ (0xe1582e711ca95387L ^ 0xe15868545dbab3dbL);

            // DES in CBC mode with PKCS5 padding, so each ciphertext chunk must be a whole number
            // of 8-byte blocks.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 2 is Cipher.DECRYPT_MODE.
            int mode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits the 64-bit key big-endian: byte 0 is the top 8 bits, and byte i is the key
            // shifted left 8i bits then right 56; for 0x0102030405060708 this yields 01, 02, ...
            // 08.
            keyBytes[0] = (byte) (key >>> 56);

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                if (checksDisabled) {
                    throw null;
                }
            }

            // A zero IV is used, so the first block of each chunk decrypts without an external
            // offset; every doFinal call resets the cipher for the next chunk.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(new byte[8]));

            // Room for 46 strings, matching the lengths of decodedStrings and the slots
            // decodeString can read.
            String[] strings = new String[46];
            int count = 0;
            // Packed input: the first chunk of a run has a preset length, and every later chunk is
            // preceded by one char whose code gives its length.
            String data = "";
            int length = "".length();
            // Length of the first chunk in the first run.
            int chunkLength = 32;
            // Starts at −1 because the loop increments before reading, so the first chunk begins
            // at offset 0.
            int offset = -1;

            chunks:
            while (true) {
                // Skips the length char just read (or moves from −1 to 0 on the first pass).
                ++offset;
                String chunk = data.substring(offset, offset + chunkLength);
                int state = -1;
                if (checksDisabled) {
                    throw null;
                }

                do {
                    // ISO-8859-1 maps each char 0 to 255 to exactly one byte, so chunk chars come
                    // back as the original ciphertext bytes; the plaintext is decoded by
                    // bytesToString and interned.
                    String decoded = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();

                    // state −1 marks chunks of the first run (default branch), state 0 marks
                    // chunks of the second run.
                    switch (state) {
                        case 0:
                            // In the second run, more chunks loop back through the do-while with
                            // state still 0.
                            strings[count++] = decoded;
                            // Moves past the chunk; if input remains, the char at the new offset
                            // is the next chunk's length.
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (checksDisabled) {
                                    throw null;
                                }
                                break;
                            }

                            // When the second run is exhausted the collected strings are published
                            // and the decoded memo is allocated empty, ending the initializer.
                            encryptedStrings = strings;
                            decodedStrings = new String[46];
                            if (checksDisabled) {
                                throw null;
                            }
                            break chunks;
                        // First-run chunks restart the outer loop through continue chunks, which
                        // resets state to −1.
                        default:
                            strings[count++] = decoded;
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (checksDisabled) {
                                    throw null;
                                }
                                // Back to the top, where offset is incremented past the length
                                // char before the next substring.
                                continue chunks;
                            }

                            // First run finished: switch to the second packed run with a preset
                            // first chunk length of 16 and offset reset, then fall out of the
                            // switch to read its first chunk.
                            data = "";
                            length = "".length();
                            chunkLength = 16;
                            offset = -1;
                            break;
                    }

                    // Reads the next chunk for the state-0 pass of the do-while.
                    ++offset;
                    chunk = data.substring(offset, offset + chunkLength);
                    state = 0;
                } while (!checksDisabled);

                throw null;
            }
        } catch (Throwable thrown) {
            // Checked exceptions from the cipher API escape here without being declared.
            throw rethrow(thrown);
        }
    }

    /**
     * Builds a mutable call site of the requested type, initially pointing at a handle that
     * resolves the string on its first call.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Mutable so resolveString can later replace the target with a constant.
        MutableCallSite site = new MutableCallSite(type);

        try {
            // Gathers the call's trailing arguments (two for the (int, long) type) into one
            // Object[], matching the last parameter of the resolver signature.
            MethodHandle handle = constantHandle().asCollector(Object[].class,
                    type.parameterCount());
            // Lookup, site and name are bound as the resolver's first three arguments, so the
            // finished target only takes the call's own arguments.
            Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = name;
            // explicitCastArguments boxes the int and long into Integer and Long for the Object[]
            // and casts the Object result to String, giving a target exactly of the site's type as
            // setTarget requires.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0,
                    arguments), type));
        } catch (Exception e) {
            // The message carries the requested name and method type to identify which link
            // failed.
            throw new RuntimeException(new StringBuilder().append("flashy/ga").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
        }

        if (checksDisabled) {
            throw null;
        }
        return site;
    }

    /**
     * Sets up texture offsets and the part tree. modelScale is not read; all sizes are fixed. Part
     * and box names come from stringSite calls, each given an index and a long made from fixed
     * constants XORed with key, so the values passed depend on the seed.
     */
    public AnimatedModel(float modelScale) {
        super();
        // Per-constructor key derived from the seed, mixed into every stringSite argument below.
        long key = seed ^ (0x851d7c1cafedd670L ^ 0x851d5d2d22a91ae5L);

        // Texture size used for UV mapping; the offsets passed to addTexture lie within 0 to 256
        // except the two negative x values.
        this.textureWidth = 256;
        this.textureHeight = 256;
        // Each addTexture registers a string from a stringSite call with an (x, y) texture offset
        // pair; these must be in place before the boxes that use them are added.
        this.addTexture(stringSite0(79021858 ^ 79027486,
            0x1a5e4a841a57924L ^ 0x22f0df9fbc56fd78L ^ key), 0, 0);
        this.addTexture(stringSite1(2062524131 ^ 2062548839,
            0x887971fef2943bf4L ^ 0xdacf49cd171cc427L ^ key), -56, 88);
        this.addTexture(stringSite2(1948303764 ^ 1948295273,
            0x1901bfa90950cf97L ^ 0x15fc4113fa01b006L ^ key), -56, 144);
        this.addTexture(stringSite3(2080630481 ^ 2080631357,
            0xe64fd71929b617c8L ^ 0x9e68e286b162054eL ^ key), 0, 0);
        this.addTexture(stringSite4(1839583982 ^ 1839590091,
            0xcf8684d01a16f291L ^ 0x8a39afef66ddd4c3L ^ key), 112, 0);
        this.addTexture(stringSite5(-480333739 ^ -480345564,
            0xac947d91aaf443d1L ^ 0xa253e47d340e6fd0L ^ key), 196, 0);
        this.addTexture(stringSite6(679143046 ^ 679149315,
            0x18d4126bd7164010L ^ 0x735b3d9036ea47e9L ^ key), 112, 30);
        this.addTexture(stringSite7(52120191 ^ 52108591,
            0xd8538697f5b31376L ^ 0xeef9bee75237da77L ^ key), 112, 88);
        this.addTexture(stringSite8(-2018410286 ^ -2018398824,
            0xe7e3b7f9c8eef326L ^ 0xea44d392c5fdc013L ^ key), 176, 44);
        this.addTexture(stringSite9(1614325019 ^ 1614317883,
            0x3aa71ec7567ceb56L ^ 0x425f07805998d911L ^ key), 176, 65);
        this.addTexture(stringSite10(1805271019 ^ 1805265480,
            0x7174f909163f0822L ^ 0x5b0687eba6083d7L ^ key), 112, 104);
        this.addTexture(stringSite11(108654098 ^ 108658242,
            0x3541a03aad0a1eafL ^ 0x1bfedf7aa76390adL ^ key), 112, 136);
        this.addTexture(stringSite12(607724526 ^ 607729797,
            0x2ce7234f8f49c2dbL ^ 0x4ff9be4821b47ecL ^ key), 144, 104);
        this.addTexture(stringSite13(-1902677501 ^ -1902693068,
            0xb8d5bc26aed020f0L ^ 0xb85620461434f9a8L ^ key), 192, 104);
        this.addTexture(stringSite14(2108137236 ^ 2108153742,
            0xd809b19a664283f1L ^ 0xd953558087eddd00L ^ key), 226, 138);
        this.addTexture(stringSite15(-1644654388 ^ -1644634290,
            0xb025e24ed809fbf2L ^ 0xcee6d593253baa02L ^ key), 220, 53);
        this.addTexture(stringSite16(-1323706702 ^ -1323706240,
            0xfd6c46b824394382L ^ 0xc7287dde463553c1L ^ key), 0, 0);
        this.addTexture(stringSite17(564226729 ^ 564224143,
            0x5d75e57b60697572L ^ 0x6669cd98ae6de10aL ^ key), 48, 0);
        this.addTexture(stringSite18(1520240807 ^ 1520256906,
            0xd22af89925c49413L ^ 0xcf9a8452fa5f454bL ^ key), 112, 0);
        // Shifts every head box 16 units forward along z, so the first box spans z −24 to −8
        // instead of −8 to 8.
        float offsetZ = -16.0F;
        // The head part; its rotation point is set each frame in render.
        this.head = new ModelPart(this, stringSite19(815867896 ^ 815887907,
                0xfe7ed659f8b6a4b1L ^ 0xa43c59ea7ef9eb09L ^ key));
        this.head.addNamedBox(stringSite20(-2108752592 ^ -2108778432,
            0xf1a11dac992b66c2L ^ 0xb9b3860aa7851de1L ^ key),
            -6.0F, -1.0F, -8.0F + offsetZ, 12, 5, 16);
        this.head.addNamedBox(stringSite21(1881765965 ^ 1881744177,
            0x77281fd59b6139eeL ^ 0x6a15e35a24027cfbL ^ key),
            -8.0F, -8.0F, 6.0F + offsetZ, 16, 16, 16);
        // The boxes added while flipped is true are the two at x −5, mirroring the pair at x 3
        // added after it is reset.
        this.head.flipped = true;
        this.head.addNamedBox(stringSite22(340100758 ^ 340127152,
            0x61f96a6c59d5ce3eL ^ 0x6e85942f60993b70L ^ key),
            -5.0F, -12.0F, 12.0F + offsetZ, 2, 4, 6);
        this.head.addNamedBox(stringSite23(778438132 ^ 778466313,
            0x6e60884c5846a385L ^ 0x7b36e5b3d0fecc1eL ^ key),
            -5.0F, -3.0F, -6.0F + offsetZ, 2, 2, 4);
        // Reset so the later boxes are not created with the flipped setting.
        this.head.flipped = false;
        this.head.addNamedBox(stringSite24(864501448 ^ 864488654,
            0x349832638de2f76cL ^ 0x6d15fb383078db11L ^ key),
            3.0F, -12.0F, 12.0F + offsetZ, 2, 4, 6);
        this.head.addNamedBox(stringSite25(-1015739596 ^ -1015722170,
            0x6ebee86af55d88b1L ^ 0x387fac5b72dd52a1L ^ key),
            3.0F, -3.0F, -6.0F + offsetZ, 2, 2, 4);
        // Jaw pivot at (0, 4, 8 + offsetZ), that is (0, 4, −8), and the jaw box extends 16 units
        // forward from it.
        this.jaw = new ModelPart(this, stringSite26(2065645771 ^ 2065632567,
            0xb92ca1720b94d7e8L ^ 0xbc1805aaf191847aL ^ key));
        this.jaw.setRotationPoint(0.0F, 4.0F, 8.0F + offsetZ);
        this.jaw.addNamedBox(stringSite27(1551115502 ^ 1551129548,
            0xecb4fad5c99853beL ^ 0xe2437d6145e5b2efL ^ key),
            -6.0F, 0.0F, -16.0F, 12, 4, 16);
        // As a child, the jaw moves with the head's position and rotation and is drawn when the
        // head renders.
        this.head.addChild(this.jaw);
        // Neck part reused for all neck and tail segments; its boxes sit around the origin so the
        // rotation point set in render is the segment's centre.
        this.neck = new ModelPart(this, stringSite28(1685803713 ^ 1685811232,
            0x501e396f56ce051cL ^ 0x6284d354762cb984L ^ key));
        this.neck.addNamedBox(stringSite29(-327413365 ^ -327406698,
            0xc41876fabe423c7cL ^ 0xfac707794f8d9831L ^ key),
            -5.0F, -5.0F, -5.0F, 10, 10, 10);
        // A narrow box above the 10-unit cube, sitting from y −9 to −5.
        this.neck.addNamedBox(stringSite30(-546137470 ^ -546133884,
            0x118ef9b9ba1f1f9eL ^ 0x480330e2078533e3L ^ key),
            -1.0F, -9.0F, -3.0F, 2, 4, 6);
        // Body pivot at (0, 4, 8); render only zeroes its z angle and rolls it through the matrix.
        this.body = new ModelPart(this, stringSite31(-1398307432 ^ -1398286891,
            0x33864e922b47b8f3L ^ 0x38a03fbe7630f6e3L ^ key));
        this.body.setRotationPoint(0.0F, 4.0F, 8.0F);
        // Main body block 24 × 24 × 64, running from z −16 to 48 relative to the pivot.
        this.body.addNamedBox(stringSite32(195032456 ^ 195008973,
            0xacad94696fc49466L ^ 0xe7bae88528eae67bL ^ key),
            -12.0F, 0.0F, -16.0F, 24, 24, 64);
        // Three thin boxes on top of the body at z −10, 10 and 30, evenly spaced 20 apart.
        this.body.addNamedBox(stringSite33(1853086350 ^ 1853089928,
            0xcd3810ea10b4bf5aL ^ 0x94b5d9b1ad2e9327L ^ key),
            -1.0F, -6.0F, -10.0F, 2, 6, 12);
        this.body.addNamedBox(stringSite34(-219318459 ^ -219331261,
            0xbee7abdcdeace0bdL ^ 0xe76a62876336ccc0L ^ key),
            -1.0F, -6.0F, 10.0F, 2, 6, 12);
        this.body.addNamedBox(stringSite35(-1681840752 ^ -1681844330,
            0x43484bc1f7e047fcL ^ 0x1ac5829a4a7a6b81L ^ key),
            -1.0F, -6.0F, 30.0F, 2, 6, 12);
        // Wing pivot at (−12, 5, 2), the left edge of the 24-wide body; the mirrored render pass
        // puts the other wing at x 12.
        this.wing = new ModelPart(this, stringSite36(478653527 ^ 478646420,
            0xcd973e6c70831ff2L ^ 0x906300f66d17bd50L ^ key));
        this.wing.setRotationPoint(-12.0F, 5.0F, 2.0F);
        this.wing.addNamedBox(stringSite37(-1018101595 ^ -1018095293,
            0xca9e2ff250e49622L ^ 0xcc4cb464acfb11beL ^ key),
            -56.0F, -4.0F, -4.0F, 56, 8, 8);
        // A zero-height box, so this surface is flat in the xz plane, 56 by 56.
        this.wing.addNamedBox(stringSite38(947342920 ^ 947351944,
            0xcc4db5ba9b8c6bd5L ^ 0xbf7c22c3af40ca70L ^ key),
            -56.0F, 0.0F, 2.0F, 56, 0, 56);
        // Wing tip pivot at (−56, 0, 0), the outer end of the 56-long wing box, so the tip hinges
        // there.
        this.wingTip = new ModelPart(this, stringSite39(-1443665645 ^ -1443673988,
            0xe8f58ebcdb9d4521L ^ 0xf31a0dca11d1fa30L ^ key));
        this.wingTip.setRotationPoint(-56.0F, 0.0F, 0.0F);
        this.wingTip.addNamedBox(stringSite40(1153502936 ^ 1153528232,
            0xddd23845c9f4624L ^ 0x351253978858a722L ^ key),
            -56.0F, -2.0F, -2.0F, 56, 4, 4);
        this.wingTip.addNamedBox(stringSite41(1931037126 ^ 1931028304,
            0xf10760998ba0ed0L ^ 0x8a93c4a04edfe19L ^ key),
            -56.0F, 0.0F, 2.0F, 56, 0, 56);
        // The tip follows the wing's rotation and adds its own z rotation from render.
        this.wing.addChild(this.wingTip);
        // Front leg pivot at (−12, 20, 2); its 8 × 24 × 8 box runs from y −4 to 20.
        this.frontLeg = new ModelPart(this, stringSite42(1080023299 ^ 1080005526,
            0x2d1f6beb30063313L ^ 0x3b1530d5dd7ae7f2L ^ key));
        this.frontLeg.setRotationPoint(-12.0F, 20.0F, 2.0F);
        this.frontLeg.addNamedBox(stringSite43(1642638903 ^ 1642636191,
            0x70fcd1acfe8da322L ^ 0xe8aa627abb430d3L ^ key),
            -4.0F, -4.0F, -4.0F, 8, 24, 8);
        this.frontLegTip = new ModelPart(this, stringSite44(2123964856 ^ 2123980810,
            0xe0d05f3e392025c4L ^ 0xd52f9dbf7320fa0eL ^ key));
        // Tip pivot at y 20, the bottom of the front leg box, so the tip hangs from the end of the
        // upper leg.
        this.frontLegTip.setRotationPoint(0.0F, 20.0F, -1.0F);
        this.frontLegTip.addNamedBox(stringSite45(297167361 ^ 297162457,
            0xd26bcda1b34f9089L ^ 0xaee24bcaa9a8b204L ^ key),
            -3.0F, -1.0F, -3.0F, 6, 24, 6);
        // Chain order front leg, tip, foot means each joint's angle in render is relative to its
        // parent.
        this.frontLeg.addChild(this.frontLegTip);
        this.frontFoot = new ModelPart(this, stringSite46(-35786252 ^ -35794578,
            0xd24b4ec0560ef481L ^ 0x9ffb20dae8994a7fL ^ key));
        // Foot pivot at y 23, near the bottom of the tip box that runs from y −1 to 23.
        this.frontFoot.setRotationPoint(0.0F, 23.0F, 0.0F);
        this.frontFoot.addNamedBox(stringSite47(107748919 ^ 107750127,
            0x58ec5b79eccce3a0L ^ 0x2465dd12f62bc12dL ^ key),
            -4.0F, 0.0F, -12.0F, 8, 4, 16);
        // The foot completes the front chain and is drawn when frontLeg renders.
        this.frontLegTip.addChild(this.frontFoot);
        // Rear leg pivot at (−16, 16, 42), near the rear of the body; its box is 16 × 32 × 16.
        this.rearLeg = new ModelPart(this, stringSite48(-1869852855 ^ -1869861972,
            0x11041d8bd33c9733L ^ 0xc60c266224ded82L ^ key));
        this.rearLeg.setRotationPoint(-16.0F, 16.0F, 42.0F);
        this.rearLeg.addNamedBox(stringSite49(833153987 ^ 833148699,
            0x2a27b1025ef95512L ^ 0x56ae3769441e779fL ^ key),
            -8.0F, -4.0F, -8.0F, 16, 32, 16);
        this.rearLegTip = new ModelPart(this, stringSite50(-1713218259 ^ -1713239351,
            0x64ebf51e942a2135L ^ 0x595a90bf5e8e68bcL ^ key));
        // Rear tip pivot at y 32, the bottom of the 32-tall rear leg box.
        this.rearLegTip.setRotationPoint(0.0F, 32.0F, -4.0F);
        this.rearLegTip.addNamedBox(stringSite51(1988068627 ^ 1988082123,
            0xbd14174033be94faL ^ 0xc19d912b2959b677L ^ key),
            -6.0F, -2.0F, 0.0F, 12, 32, 12);
        // Rear chain mirrors the front one: rear leg, tip, then foot.
        this.rearLeg.addChild(this.rearLegTip);
        this.rearFoot = new ModelPart(this, stringSite52(1854548331 ^ 1854540615,
            0x4d78bd7e7ac8d6caL ^ 0x331da86960d2ea9bL ^ key));
        // Rear foot pivot at y 31, near the bottom of the rear tip box, which runs from y −2 to
        // 30.
        this.rearFoot.setRotationPoint(0.0F, 31.0F, 4.0F);
        this.rearFoot.addNamedBox(stringSite53(231501879 ^ 231492847,
            0x3391bf7b5a5656d0L ^ 0x4f18391040b1745dL ^ key),
            -9.0F, 0.0F, -20.0F, 18, 6, 24);
        // The rear foot is drawn when rearLeg renders.
        this.rearLegTip.addChild(this.rearFoot);
    }

    /**
     * Decodes bytes with a UTF-8 style scheme of one-, two- and three-byte forms into chars; the
     * output never has more chars than input bytes, hence the array size.
     */
    private static String bytesToString(byte[] bytes) {
        int count = 0;
        // count tracks chars written, and the String is built from only that prefix.
        char[] chars = new char[bytes.length];

        for (int index = 0, length = chars.length; index < length; ++index) {
            int value;
            // Any byte below 192, including 128 to 191, becomes a char with the same value.
            if ((value = 255 & bytes[index]) < 192) {
                chars[count++] = (char) value;
                if (checksDisabled) {
                    throw null;
                }
            } else if (value < 224) {
                // Two-byte form: 5 bits from the lead and 6 from the next byte; 0xC3 0xA9 gives (3
                // << 6) | 0x29 = 0xE9.
                char high = (char) ((char) (value & 31) << 6);
                ++index;
                char combined = (char) (high | (char) (bytes[index] & 63));
                chars[count++] = combined;
                if (checksDisabled) {
                    throw null;
                }
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                ++index;
                char middle = (char) (high | (char) (bytes[index] & 63) << 6);
                ++index;
                char combined = (char) (middle | (char) (bytes[index] & 63));
                chars[count++] = combined;
            }
            if (checksDisabled) {
                throw null;
            }
        }

        // The result has count chars, possibly fewer than the byte count.
        return new String(chars, 0, count);
    }

    // Decrypts one string lazily, with a cipher cached per thread
    private static String decodeString(int index, long key) {
        // Any failure, including cipher errors or a slot outside 0 to 45, is rethrown unchanged.
        try {
            // The slot is the index XORed with a masked part of the key and a fixed constant, so
            // the same index maps to different slots under different keys.
            int slot = index ^ (int) (key & (0x304491ba6760644eL ^ 0x304491ba67601bb1L))
                    ^ (1504689646 ^ 1504678340);

            // Decryption happens only the first time a slot is asked for; later calls for that
            // slot return the memo.
            if (decodedStrings[slot] == null) {
                Object[] cache;
                cached:
                {
                    try {
                        // The thread id is boxed to Long to match the map keys stored below.
                        Long threadId = Thread.currentThread().getId();

                        // A cache hit skips creating the cipher objects for this thread.
                        cache = (Object[]) threadCache.get(threadId);
                        if (cache != null) {
                            break cached;
                        }

                        // Slot 0 is the Cipher, slot 1 the key factory, slot 2 the zero IV; the
                        // casts below depend on this layout.
                        cache = new Object[3];
                        cache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cache[1] = SecretKeyFactory.getInstance("DES");
                        cache[2] = new IvParameterSpec(new byte[8]);
                        threadCache.put(threadId, cache);
                    } catch (Exception e) {
                        throw new RuntimeException("flashy/ga", e);
                    }
                    if (checksDisabled) {
                        throw null;
                    }
                }

                // The per-call key is split big-endian into 8 bytes, the same way as in the static
                // initializer.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);

                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                    if (checksDisabled) {
                        throw null;
                    }
                }

                // The cipher is re-initialised for every decryption because each call can bring a
                // different key; init mode 2 is decrypt.
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cache[1]).generateSecret(spec);
                ((Cipher) cache[0]).init(2, secretKey, (IvParameterSpec) cache[2]);
                // The stored entry is turned back into its bytes one per char through ISO-8859-1.
                byte[] encrypted = encryptedStrings[slot].getBytes("ISO-8859-1");

                // The result overwrites the null entry, so later calls for the same slot skip all
                // of the cipher work above.
                decodedStrings[slot] = bytesToString(((Cipher) cache[0]).doFinal(encrypted));
            }

            // The memo is returned even when it was filled earlier under a different key for the
            // same slot.
            return decodedStrings[slot];
        } catch (Throwable thrown) {
            // Passes checked exceptions through without declaring them.
            throw rethrow(thrown);
        }
    }

    // Links a call site to the decrypted string as a constant
    private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name,
            Object[] arguments) {
        // The two trailing arguments arrive boxed as Integer and Long because bootstrap collected
        // them into an Object[].
        String value = decodeString(((Integer) arguments[0]).intValue(),
                ((Long) arguments[1]).longValue());
        // A handle that ignores everything and returns the decoded value.
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;
        // Dropping an int and a long at position 0 gives the constant handle the site's exact
        // (int, long)String type, so later calls through this site return the stored string
        // without decrypting.
        site.setTarget(MethodHandles.dropArguments(handle, 0, types));
        // The first call still needs its result, so the value is returned directly as well.
        return value;
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, be thrown without a throws
     * clause; callers write throw rethrow(...) only so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The (int, long)String type every string call site is linked with, and the type
     * CallSiteCell.site checks the linked target against.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Links once and caches in cell 0; the string returned is the one the constructor passes with
     * texture offset (0, 0) as the first addTexture.
     */
    private static String stringSite0(int index, long key) {
        // A null cell means no link attempt has finished yet; racing threads may both link, but
        // keep stores only the first result.
        CallSiteCell linked = CallSiteCell.cells.get(0);
        if (linked == null) {
            try {
                // Arguments to the bootstrap are lookup, name and type, in that order; site checks
                // that the resulting target has the decryptType.
                linked = CallSiteCell.keep(0,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                // A link failure is cached, so every later call rethrows the same error instead of
                // retrying.
                linked = CallSiteCell.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the call shape to match (int, long)String exactly, which the
            // String cast and the primitive arguments provide.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Passes any throwable through unchanged.
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Returns the handle used to bootstrap every string call site, cached in cell 1; it is a
     * static method of this class looked up with the bootstrapType signature.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell linked = CallSiteCell.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(1,
                        MethodHandles.lookup().findStatic(AnimatedModel.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted to the matching LinkageError before caching so
                // get can rethrow them.
                linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType)CallSite, the signature bootstrap has.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Cell 2; supplies the string passed to addTexture with offset (−56, 88).
     */
    private static String stringSite1(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(2,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 3; supplies the string passed to addTexture with offset (−56, 144).
     */
    private static String stringSite2(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(3,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 4; supplies the string for the second addTexture at offset (0, 0).
     */
    private static String stringSite3(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(4,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 5; supplies the string passed to addTexture with offset (112, 0).
     */
    private static String stringSite4(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(5,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 6; supplies the string passed to addTexture with offset (196, 0).
     */
    private static String stringSite5(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(6,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 7; supplies the string passed to addTexture with offset (112, 30).
     */
    private static String stringSite6(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(7,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(7, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 8; supplies the string passed to addTexture with offset (112, 88).
     */
    private static String stringSite7(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(8,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 9; supplies the string passed to addTexture with offset (176, 44).
     */
    private static String stringSite8(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(9,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(9, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 10; supplies the string passed to addTexture with offset (176, 65).
     */
    private static String stringSite9(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(10,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(10, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 11; supplies the string passed to addTexture with offset (112, 104).
     */
    private static String stringSite10(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(11,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(11, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 12; supplies the string passed to addTexture with offset (112, 136).
     */
    private static String stringSite11(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(12,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(12, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 13; supplies the string passed to addTexture with offset (144, 104).
     */
    private static String stringSite12(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(13,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(13, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 14; supplies the string passed to addTexture with offset (192, 104).
     */
    private static String stringSite13(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(14,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(14, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 15; supplies the string passed to addTexture with offset (226, 138).
     */
    private static String stringSite14(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(15,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(15, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 16; supplies the string passed to addTexture with offset (220, 53).
     */
    private static String stringSite15(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(16,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(16, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 17; supplies the string for the third addTexture at offset (0, 0).
     */
    private static String stringSite16(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(17,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(17, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 18; supplies the string passed to addTexture with offset (48, 0).
     */
    private static String stringSite17(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(18,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(18, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 19; supplies the string for the last addTexture, at offset (112, 0).
     */
    private static String stringSite18(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(19,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(19, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 20; supplies the string the head part is created with.
     */
    private static String stringSite19(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(20,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(20, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 21; supplies the string for the head's 12 × 5 × 16 box.
     */
    private static String stringSite20(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(21,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(21, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 22; supplies the string for the head's 16-unit cube.
     */
    private static String stringSite21(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(22,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(22, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 23; supplies the string for the 2 × 4 × 6 head box at x −5, added while flipped is set.
     */
    private static String stringSite22(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(23,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(23, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 24; supplies the string for the 2 × 2 × 4 head box at x −5, added while flipped is set.
     */
    private static String stringSite23(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(24,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(24, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 25; supplies the string for the 2 × 4 × 6 head box at x 3.
     */
    private static String stringSite24(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(25,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(25, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 26; supplies the string for the 2 × 2 × 4 head box at x 3.
     */
    private static String stringSite25(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(26,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(26, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 27; supplies the string the jaw part is created with.
     */
    private static String stringSite26(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(27,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(27, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 28; supplies the string for the jaw's 12 × 4 × 16 box.
     */
    private static String stringSite27(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(28,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(28, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 29; supplies the string the neck part is created with.
     */
    private static String stringSite28(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(29,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(29, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 30; supplies the string for the neck's 10-unit cube.
     */
    private static String stringSite29(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(30,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(30, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 31; supplies the string for the neck's 2 × 4 × 6 box.
     */
    private static String stringSite30(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(31,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(31, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 32; supplies the string the body part is created with.
     */
    private static String stringSite31(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(32,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(32, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 33; supplies the string for the main 24 × 24 × 64 body box.
     */
    private static String stringSite32(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(33,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(33, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 34; supplies the string for the body's top box at z −10.
     */
    private static String stringSite33(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(34,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(34, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 35; supplies the string for the body's top box at z 10.
     */
    private static String stringSite34(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(35,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(35, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 36; supplies the string for the body's top box at z 30.
     */
    private static String stringSite35(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(36,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(36, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 37; supplies the string the wing part is created with.
     */
    private static String stringSite36(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(37,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(37, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 38; supplies the string for the wing's 56 × 8 × 8 box.
     */
    private static String stringSite37(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(38,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(38, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 39; supplies the string for the wing's flat 56 × 56 box.
     */
    private static String stringSite38(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(39,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(39, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 40; supplies the string the wing tip part is created with.
     */
    private static String stringSite39(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(40,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(40, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 41; supplies the string for the wing tip's 56 × 4 × 4 box.
     */
    private static String stringSite40(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(41,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(41, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 42; supplies the string for the wing tip's flat 56 × 56 box.
     */
    private static String stringSite41(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(42,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(42, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 43; supplies the string the front leg part is created with.
     */
    private static String stringSite42(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(43,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(43, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 44; supplies the string for the front leg's 8 × 24 × 8 box.
     */
    private static String stringSite43(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(44,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(44, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 45; supplies the string the front leg tip part is created with.
     */
    private static String stringSite44(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(45);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(45,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(45, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 46; supplies the string for the front leg tip's 6 × 24 × 6 box.
     */
    private static String stringSite45(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(46);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(46,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(46, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 47; supplies the string the front foot part is created with.
     */
    private static String stringSite46(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(47);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(47,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(47, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 48; supplies the string for the front foot's 8 × 4 × 16 box.
     */
    private static String stringSite47(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(48);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(48,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(48, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 49; supplies the string the rear leg part is created with.
     */
    private static String stringSite48(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(49);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(49,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(49, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 50; supplies the string for the rear leg's 16 × 32 × 16 box.
     */
    private static String stringSite49(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(50);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(50,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(50, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 51; supplies the string the rear leg tip part is created with.
     */
    private static String stringSite50(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(51);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(51,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(51, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 52; supplies the string for the rear leg tip's 12 × 32 × 12 box.
     */
    private static String stringSite51(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(52);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(52,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(52, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 53; supplies the string the rear foot part is created with.
     */
    private static String stringSite52(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(53);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(53,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(53, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 54; supplies the string for the rear foot's 18 × 6 × 24 box, the last string the
     * constructor requests.
     */
    private static String stringSite53(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(54);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(54,
                        CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(54, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cached in cell 55, the last of the 56 cells; returns a static method of this class with the
     * constantType signature, the same shape as resolveString, and bootstrap wraps it as each call
     * site's first target.
     */
    private static MethodHandle constantHandle() {
        CallSiteCell linked = CallSiteCell.cells.get(55);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(55,
                        MethodHandles.lookup().findStatic(AnimatedModel.class, "", constantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCell.keep(55, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(55, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[])Object: the three values bootstrap binds in
     * front, then the collected call arguments.
     */
    private static MethodType constantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Write-once cache of linking results, one slot per string call site or shared handle, holding
     * either a value or the LinkageError from the attempt.
     */
    private static final class CallSiteCell {

        /**
         * 56 slots: cell 0 and cells 2 to 54 for the 54 string sites, cell 1 for the bootstrap
         * handle and cell 55 for the resolver handle.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(56);
        /**
         * At most one of value and error is set in every cell this class creates.
         */
        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only installs a cell if the slot is still empty, so when two threads link
         * at once both end up using whichever result landed first.
         */
        static CallSiteCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCell(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows a cached failure on every call, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs a bootstrap method the way an invokedynamic link would and checks its result: it
         * must be a CallSite whose target type equals the requested MethodType in args[2].
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }

                // Catches a bootstrap that returns a site of another type before invokeExact would
                // fail on it.
                if (!((CallSite) made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }

                return made;
            } catch (Error error) {
                // Errors pass through as they are; any other throwable is wrapped in
                // BootstrapMethodError, as linkage would report it.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Runs a bootstrap for a constant value: it requires at least two parameters with a Lookup
         * first, and casts the result to the class given in args[2] through an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                // The identity handle's invoke converts the bootstrap result to the requested
                // class, so a value of the wrong class fails here.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective lookup failure to the LinkageError a direct link would raise: illegal
         * access to IllegalAccessError, missing method to NoSuchMethodError, missing field to
         * NoSuchFieldError, anything else to IncompatibleClassChangeError. A cause that is already
         * a LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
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

                // The original cause is kept when present, otherwise the reflective exception
                // itself becomes the cause.
                error.initCause(thrown.getCause() == null
                    ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Same unchecked-cast rethrow as the outer class's rethrow, used by the string sites so
         * checked throwables from invokeExact pass through undeclared.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
