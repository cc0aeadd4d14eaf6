/*
 * Drives a swimming creature whose tentacle phase angle advances on every living update and is
 * wrapped at 2π on the server, which then sends status 19 so clients reset their angle. In water,
 * the phase pulses a fin amplitude that scales the thrust stored by setThrust (supplied by the
 * SquidWanderGoal registered in the constructor) into motion, and yaw and pitch ease toward that
 * motion. Out of water, the server applies gravity and pitch sinks toward -90. travel then moves
 * by the motion fields alone.
 */
package flashy;

public class Squid extends AbstractActor
{
    private float thrustX;
    private float thrustY;
    private float thrustZ;
    public float tentacleAngle;
    public float prevTentacleAngle;
    private float tentacleSpeed;
    public float tentacleSwing;
    public float prevTentacleSwing;
    private float finAmplitude;
    private float swimSpeed;
    public float pitch;
    public float prevPitch;
    public float yaw;
    public float prevYaw;
    
    public void setThrust(final float thrustX, final float thrustY, final float thrustZ) {
        this.thrustX = thrustX;
        this.thrustY = thrustY;
        this.thrustZ = thrustZ;
    }
    
    public boolean hasThrust() {
        return this.thrustX != 0.0f || this.thrustY != 0.0f || this.thrustZ != 0.0f;
    }
    
    @Override
    public boolean isSubmerged() {
        // Counts as submerged only between height 45 and sea level, on top of the parent's own
        // test.
        return this.posY > 45.0 && this.posY < this.world.getSeaLevel() && super.isSubmerged();
    }
    
    public Squid(final World par1World) {
        super(par1World);
        this.setSize(0.95f, 0.95f);
        // Seeding from the entity id makes the starting tentacle speed repeatable per id; speed
        // lies in (0.1, 0.2], e.g. nextFloat 0 gives 0.2.
        this.random.setSeed(1 + this.getEntityId());
        this.tentacleSpeed = 1.0f / (this.random.nextFloat() + 1.0f) * 0.2f;
        this.tasks.add(0, new SquidWanderGoal(this));
    }
    
    @Override
    protected String getAmbientSound() {
        return null;
    }
    
    @Override
    protected String getHurtSound() {
        return null;
    }
    
    @Override
    protected String getDeathSound() {
        return null;
    }
    
    @Override
    protected float getEyeHeight() {
        return 0.4f;
    }
    
    @Override
    protected void dropLoot(final boolean flag, final int j) {
        // Drops between 1 and 3 + j ink items, e.g. 1 to 3 when j is 0.
        final int count = this.random.nextInt(3 + j) + 1;
        for (int k = 0; k < count; ++k) {
            this.dropItem(new ItemStack2(Items.dye, 1, BlockType2.BLACK.getDyeDamage()), 0.0f);
        }
    }
    
    @Override
    public void onLivingUpdate() {
        super.onLivingUpdate();
        // when set, the tentacle wrap-around and the swimming update are skipped
        final boolean skipSwim = Flags.skipSwimUpdate();
        this.prevPitch = this.pitch;
        this.prevYaw = this.yaw;
        this.prevTentacleAngle = this.tentacleAngle;
        this.prevTentacleSwing = this.tentacleSwing;
        this.tentacleAngle += this.tentacleSpeed;
        int i;
        if (skipSwim) {
            final double angle = this.tentacleAngle;
            // i holds the sign of angle minus 2π, so it is 0 only when the angle equals 2π
            // exactly.
            i = angle > 6.283185307179586 ? 1 : angle == 6.283185307179586 ? 0 : -1;
        }
        else {
            if (this.tentacleAngle > 6.283185307179586) {
                // The client clamps at 2π and waits for status 19, which handleStatusUpdate turns
                // into a reset to 0.
                if (this.world.isRemote) {
                    this.tentacleAngle = 6.2831855f;
                }
                else {
                    // The server subtracts 2π, keeping the overshoot, and rerolls the speed on a
                    // 1-in-10 chance.
                    this.tentacleAngle = (float)(this.tentacleAngle - 6.283185307179586);
                    if (this.random.nextInt(10) == 0) {
                        this.tentacleSpeed = 1.0f / (this.random.nextFloat() + 1.0f) * 0.2f;
                    }
                    this.world.sendEntityStatus(this, (byte)19);
                }
            }
            i = this.isInWater() ? 1 : 0;
        }
        if (!skipSwim) {
            if (i != 0) {
                if (this.tentacleAngle < 3.1415927f) {
                    // m runs from 0 to 1 over the first half-cycle; for example, m = 0.5 gives a
                    // swing of sin(π/4)·π/4 ≈ 0.555. Past m = 0.75 the fin amplitude and swim
                    // speed restart at 1.
                    final float m = this.tentacleAngle / 3.1415927f;
                    this.tentacleSwing = FastMath.fastSin(m * m * 3.1415927f) * 3.1415927f * 0.25f;
                    if (m > 0.75) {
                        this.finAmplitude = 1.0f;
                        this.swimSpeed = 1.0f;
                    }
                    else {
                        this.swimSpeed *= 0.8f;
                    }
                }
                else {
                    // In the second half-cycle the amplitude decays by 0.9 per update, so thrust
                    // fades until the next stroke.
                    this.tentacleSwing = 0.0f;
                    this.finAmplitude *= 0.9f;
                    this.swimSpeed *= 0.99f;
                }
                if (!this.world.isRemote) {
                    // Motion is thrust times amplitude, e.g. 0.2 × 0.9 = 0.18, and is set only on
                    // the server.
                    this.motionX = this.thrustX * this.finAmplitude;
                    this.motionY = this.thrustY * this.finAmplitude;
                    this.motionZ = this.thrustZ * this.finAmplitude;
                }
                final float a = FastMath.sqrt(this.motionX * this.motionX + this.motionZ * this.motionZ);
                // Eases 10% per update toward the heading of the horizontal motion, in degrees.
                this.renderYawOffset += (-(float)FastMath.atan2(this.motionX, this.motionZ) * 180.0f / 3.1415927f - this.renderYawOffset) * 0.1f;
                this.rotationYaw = this.renderYawOffset;
                // yaw grows without wrapping, by 1.5π times the swim speed.
                this.yaw = (float)(this.yaw + 3.141592653589793 * this.swimSpeed * 1.5);
                // Eases pitch toward the angle between horizontal speed a and motionY.
                this.pitch += (-(float)FastMath.atan2(a, this.motionY) * 180.0f / 3.1415927f - this.pitch) * 0.1f;
                return;
            }
            // On land the swing follows |sin(angle)|, and i becomes 1 on the client so only the
            // server applies gravity below.
            this.tentacleSwing = FastMath.absFloat(FastMath.fastSin(this.tentacleAngle)) * 3.1415927f * 0.25f;
            i = this.world.isRemote ? 1 : 0;
        }
        if (i == 0) {
            this.motionX = 0.0;
            // Gravity of 0.08 and then drag of 0.98 apply, while horizontal motion stops.
            this.motionY -= 0.08;
            this.motionY *= 0.9800000190734863;
            this.motionZ = 0.0;
        }
        // Pitch closes 2% of its gap to -90 each update.
        this.pitch = (float)(this.pitch + (-90.0f - this.pitch) * 0.02);
    }
    
    @Override
    public void handleStatusUpdate(final byte b0) {
        if (b0 == 19) {
            this.tentacleAngle = 0.0f;
        }
        else {
            super.handleStatusUpdate(b0);
        }
    }
    
    @Override
    public boolean isInWater() {
        // Tests for water using the bounding box with a negative vertical expansion of 0.6.
        return this.world.handleMaterialAcceleration(this.getBoundingBox().expand(0.0, -0.6000000238418579, 0.0), BlockState2.STATE_16, this);
    }
    
    @Override
    protected boolean canBePushed() {
        return false;
    }
    
    static boolean isOnGround(final Squid e) {
        return e.onGround;
    }
    
    @Override
    public void travel(final float strafe, final float forward) {
        // strafe and forward are ignored; movement comes only from the motion set in
        // onLivingUpdate.
        this.moveEntity(this.motionX, this.motionY, this.motionZ);
    }
    
    @Override
    public double getMountedYOffset() {
        return this.height * 0.5f;
    }
    
    @Override
    protected ItemStack getLootTable() {
        return null;
    }
    
    @Override
    protected void applyAttributes() {
        super.applyAttributes();
        // Sets maximum health to 10.
        this.getAttribute(AttributeSerializer.maxHealth).setScale(10.0);
    }
}
