/*
 * A particle that draws a small patch of a block's particle sprite, tinted by the block's colour.
 * The constructor takes the sprite and gravity from the block state, starts the colour at grey and
 * halves the scale. A caller then runs tintByBiome or applyPosition. Each stores the position that
 * getLightColor later reads, and each multiplies the grey by a packed RGB colour. render draws one
 * camera-facing quad from the interpolated position and the rotation vectors, and its UVs pick a
 * patch a quarter of the sprite wide.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class BlockDustParticle extends Particle {
	/**
	 * Block state that supplies this particle's sprite, gravity and colour; only the constructor
	 * sets it.
	 */
	private BindingState blockState;
	/**
	 * Stays unset until tintByBiome or applyPosition stores it, so one of them must run before
	 * getLightColor reads it.
	 */
	private Vector32 cachedPos;
	private static final long ds = CachedNode.combine(0x46608b7a7dad8f14L ^ 0x810387cbbc3fdb8fL, 0x191a14b5bc215b15L ^ 0x756f436848d94a71L, MethodHandles.lookup().lookupClass()).findNext(0xd7e31e6b05fe98d2L ^ 0xd7e396a16856686cL);
	public static boolean assertionsDisabled;


	@Override
	public int getRenderPass() {
		return 1;
	}
	
	
	/**
	 * The colour starts at 0.6 grey in every channel so that the later tint scales down from it,
	 * and the scale is half of whatever Particle set.
	 */
	protected BlockDustParticle(final World world, final double x, final double y, final double z,
			final double vx, final double vy, final double vz, final BindingState blockState) {
		super(world, x, y, z, vx, vy, vz);
		this.blockState = blockState;
		this.setSprite(GameClient2.getInstance().getBlockRenderer().getModels().getParticleSprite(blockState));
		this.gravity = blockState.getType().particleGravity;
		this.blue = blue = 0.6f;
		this.green = green = blue;
		this.red = red = blue;
		this.scale /= 2.0f;
	}
	
	
	@Override
	public void render(final VertexBuilder buffer, final Entity entity, final float partialTicks,
			final float rotX, final float rotY, final float rotZ, final float rotXZ, final float rotYZ) {
		final long key = BlockDustParticle.ds ^ 0xadba85bd55b0bd70L ^ 0xadbaa2dfe60b87fdL;
		// These are the fallback UVs: the cell at textureIndexX/Y in a 16-by-16 grid, shifted a
		// quarter cell per randomOffset step, with a span just under 1/64. For example, index 3
		// and offset 2 give (3+0.5)/16 = 0.21875 to 0.234359375.
		float f = (this.textureIndexX + this.randomOffsetX / 4.0f) / 16.0f;
		float f2 = (this.textureIndexY + this.randomOffsetY / 4.0f) / 16.0f;
		float f3 = f + 0.015609375f;
		float f4 = f2 + 0.015609375f;
		final boolean b = Flags.flagA();
		final float n = 0.1f * this.scale;
		// When Flags.flagA() is false and a sprite exists, the UVs come from the sprite over its
		// 0..16 units instead; randomOffsetX = 1 maps units 4 to 8.
		if (!b && this.sprite != null) {
			if (assertionsDisabled) {
				throw null;
			}
			f = this.sprite.fromUnitsX(this.randomOffsetX / 4.0f * 16.0f);
			f2 = this.sprite.fromUnitsY(this.randomOffsetY / 4.0f * 16.0f);
			f3 = this.sprite.fromUnitsX((this.randomOffsetX + 1.0f) / 4.0f * 16.0f);
			f4 = this.sprite.fromUnitsY((this.randomOffsetY + 1.0f) / 4.0f * 16.0f);
		}
		// The position is interpolated by partialTicks and made camera-relative; prevPosX 10, posX
		// 11, partialTicks 0.25 and cameraX 9 give 1.25.
		final float n2 = (float)(this.prevPosX + (this.posX - this.prevPosX) * partialTicks - cameraX);
		final float n3 = (float)(this.prevPosY + (this.posY - this.prevPosY) * partialTicks - cameraY);
		final float n4 = (float)(this.prevPosZ + (this.posZ - this.prevPosZ) * partialTicks - cameraZ);
		final int lightColor = this.getLightColor(partialTicks);
		// split the packed light value into its upper and lower halves
		final int n5 = lightColor >> 16 & 0xFFFF;
		final int n6 = lightColor & 0xFFFF;
		// These are the four corners of a quad of half-size n spanned by the rotation vectors;
		// each corner must stay paired with its UV in this order or the patch is flipped.
		buffer.putPosition(n2 - rotX * n - rotXZ * n, n3 - rotY * n, n4 - rotZ * n - rotYZ * n).putUv(f, f4).putColorRgba(this.red, this.green, this.blue, 1.0f).putTexCoords(n5, n6).nextVertex();
		buffer.putPosition(n2 - rotX * n + rotXZ * n, n3 + rotY * n, n4 - rotZ * n + rotYZ * n).putUv(f, f2).putColorRgba(this.red, this.green, this.blue, 1.0f).putTexCoords(n5, n6).nextVertex();
		buffer.putPosition(n2 + rotX * n + rotXZ * n, n3 + rotY * n, n4 + rotZ * n + rotYZ * n).putUv(f3, f2).putColorRgba(this.red, this.green, this.blue, 1.0f).putTexCoords(n5, n6).nextVertex();
		buffer.putPosition(n2 + rotX * n - rotXZ * n, n3 - rotY * n, n4 + rotZ * n - rotYZ * n).putUv(f3, f4).putColorRgba(this.red, this.green, this.blue, 1.0f).putTexCoords(n5, n6).nextVertex();
	}
	
	/**
	 * Uses the inherited light value unless it is exactly 0. Only then does it return the world's
	 * combined light at cachedPos, and 0 if that block is not loaded.
	 */
	@Override
	public int getLightColor(final float partialTicks) {
		final long key = BlockDustParticle.ds ^ 0x89893520ec087b80L ^ 0x8989299fb7493354L;
		final int lightColor = super.getLightColor(partialTicks);
		int n = 0;
		if (this.world.isBlockLoaded(this.cachedPos)) {
			n = this.world.getCombinedLight(this.cachedPos, 0);
		}
		if (lightColor == 0) {
			if (assertionsDisabled) {
				throw null;
			}
			return n;
		}
		return lightColor;
	}
	
	/**
	 * Caches the current position and multiplies the colour by the block state's colour, while grass
	 * keeps the grey. Returns this for chaining.
	 */
	public BlockDustParticle tintByBiome() {
		final long key = BlockDustParticle.ds ^ 0x1128e0bb8cf373fdL ^ 0x1128ac29df9a35fbL;
		final boolean b = Flags.flagA();
		// The position is captured at call time, so this must run right after construction, before
		// the particle moves.
		this.cachedPos = new Vector32(this.posX, this.posY, this.posZ);
		final Block type = this.blockState.getType();
		// Grass is skipped only while Flags.flagA() is false; otherwise grass is tinted like any
		// other block.
		if (!b && type == Blocks.GRASS) {
			if (assertionsDisabled) {
				throw null;
			}
			return this;
		}
		// For example, colour 0x80FF00 scales red by about 0.5, green by 1 and blue by 0, so the
		// 0.6 grey becomes about 0.3, 0.6 and 0.
		final int e = type.getStateColor(this.blockState);
		this.red *= (e >> 16 & 255) / 255.0f;
		this.green *= (e >> 8 & 255) / 255.0f;
		this.blue *= (e & 255) / 255.0f;
		return this;
	}
	
	/**
	 * Stores the given position instead of the current one, then tints by the block's colour at
	 * that spot in the world. Grass is left grey only when Flags.flagB() is true.
	 */
	public BlockDustParticle applyPosition(final Vector32 cachedPos) {
		final long key = BlockDustParticle.ds ^ 0xcff240a23b0aeb6bL ^ 0xcff264d39f00a935L;
		final boolean b = Flags.flagB();
		this.cachedPos = cachedPos;
		Block type = this.blockState.getType();
		if (b) {
			if (type == Blocks.GRASS) {
				if (assertionsDisabled) {
					throw null;
				}
				return this;
			}
			type = this.blockState.getType();
		}
		// The world is cast to BlockAccess, so a world that is not one throws ClassCastException
		// here.
		final int n = type.getColorAt((BlockAccess) this.world, cachedPos);
		this.red *= (n >> 16 & 255) / 255.0f;
		this.green *= (n >> 8 & 255) / 255.0f;
		this.blue *= (n & 255) / 255.0f;
		return this;
	}
}
