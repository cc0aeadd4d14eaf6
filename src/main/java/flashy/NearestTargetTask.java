/*
 * Picks an attack target for an owning creature. shouldExecute gathers entities of the configured
 * class around the owner, filters them with the stop predicate, sorts them with distanceSorter and
 * keeps the first in reset, and startExecuting then makes that entity the owner's attack target.
 * canContinueExecuting keeps the target only while it is non-null, alive, within follow range and
 * not a creative-mode player, and resetTask clears it. The follow range comes from the owner's
 * follow-range attribute, with 16 as the fallback. A static initializer decrypts the warning text
 * that is logged when the owner is a MovingEntity.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NearestTargetTask extends Task2 {
    private Entity2 reset;
    private LivingCreature owner;
    private Class targetClass;
    private static final Logger logger = LogManager.getLogger();
    private final DistanceComparator distanceSorter;
    private final Predicate stop;
    private static final String warnMessage;
    /**
     * This value is computed at class load, and the static block below relies on it; textual order
     * guarantees it is set before that block runs.
     */
    private static final long key = CachedNode.combine(
            0xdad8a0e204c23defL ^ 0x5614478c6652da02L,
            0xab2ce65081b1c740L ^ 0x5319816b48177e1fL,
            MethodHandles.lookup().lookupClass()
    ).findNext(0x828c2af8411ac7efL ^ 0x828c0a987d24e8bbL);

    static {
        try {
            // The stored key is XOR-ed with a fixed mask to give the 64 bits fed to DES.
            long keyBits = key ^ (0x334a76508cb41fa7L ^ 0x334a270db0143083L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES key bytes are the key bits, most significant byte first
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyBits >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 drops the higher bytes and the unsigned shift by 56 keeps
                // the next one, so i = 1 takes bits 48 to 55.
                keyBytes[i] = (byte) (keyBits << i * 8 >>> 56);
            }
            cipher.init(
                    Cipher.DECRYPT_MODE,
                    keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8])
            );
            // The decrypted bytes go through unpackString, and intern makes equal text share one
            // String instance.
            warnMessage =
                unpackString(
                    cipher.doFinal(
                        ""
                            .getBytes(
                                "ISO-8859-1"
                            )
                    )
                ).intern();
        } catch (Throwable t) {
            // Any failure, such as a bad key or bad padding, propagates unchanged, so class
            // initialisation fails.
            throw rethrow(t);
        }
    }

    @Override
    public void startExecuting() {
        // reset holds the entity chosen by the last successful shouldExecute, so this call must
        // follow it.
        owner.setAttackTarget(reset);
        super.startExecuting();
    }

    // Decodes UTF-8 style byte sequences into a string
    private static String unpackString(
            byte[] buffer
    ) {
        int count = 0;
        int length = buffer.length;
        // Each char consumes at least one byte, so the byte count bounds the char count, and count
        // trims the unused tail.
        char[] result = new char[length];
        int offset = 0;
        while (offset < length) {
            // Masking with 255 turns the signed byte into 0 to 255 before the lead-byte checks.
            int value = 255 & buffer[offset];
            if (value < 192) {
                result[count++] = (char) value;
            } else if (value < 224) {
                // This is the two-byte form, taking 5 bits from the lead byte and 6 from the next,
                // so 0xC3 0xA9 gives (3 << 6) | 41 = 233.
                char high = (char) ((char) (value & 31) << 6);
                offset++;
                result[count++] = (char) (high | (char) (buffer[offset] & 63));
            } else if (offset < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                offset++;
                char middle = (char) (high | (char) (buffer[offset] & 63) << 6);
                offset++;
                result[count++] = (char) (middle | (char) (buffer[offset] & 63));
            }
            offset++;
        }
        return new String(result, 0, count);
    }

    @Override
    public void resetTask() {
        // This clears the owner's attack target, so canContinueExecuting returns false until a new
        // target is set.
        owner.setAttackTarget((Entity2) null);
        super.startExecuting();
    }

    @Override
    public boolean shouldExecute() {
        double followRange = getFollowRange();
        // The box grows by the follow range horizontally but only by 4 vertically; the stop
        // predicate then applies the exact range, sneaking and visibility checks.
        List potentialTargets = owner.world.getEntitiesWithinAABB(
            targetClass,
            owner.getEntityBoundingBox().grow(followRange, 4.0, followRange),
            stop
        );
        Collections.sort(
            potentialTargets,
            distanceSorter
        );
        if (potentialTargets.isEmpty()) {
            return false;
        }
        // The first entry after sorting becomes the target used by startExecuting.
        this.reset =
            (Entity2) potentialTargets.get(0);
        return true;
    }

    public NearestTargetTask(
            LivingCreature owner,
            Class targetClass
    ) {
        super();
        this.owner = owner;
        this.targetClass = targetClass;
        if (owner instanceof MovingEntity) {
            logger.warn(warnMessage);
        }
        this.stop = new Predicate() {

                public boolean isValidTarget(
                        Entity2 thisEntityList
                ) {
                    double argacc = getFollowRange();
                    if (thisEntityList.isSneaking()) {
                        // A sneaking entity must be within 0.8 of the range, about 12.8 with the
                        // default 16.
                        argacc *= 0.800000011920929;
                    }
                    if (thisEntityList.isInvisible()) {
                        return false;
                    }
                    // This compares the plain distance, whereas canContinueExecuting compares
                    // squared values.
                    if (thisEntityList.distanceTo((Entity) NearestTargetTask.this.owner) > argacc) {
                        return false;
                    }
                    return TargetSelectorGoal.canTargetEntity(
                        NearestTargetTask.this.owner,
                        thisEntityList,
                        false,
                        true
                    );
                }

                @Override
                public boolean apply(Object object) {
                    return isValidTarget((Entity2) object);
                }
            };
        this.distanceSorter = new DistanceComparator(owner);
    }

    protected double getFollowRange() {
        NodeState iattributeinstance = owner.getEntityAttribute(
            AttributeSerializer.followRange
        );
        // A missing follow-range attribute falls back to 16.0; otherwise the attribute's getMean
        // value is used.
        return iattributeinstance == null ? 16.0 : iattributeinstance.getMean();
    }

    @Override
    public boolean canContinueExecuting() {
        Entity2 o = owner.getAttackTarget();
        if (o == null) {
            return false;
        }
        if (!o.isEntityAlive()) {
            return false;
        }
        double followRange1 = getFollowRange();
        // Comparing the squared distance with the squared range avoids a square root; with a range
        // of 16 the limit is 256.
        if (owner.distanceSqTo(o) > followRange1 * followRange1) {
            return false;
        }
        // Creative-mode players are dropped as targets even when they are in range.
        if (o instanceof ServerPlayerEntity
                && ((ServerPlayerEntity) o).gameModeController.getState().isCreative()) {
            return false;
        }
        return true;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(
            Throwable thrown
    ) throws T {
        // The unchecked cast lets a checked exception escape without being declared; the
        // RuntimeException return type only lets callers write throw rethrow(t), since the method
        // never returns normally.
        throw (T) thrown;
    }
}
