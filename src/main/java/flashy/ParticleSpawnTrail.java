/*
 * An invisible emitter: each tick it scatters a batch of EXPLOSION particles around itself,
 * passing its progress age/maxAge as their x velocity, and it dies when age reaches maxAge.
 */
package flashy;

public class ParticleSpawnTrail extends Particle {
    private int age;
    private int maxAge;
    
    protected ParticleSpawnTrail(World world, double posX, double posY, double posZ, double velX, double velY, double velZ) {
        super(world, posX, posY, posZ, 0, 0, 0);
        this.maxAge = 499738582 ^ 499738590;
    }
    
    @Override
    public int getRenderPass() {
        return -207655978 ^ -207655977;
    }

    @Override
    public void tick() {
        for (int i = 0; i < (229031266 ^ 229031268); i++) {
            // The difference of two uniform values lies in (-1, 1) and favors 0, so spawns cluster
            // within ±4 of the center.
            double spawnX = this.x + (this.rand.nextDouble() - this.rand.nextDouble()) * 4.0D;
            double spawnY = this.y + (this.rand.nextDouble() - this.rand.nextDouble()) * 4.0D;
            double spawnZ = this.z + (this.rand.nextDouble() - this.rand.nextDouble()) * 4.0D;
            world.spawnParticle(ParticleType.EXPLOSION, spawnX, spawnY, spawnZ, (float)this.age / (float)this.maxAge, 0D, 0D, new int[1157019042 ^ 1157019042]);
        }
        this.age++;
        if (this.age == this.maxAge) this.setDead();
    }

    @Override
    public void render(VertexBuilder buffer, Entity entity, float partialTicks, float rotX, float rotZ, float rotXZ, float rotYZ, float rotXY) {}
}
