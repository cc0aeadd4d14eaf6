/*
 * Renders a full entity model as a particle that fades in and out over 30 ticks and swings
 * relative to the viewer's yaw and pitch. The entity is created on the first tick, so render draws
 * nothing until tick has run once.
 */
package flashy;

public class EntityRenderParticle extends Particle
{

	/**
	 * Stays null until the first tick, and render skips drawing while it is null.
	 */
	private Entity2 entity;

	@Override
	public void render(VertexBuilder vb, Entity entityIn, float partialTicks, float rotationX, float rotationZ, float rotationYZ, float rotationXY, float rotationXZ)
	{
		if (entity != null)
		{
			RenderManager2 rm = GameClient2.getGame().getRenderManager();
			rm.setRenderPosition(cameraX, cameraY, cameraZ);
			// Progress runs from 0 towards 1 across the particle's 30-tick life.
			float progress = (age + partialTicks) / maxAge;
			float nscale = 0.42553192F;
			GlStateManager.setDepthMask(true);
			GlStateManager.pushMatrix();
			GlStateManager.toggleBlend();
			// GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
			GlStateManager.blendFunc(770, 771);
			float som = 240.0F;
			Options.setLightmap(Options.lightmapCap, som, som);
			GlStateManager.enableLighting();
			// Alpha is 0.05 at both ends of the life and peaks at 0.55 when progress is 0.5.
			GlStateManager.color(1.0F, 1.0F, 1.0F, 0.05F + 0.5f * FastMath.fastSin((float)progress * (float)Math.PI));
			GlStateManager.translate(0F, 1.8F, 0.0f);
			// Aligns with the viewer's yaw, then tilts from 60 down to -90 degrees, minus the
			// viewer's pitch, as progress goes from 0 to 1.
			GlStateManager.rotate(180.0F - entityIn.rotationYaw, 0.0F, 1.0F, 0.0F);
			GlStateManager.rotate(60 - 150 * progress - entityIn.rotationPitch, 1.0F, 0.0F, 0.0F);
			GlStateManager.translate(0F, -0.4F, -1.5f);
			GlStateManager.scale(nscale, nscale, nscale);
			// Resets the entity's pose each frame so the model always draws in the same neutral
			// orientation.
			this.entity.rotationYawHead = 0.0F;
			this.entity.rotationYaw = 0.0F;
			this.entity.armSwing = 0.0F;
			this.entity.prevArmSwing = 0.0F;
			rm.renderEntity(entity, 0.0D, (double)((float)0), 0.0D, 0.0F, partialTicks);
			// Pops the matrix and toggles blending a second time to undo the toggle made after the
			// push.
			GlStateManager.popMatrix();
			GlStateManager.toggleBlend();
		}
	}

	@Override
	public void tick()
	{
		super.tick();

		if (entity == null)
		{
			Entity4 created = new Entity4(world);
			created.initEntity();
			entity = created;
		}
	}

	@Override
	public int getRenderPass()
	{
		// Uses render pass 3.
		return 3;
	}

	protected EntityRenderParticle(World world, double x, double y, double z)
	{
		super(world, x, y, z, 0, 0, 0);
		this.red = 1F;
		this.green = 1F;
		this.blue = 1F;
		motionZ = motionY = motionX = 0D;
		gravity = 0F;
		// Fixes the life at 30 ticks, the span over which progress is measured.
		maxAge = 30;
	}

}
