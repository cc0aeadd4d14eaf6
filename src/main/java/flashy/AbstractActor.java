/*
 * A water-dwelling living creature: it counts as submerged, breathes underwater, is not pushed by
 * fluid and waits 120 for respawn. It may despawn only when no entity collides with its bounding
 * box. Each update tracks air itself. Out of water the air drains and periodically deals drowning
 * damage; in water the air is refilled.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public abstract class AbstractActor extends LivingCreature implements Markable {
    private static final long seed = KeyDeriver.forClass(0xd683ae32d8b355bbL ^ 0x163025e4de4a96c6L, 0xcd29df5277105549L ^ 0x8a1a7effa3b3bdf2L, MethodHandles.lookup().lookupClass()).derive(0x6365ee2b5cbe5dffL ^ 0x636519b54e8f8d8dL);

    public AbstractActor(final World world) {
        super(world);
    }

    @Override
    protected int randomDelay(final Player2 player2) {
        // nextInt(3) yields 0 to 2, so the delay is 1 to 3; the player argument does not affect
        // it.
        return 1 + this.world.rand.nextInt(3);
    }

    @Override
    protected boolean canRamp() {
        return true;
    }

    @Override
    public boolean isSubmerged() {
        return true;
    }

    @Override
    public int getRespawnTime() {
        return 120;
    }

    @Override
    public boolean canDespawn() {
        return this.getWorld().checkNoEntityCollision(this.getBoundingBox(), this);
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    public boolean breathesUnderwater() {
        return true;
    }

    @Override
    public void onEntityUpdate() {
        final long key = AbstractActor.seed ^ (0x88d486ee905139a1L ^ 0x88d4d2612c6a7d47L);
        final boolean inactive = Flags.isInactive();
        // Air is read before the base update, so the value set below continues from this reading
        // and replaces whatever the base update stored.
        int air = this.getAir();
        super.onEntityUpdate();
        if (!inactive) {
            final boolean alive = this.isAlive();
            if (AbstractActor.assertionsDisabled) {
                throw null;
            }
            // out of water the air runs down and hurts once it reaches -20
            if (alive && !this.isInWater()) {
                air--;
                this.setAir(air);
                // Leaving water at 300, the first hit comes after 320 updates; resetting to 0 then
                // repeats the hit every 20 updates.
                if (this.getAir() == -20) {
                    this.setAir(0);
                    this.attackFrom(Attribute2.drown, 2.0f);
                }
                return;
            }
        }
        // Reached in water, when dead, or when Flags.isInactive() is true, so air is refilled to
        // 300.
        this.setAir(300);
    }

    public static boolean assertionsDisabled;

}
