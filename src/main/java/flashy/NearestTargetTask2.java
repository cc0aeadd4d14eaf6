/*
 * An AI task that chooses a player near its owner as the owner's attack target and keeps that
 * target while it remains valid. shouldExecute gathers players in a box around the owner, filters
 * them with targetPredicate, sorts them with targetSorter and stores the first in target.
 * startExecuting then passes that target to owner.setAttackTarget. canContinueExecuting re-checks
 * the owner's current attack target on each call, and resetTask clears it. The Flags.isAltFlow
 * switch replaces both the predicate and the continue check with much shorter tests.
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

public class NearestTargetTask2 extends Task2 {
    private static final Logger logger;
    /**
     * Built in the constructor because it reads owner through the enclosing instance;
     * shouldExecute uses it to filter the box query.
     */
    private final Predicate targetPredicate;
    private final DistanceComparator targetSorter;
    private LivingCreature owner;
    /**
     * Written only by a shouldExecute call that returns true and read by startExecuting; it stays
     * null until the first such call.
     */
    private Entity2 target;
    public static boolean $assertionsDisabled$;
    /**
     * Declared before the static block, so it is initialised before that block reads it, since
     * static initialisers run in textual order.
     */
    private static final long key = CachedNode.combine(0xa09aaac2fb6443cfL ^ 0xdce789b2375267f9L, 0xd302a5dbcf4dbcffL ^ 0x1e161a5402e5cfbL, MethodHandles.lookup().lookupClass()).findNext(0x59c692236de5c2e4L ^ 0x59c68f5ca72005e9L);
    private static final String warningMessage;

    // The warning text is stored encrypted; its DES key is derived from the class key.
    static
    {
        try
        {
            // The DES key seed is this class's key mixed with a constant, so the decrypted text
            // depends on the key computed above.
            long seed = key ^ (0x52ff34062891a0e8L ^ 0x52ff6259a79bebfeL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];

            // Packs the 64-bit seed big-endian into eight bytes: byte i is (seed << 8i) >>> 56.
            // For i = 1, the shift left drops the top byte and the unsigned shift right brings the
            // second-highest byte down to bits 0..7.
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++)
            {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
                if ($assertionsDisabled$)
                {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if ($assertionsDisabled$)
            {
                throw null;
            }
            // The decrypted bytes are turned into text by decodeString rather than a standard
            // charset, then interned.
            String message = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if ($assertionsDisabled$)
            {
                throw null;
            }
            warningMessage = message;
            logger = LogManager.getLogger();
        }
        catch (Throwable thrown)
        {
            // Any failure, checked crypto exceptions included, leaves the static initialiser
            // unwrapped by the code here. The JVM then reports it as a class initialisation error,
            // so the class cannot be used.
            throw sneakyThrow(thrown);
        }
    }

    public NearestTargetTask2(LivingCreature livingcreature)
    {
        super();
        owner = livingcreature;
        if (livingcreature instanceof MovingEntity) {
            // The warning is logged once per construction when the owner is also a MovingEntity.
            NearestTargetTask2.logger.warn(warningMessage);
        }
        targetPredicate = new Predicate()
        {
            private static final long key = CachedNode.combine(0xca81495278c699aaL ^ 0xbb5e246868d79211L, 0x504afe7fd124db1eL ^ 0x64a919f43ebaa0edL, MethodHandles.lookup().lookupClass()).findNext(0xa99f39b0d514bdb4L ^ 0xa99f7e55c1220e2dL);

            // Under the alt flow any Player2 is accepted without range or ability checks.
            // Otherwise the follow range shrinks for sneaking (x0.8) and for invisibility (x0.7
            // times armour visibility, clamped to at least 0.1). For example, a range of 16 for a
            // sneaking, invisible player with visibility 0.5 gives 16*0.8*0.35 = 4.48; a
            // visibility of 0 gives 16*0.07 = 1.12 when not sneaking.
            public boolean apply(Entity entity)
            {
                // The flag selects between the two evaluation paths.
                boolean enabled = Flags.isAltFlow();

                if (enabled)
                {
                    return entity instanceof Player2;
                }
                if (entity instanceof Player2)
                {
                    Player2 entityplayer = (Player2)entity;

                    if (entityplayer.abilities.invulnerable) {
                        return false;
                    }
                    double d0 = getTargetDistance();

                    if (entityplayer.isSneaking()) {
                        d0 *= 0.8F;
                    }
                    if (entityplayer.isInvisible()) {
                        float f = entityplayer.getArmorVisibility();

                        if (f < 0.1F) {
                            f = 0.1F;
                        }
                        d0 *= 0.7F * f;
                    }
                    // Compares plain distance here, not squared distance as canContinueExecuting
                    // does.
                    if (entity.distanceToEntity(NearestTargetTask2.this.owner) > d0) {
                        return false;
                    }
                    return TargetSelectorGoal.canTargetEntity(NearestTargetTask2.this.owner, (Entity2) entity, false, true);
                }
                return false;
            }

            @Override
            public boolean apply(Object object)
            {
                // Raw-type bridge: it casts to Entity, so a non-Entity argument throws
                // ClassCastException.
                return this.apply((Entity) object);
            }
        };
        targetSorter = new DistanceComparator(livingcreature);
    }

    @Override
    public boolean canContinueExecuting()
    {
        // The flag selects between the two evaluation paths.
        boolean enabled = Flags.isAltFlow();

        // Reads the owner's live attack target rather than the stored target, so a target set by
        // other code is validated too.
        Entity2 entity = owner.getAttackTarget();
        boolean flag;

        if (enabled == false)
        {
            if (entity == null)
            {
                if ($assertionsDisabled$)
                {
                    throw null;
                }
                return false;
            }
        }

        flag = entity.isAlive();

        if (enabled)
        {
            // Under the alt flow only liveness decides whether the task continues.
            return flag;
        }
        if (!flag)
        {
            if ($assertionsDisabled$)
            {
                throw null;
            }
            return false;
        }

        if (entity instanceof Player2)
        {
            if ($assertionsDisabled$)
            {
                throw null;
            }
            if (((Player2)entity).abilities.invulnerable)
            {
                return false;
            }
        }

        BoundingBox3 box = owner.getBox();
        BoundingBox3 box1 = entity.getBox();

        if (box != null)
        {
            if ($assertionsDisabled$)
            {
                throw null;
            }
            // This is an identity test, so a target holding the very same box object as the
            // owner's non-null box stops the task.
            if (box1 == box) return false;
        }

        double d0 = getTargetDistance();

        // Squared comparison avoids a square root: a follow range of 16 allows a squared distance
        // of up to 256.
        if (owner.distanceSqTo(entity) > (d0 * d0))
        {
            if ($assertionsDisabled$)
            {
                throw null;
            }
            return false;
        }

        if (!(entity instanceof ServerPlayerEntity))
        {
            return true;
        }
        if ($assertionsDisabled$)
        {
            throw null;
        }

        // Server players keep the task running unless their game mode state is creative.
        return !((ServerPlayerEntity) entity).gameModeController.getState().isCreative();
    }

    @Override
    public void startExecuting()
    {
        // Hands over the candidate picked by the last successful shouldExecute.
        owner.setAttackTarget(target);
        super.startExecuting();
    }

    @Override
    public void resetTask()
    {
        // Clearing the owner's target makes a later canContinueExecuting read null.
        owner.setAttackTarget((Entity2) null);
        super.startExecuting();
    }

    @Override
    public boolean shouldExecute()
    {
        double d0 = getTargetDistance();
        // The search box grows by the follow range on both horizontal axes but by only 4
        // vertically, so players far above or below are never considered.
        List list = owner.world.getEntitiesWithinBoxMatching(Player2.class, owner.getBoundingBox().expand(d0, 4.0D, d0), targetPredicate);

        // Sorting an empty list is harmless, so the emptiness check can follow it. The chosen
        // target is whichever candidate targetSorter orders first.
        Collections.sort(list, targetSorter);
        if (list.isEmpty()) {
            return false;
        }
        target = (Entity2) list.get(0);
        return true;
    }

    protected double getTargetDistance()
    {
        // Falls back to 16 when the owner has no follow-range attribute; otherwise the attribute's
        // getMean value is used.
        NodeState attributeinstance = owner.getAttribute(AttributeSerializer.followRange);

        if (attributeinstance == null)
        {
            if ($assertionsDisabled$)
            {
                throw null;
            }
            return 16.0D;
        }
        return attributeinstance.getMean();
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String decodeString(byte[] kling)
    {
        // i counts the chars written. cc is sized to the byte count because each char consumes at
        // least one byte, and the unused tail is cut off at the end.
        int i = 0;

        char[] cc = new char[kling.length];

        for (int j = 0; j < kling.length;)
        {
            int val = kling[j] & 255;

            // Bytes below 192 map straight to a char, including stray continuation bytes 128..191.
            if (val < 192) {
                cc[i++] = (char) val;
            }
            else if (val < 224)
            {
                // Two-byte form: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
                char cc0 = (char) (((val & 31) << 6) | (kling[++j] & 63));

                cc[i++] = cc0;
            }
            else if (j < kling.length - 2)
            {
                // Three-byte form, used only when two more bytes remain: 0xE2 0x82 0xAC gives (2
                // << 12) | (2 << 6) | 0x2C = 0x20AC. Otherwise the lead byte is skipped and
                // produces no char.
                char cc0 = (char) (((val & 15) << 12) | (((kling[++j] & 63) << 6) | (kling[++j] & 63)));

                cc[i++] = cc0;
            }
            // The branches pre-increment j only for continuation bytes, so this step moves past
            // the last byte each branch consumed.
            j++;
            if ($assertionsDisabled$)
            {
                throw null;
            }
        }
        return new String(cc, 0, i);
    }

    // Rethrows any throwable unchanged, checked ones included.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so the throwable is rethrown as is. The RuntimeException return
        // type lets callers write throw sneakyThrow(...) to satisfy flow analysis.
        throw (T) thrown;
    }
}
