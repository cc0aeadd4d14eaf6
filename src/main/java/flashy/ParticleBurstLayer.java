/*
 * Draws a number of small projectile models placed at random spots on an entity's model. For each
 * one, spawnParticles picks a random part and box from the renderer using a Random seeded from the
 * entity, moves to a random point inside that box, aims the projectile from there and hands it to
 * the render manager. A DrawBatch is begun before the loop. isEnabled always returns false.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class ParticleBurstLayer implements RenderLayer
{
	private static final long key = CachedNode.combine(0x31DCD13D1A5CA083L ^ 0x9F57039FC4B4B0FL, 0x2FBDC2EB9E0F1CCCL ^ 0x5D8AF4AC3F6C709FL, MethodHandles.lookup().lookupClass()).findNext(0xBB7284437B022041L ^ 0xBB7279A5D0B835F3L);
	private final LayeredEntityRenderer renderContext;

	public ParticleBurstLayer(final LayeredEntityRenderer renderContext) {
		super();
		this.renderContext = renderContext;
	}

	@Override
	public boolean isEnabled() {
		// The XOR of a value with itself is zero, so the comparison is false and this always
		// returns false.
		return (0x9F6C7960 ^ 0x9F6C7960) != 0x0;
	}

	@Override
	public void spawnParticles(final Entity2 entity2, final float n, final float n2, final float partialTicks, final float yaw, final float rotationPitch, final float n3, final float n4) {
		final long n5 = ParticleBurstLayer.key ^ 0x195B37AA4B9249B9L ^ 0x195B43DCBFBF3137L;
		final boolean safeMode = Flags.isSafeMode();
		final int particleCount = entity2.getParticleCount();
		// Nothing, not even DrawBatch.begin, runs when the count is zero or negative.
		if (particleCount > 0) {
			// One projectile object is reused for every particle, with only its rotation changing;
			// it starts at the entity's position and yaw.
			final Projectile projectile = new Projectile(entity2.posX, entity2.posY, entity2.posZ, entity2.yaw);
			final Random random = new Random(entity2.getSeed());
			DrawBatch.begin();
			int i = 0;
			// Outside safe mode the count is checked before each particle, which is drawn in its own matrix
			boolean checkCount = !safeMode;
			while (true) {
				if (checkCount) {
					if (i < particleCount) {
						checkCount = false;
						continue;
					}
					if (!safeMode) {
						DrawBatch.end();
						return;
					}
				}
				else {
					GlStateManager.pushMatrix();
				}
				final ModelPart pickRandomPart = this.renderContext.getRenderer().pickRandomPart(random);
				final TexturedCuboid texturedCuboid = (TexturedCuboid)pickRandomPart.boxes.get(random.nextInt(pickRandomPart.boxes.size()));
				// postRender applies the part's transform at 1/16 scale, so the translate below
				// happens in that part's space.
				pickRandomPart.postRender(0.0625f);
				final float nextFloat = random.nextFloat();
				final float nextFloat2 = random.nextFloat();
				final float nextFloat3 = random.nextFloat();
				// Each axis interpolates between the box's min and max by one random fraction,
				// then divides by 16 to match that scale; fraction 0.5 on a box from -4 to 4 gives
				// 0.
				GlStateManager.translate((texturedCuboid.minX + (texturedCuboid.maxX - texturedCuboid.minX) * nextFloat) / 16.0f, (texturedCuboid.minY + (texturedCuboid.maxY - texturedCuboid.minY) * nextFloat2) / 16.0f, (texturedCuboid.minZ + (texturedCuboid.maxZ - texturedCuboid.minZ) * nextFloat3) / 16.0f);
				// The same fractions are remapped to the range -1 to 1 and then negated, so
				// fraction 0.75 gives 0.5 and then -0.5.
				final float n6 = nextFloat * 2.0f - 1.0f;
				final float n7 = nextFloat2 * 2.0f - 1.0f;
				final float n8 = nextFloat3 * 2.0f - 1.0f;
				final float n9 = n6 * -1.0f;
				final float n10 = n7 * -1.0f;
				final float n11 = n8 * -1.0f;
				final float sqrtFloat = FastMath.sqrtFloat(n9 * n9 + n11 * n11);
				// Yaw is atan2 of x over z in degrees, and pitch is atan2 of y over the horizontal
				// length; x = z = -0.5 gives yaw -135. Setting the prev values equal keeps
				// partialTicks from blending in an older angle.
				projectile.prevRotationYaw = (projectile.rotationYaw = (float)(Math.atan2(n9, n11) * 180.0 / 3.141592653589793));
				projectile.prevRotationPitch = (projectile.rotationPitch = (float)(Math.atan2(n10, sqrtFloat) * 180.0 / 3.141592653589793));
				// Rendered at zero offset because the matrix already holds the position.
				this.renderContext.getRenderManager().renderEntity(projectile, 0.0, 0.0, 0.0, 0.0f, partialTicks);
				GlStateManager.popMatrix();
				++i;
				checkCount = true;
			}
		}
	}
}
