/*
 * Builds a fixed 16-unit cube core ringed by nine thin upright boxes in a staggered grid. Each
 * render first sets the boxes' X tilts from the third animation value, then draws everything
 * raised by 0.6 inside a pushed matrix.
 */
package flashy;

import java.util.Random;

public class ParticleCloud extends BaseModel
{
	ModelPart[] particles;
	ModelPart core;

	@Override
	public void render(Entity entity, float v1, float v2, float v3, float v4,
			float v5, float v6)
	{
		animate(v1, v2, v3, v4, v5, v6, entity);
		GlStateManager.pushMatrix();
		GlStateManager.translate(0, 0.6F, 0);
		this.core.render(v6);
		for (ModelPart part : particles)
		{
			part.render(v6);
		}
		GlStateManager.popMatrix();
	}

	@Override
	public void animate(float v1, float v2, float v3, float v4, float v5, float v6,
			Entity entityIn)
	{
		for (int i = 0; i < particles.length; i++)
		{
			// The index is added to the phase so neighbouring boxes tilt out of step around 0.4.
			particles[i].rotateAngleX = 0.4F + (0.2F *
			FastMath.fastSin((v3 * 0.3F) + i));
		}
	}
	
	public ParticleCloud()
	{
		particles = new ModelPart[9];
		int rotate = -16;
		core = new ModelPart(this, 0, 0);
		core.addBox(-8, -8, -8, 16, 16, 16);
		core.rotationPointY += 24 + rotate;
		// The fixed seed gives the same nine heights, 8 to 14 from nextInt(7) + 8, on every
		// construction.
		Random rand = new Random(1660L);
		for (int i = 0; i < this.particles.length; i++)
		{
			particles[i] = new ModelPart(this, 0, 0);
			// Rows of three, every other row shifted by half a step
			float x = (((i % 3) - (((i / 3) % 2) * 0.5F) + 0.25F) / 2  * 2 - 1) * 5;
			// For i = 4, x = (1 - 0.5 + 0.25 - 1) * 5 = -1.25 and z = (1 - 1) * 5 = 0, so the rows
			// sit at z -5, 0 and 5.
			float z = ((((i / 3) / 2.0F) * 2.0F) - 1) * 5;
			int color = (rand.nextInt(7)) + 8;
			particles[i].addBox(-1, 0, -1, 2, color, 2);
			particles[i].rotationPointX = x;
			particles[i].rotationPointZ = z;
			particles[i].rotationPointY = 31 + rotate;
		}
	}

}
