/*
 * Handles the impact of a thrown projectile. A struck entity receives a zero-damage hit credited
 * to this projectile and its owner, and chickens may be spawned at the impact point. A burst of
 * item-crack particles showing an egg is then emitted, and the projectile is removed. Spawn counts
 * come from the projectile's own random source, so each impact rolls on its own.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ParticleEmitter extends ProjectileEntity {
    private static final long stringKey = CachedNode.combine(0xee1d4538635ae27eL ^ 0xe89f735904f09096L, 0x3a5bc643394b2ff3L ^ 0x2c32d4538f86703aL, MethodHandles.lookup().lookupClass()).findNext(0x7b74d211b9090cccL ^ 0x7b744d57cdef20edL);
    public static boolean assertionsDisabled;

    @Override
    protected void onImpact(HitResult hitResult) {
        final long key = stringKey ^ (0x3367c1ebf2c4bf78L ^ 0x3367bc57830b0205L);
        final boolean flag = Flags.isSet();
        ProjectileEntity projectileEntity = this;
        if (!flag || hitResult.entity != null) {
            if (flag && ParticleEmitter.assertionsDisabled) {
                throw null;
            }
            Entity entity = hitResult.entity;
            // The damage is zero, so the hit registers as an attack from this projectile and its
            // owner without costing health.
            entity.attack(Attribute2.between(this, this.getOwner()), 0.0f);
        }
        // hatch chicks: one on a 1 in 8 roll, four on a further 1 in 32 roll
        spawnChicks:
        {
            // When Flags.isSet() holds, a remote level makes count nonzero and skips spawning, so
            // only the non-remote side creates chickens.
            int count = projectileEntity.level.remote ? 1 : 0;
            if (flag) {
                if (count != 0) {
                    break spawnChicks;
                }
                if (ParticleEmitter.assertionsDisabled) {
                    throw null;
                }
                // A nonzero roll ends the block with no chickens, and only a zero roll goes on to
                // set a spawn count.
                count = projectileEntity.random.nextInt((int) ((long) 167243667 ^ 167243675));
                if (count != 0) {
                    break spawnChicks;
                }
                if (ParticleEmitter.assertionsDisabled) {
                    throw null;
                }
                count = (int) ((long) 1270621505 ^ 1270621504);
            }
            // This second roll is independent of the first, and a zero result replaces count with
            // another batch size.
            int spawned = projectileEntity.random.nextInt((int) ((long) -188238771 ^ -188238739));
            if (flag) {
                if (spawned == 0) {
                    if (ParticleEmitter.assertionsDisabled) {
                        throw null;
                    }
                    count = (int) ((long) 885407374 ^ 885407370);
                }
                spawned = (int) ((long) -1232796798 ^ -1232796798);
            }
            // The do-while body runs once before its test, so this guard is what stops a spawn
            // when spawned already reaches count.
            if (!flag || spawned < count) {
                do {
                    EntityChicken chick = new EntityChicken(projectileEntity.level);
                    chick.setGrowingAge((int) ((long) -1012079154 ^ 1012090766));
                    // Each chick takes the projectile's position and yaw, with zero pitch.
                    chick.setLocationAndAngles(projectileEntity.posX, projectileEntity.posY, projectileEntity.posZ, projectileEntity.yaw, 0.0f);
                    projectileEntity.level.spawnEntity(chick);
                    ++spawned;
                } while (spawned < count);
            }
        }
        double spread = 0.08;
        int particles = (int) ((long) 100660617 ^ 100660617);
        while (particles < (int) ((long) -366422727 ^ -366422735)) {
            World world = projectileEntity.level;
            if (ParticleEmitter.assertionsDisabled) {
                throw null;
            }
            ParticleType type = ParticleType.ITEM_CRACK;
            double x = projectileEntity.posX;
            double y = projectileEntity.posY;
            double z = projectileEntity.posZ;
            // Each motion component is (nextFloat() - 0.5) * 0.08, so it lies in [-0.04, 0.04);
            // for example, a roll of 0.75 gives 0.02.
            double motionX = (projectileEntity.random.nextFloat() - 0.5) * spread;
            double motionY = (projectileEntity.random.nextFloat() - 0.5) * spread;
            double motionZ = (projectileEntity.random.nextFloat() - 0.5) * spread;
            int[] arguments = new int[(int) ((long) 1566523810 ^ 1566523811)];
            // The egg's item id is the particle argument, so the crack particle refers to that
            // item.
            arguments[(int) ((long) 1408486255 ^ 1408486255)] = ItemStack.getId(Items.EGG);
            world.spawnParticle(type, x, y, z, motionX, motionY, motionZ, arguments);
            ++particles;
        }
        if (flag) {
            if (ParticleEmitter.assertionsDisabled) {
                throw null;
            }
            // On a remote level the method returns here, so setDead runs only on the non-remote
            // side.
            if (projectileEntity.level.remote) {
                return;
            }
            if (ParticleEmitter.assertionsDisabled) {
                throw null;
            }
        }
        projectileEntity.setDead();
    }

    /**
     * Each constructor passes its arguments straight to ProjectileEntity, and this one ties the
     * projectile to a thrower.
     */
    public ParticleEmitter(World world, Entity2 thrower) {
        super(world, thrower);
    }

    public ParticleEmitter(World world, double x, double y, double z) {
        super(world, x, y, z);
    }

    public ParticleEmitter(World world) {
        super(world);
    }
}
