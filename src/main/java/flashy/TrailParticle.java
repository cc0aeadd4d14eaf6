/*
 * Draws a copy of an entity that slides from that entity's current position toward a target entity
 * over three ticks, easing in. render interpolates the target's position by partialTicks, adds a
 * vertical offset and moves the copy a squared fraction of the way there. It then lights the draw
 * from this particle's packed light and hands it to the render manager relative to the camera. Its
 * own age and maxAge fields shadow the inherited ones, and tick removes the particle when age
 * reaches 3.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class TrailParticle extends Particle {
    private static final long decryptKey = CachedNode.forClass(0x138dfa226725d7fcL ^ 0x78a343240b53311L, 0x984d6f0bcdcdee4L ^ 0x55a2b7649e406c1fL, MethodHandles.lookup().lookupClass()).resolve(0x3431ba0bd93f6e41L ^ 0x3431264645122060L);
    private Entity entity;
    private Entity target;
    private RenderManager2 renderer;

    private float offsetY;
    private int age;

    private int maxAge;

    public TrailParticle(World world, Entity entity, Entity target, float offsetY) {
        super(world, entity.posX, entity.posY, entity.posZ, entity.motionX, entity.motionY, entity.motionZ);
        this.renderer = GameClient2.getInstance().getRenderManager();
        this.entity = entity;
        this.target = target;
        this.maxAge = 3;
        this.offsetY = offsetY;
    }

    @Override
    public void render(VertexBuilder buffer, Entity entity, float partialTicks, float f1, float f2, float f3, float f4, float f5) {
        // Squared progress: at age 1 and partialTicks 0.5 the fraction is 0.5, so the copy is a
        // quarter of the way to the target.
        float x = (age + partialTicks) / maxAge;
        x = x * x;
        // The source position is not interpolated; only the target's is.
        double ex = this.entity.posX;
        double ey = this.entity.posY;
        double ez = this.entity.posZ;

        double tx = target.lastTickPosX + (target.posX - target.lastTickPosX) * (double) partialTicks;
        double ty = target.lastTickPosY + (target.posY - target.lastTickPosY) * (double) partialTicks + this.offsetY;
        double tz = target.lastTickPosZ + (target.posZ - target.lastTickPosZ) * (double) partialTicks;

        double d0 = ex + (tx - ex) * x;
        double d1 = ey + (ty - ey) * x;
        double d2 = ez + (tz - ez) * x;
        int i = this.getPackedLight(partialTicks);
        // The low 16 bits and the high part of the packed light become the two lightmap
        // coordinates.
        int j = i % 65536;
        int k = i / 65536;
        Options.setLightmapCoords(Options.lightmapUnit, j / 1.0F, k / 1.0F);
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        // The renderer takes coordinates relative to the camera, not world positions.
        double dx = d0 - cameraX;
        double dy = d1 - cameraY;
        double dz = d2 - cameraZ;
        renderer.renderEntity(this.entity, (float) dx, (float) dy, (float) dz, this.entity.rotationYaw, partialTicks);
    }

    @Override
    public void tick() {
        long k = decryptKey ^ (0x518a0701f1142c21L ^ 0x518a61790b99cb47L);
        boolean f = Flags.isBypassed();
        age++;
        if (f || age == maxAge) {
            setDead();
        }
    }

    @Override
    public int getRenderPass() {
        return 3;
    }
}
