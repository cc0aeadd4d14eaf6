/*
 * A textured fragment particle whose image is a small sub-area of an item's sprite. The
 * constructors look up the sprite for an item stack and meta value, set it white, halve its size
 * and optionally add a given speed. render() picks texture coordinates for one corner cut of the
 * sprite, interpolates its position between ticks and writes a camera-facing quad. The quad is
 * written to the vertex buffer with the particle's colour and packed brightness. Which coordinate
 * source render() uses depends on Flags.isFlagB() and on a sprite being set.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class TerrainParticle extends Particle
{
	// generated seed
		private static final long seed = CachedNode.combine(0xf8f1db6efa1d5796L^0xd3c1c8e683cc453cL, 0x4f7ff4a4ff18b26fL^0x2c83c3f4204e608bL,
				MethodHandles.lookup().lookupClass()).findNext(0xa3a54d29d3301857L^0xa3a575ddee54b392L);
	public static boolean guard;
	/**
	 * Always the default block's default state; only the constructor writes it.
	 */
	private BindingState blockState;
	@Override
	public void render(VertexBuilder buffer, Entity entityIn, float partialTicks, float rotationX, float rotationY, float rotationZ, float rotationYZ, float rotationXY)
	{
		long dummy1 = seed^0x413ab48589cf8df9L^0x413aa2b09628e5c1L;
		// Grid coordinates: the cell index plus a quarter step per random offset, over 16 cells;
		// the span added below is a little under a quarter cell.
		float f = (this.textureIndexX + this.randomOffsetX / 4.0F) / 16.0F;
		boolean dummy = Flags.isFlagB();
		float f1 = f + 0.015609375F;
		float f2 = (this.textureIndexY + this.randomOffsetY / 4.0F) / 16.0F;
		float f3 = f2 + 0.015609375F;
		boolean dummy2 = dummy;
		float f4 = 0.1F * this.scale;

		// With the flag set and a sprite present, coordinates come from the sprite instead: a
		// random offset of 2 selects the span from 8 to 12 sprite units on that axis.
		if (dummy2 && this.sprite != null)
		{
			if(guard) throw null;
			f = this.sprite.fromUnitsX((double)(this.randomOffsetX / 4.0F * 16.0F));
			f1 = this.sprite.fromUnitsX((double)((this.randomOffsetX + 1.0F) / 4.0F * 16.0F));
			f2 = this.sprite.fromUnitsY((double)(this.randomOffsetY / 4.0F * 16.0F));
			f3 = this.sprite.fromUnitsY((double)((this.randomOffsetY + 1.0F) / 4.0F * 16.0F));
		}

		// Position is interpolated between the last two ticks and made relative to the camera:
		// prevX 10, posX 11 and partialTicks 0.25 give 10.25 minus cameraX.
		float f5 = (float)(this.prevPosX + (this.posX - this.prevPosX) * (double)partialTicks - cameraX);
		float f6 = (float)(this.prevPosY + (this.posY - this.prevPosY) * (double)partialTicks - cameraY);
		float f7 = (float)(this.prevPosZ + (this.posZ - this.prevPosZ) * (double)partialTicks - cameraZ);
		// The packed brightness is split by a shift and masks into two values, written as each
		// vertex's second coordinate pair.
		int i = this.getBrightnessForRender(partialTicks);
		int j = i >> (int)((long)623579668^623579652) & (int)((long)39424653^39415154);
		int k = i & (int)((long)-1830872441^-1830820488);
		// Four corners at half-size 0.1 times scale along the camera-facing rotation vectors form
		// the quad, each with full alpha and the same colour and light.
		buffer.putPosition(f5 - rotationX * f4 - rotationXY * f4, f6 - rotationY * f4, f7 - rotationZ * f4 - rotationYZ * f4).putScaledTexCoords(f, f3).putColorRgba(this.red, this.green, this.blue, 1.0F).putTexCoords(j, k).nextVertex();
		buffer.putPosition(f5 - rotationX * f4 + rotationXY * f4, f6 + rotationY * f4, f7 - rotationZ * f4 + rotationYZ * f4).putScaledTexCoords(f, f2).putColorRgba(this.red, this.green, this.blue, 1.0F).putTexCoords(j, k).nextVertex();
		buffer.putPosition(f5 + rotationX * f4 + rotationXY * f4, f6 + rotationY * f4, f7 + rotationZ * f4 + rotationYZ * f4).putScaledTexCoords(f1, f2).putColorRgba(this.red, this.green, this.blue, 1.0F).putTexCoords(j, k).nextVertex();
		buffer.putPosition(f5 + rotationX * f4 - rotationXY * f4, f6 - rotationY * f4, f7 + rotationZ * f4 - rotationYZ * f4).putScaledTexCoords(f1, f3).putColorRgba(this.red, this.green, this.blue, 1.0F).putTexCoords(j, k).nextVertex();
	}
	@Override
	public int getRenderPass()
	{
		return (int)((long)990334662^990334663);
	}
	/**
	 * Delegates with a fixed meta value.
	 */
	protected TerrainParticle(World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, ItemStack stack)
	{
		this(worldIn, xCoordIn, yCoordIn, zCoordIn, stack, (int)((long)1712563422^1712563422));
	}
	protected TerrainParticle(World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, ItemStack stack, int meta)
	{
		// Starts with zero speed; only the longer constructor adds motion.
		super(worldIn, xCoordIn, yCoordIn, zCoordIn, 0.0D, 0.0D, 0.0D);
		// The sprite comes from the game client's item renderer for this stack and meta, so the
		// client instance must exist first.
		this.setSprite(GameClient2.getInstance().getRenderItem().getRenderer().getSprite(stack, meta));
		this.blue = 1.0F;
		this.green = 1.0F;
		this.red = 1.0F;
		this.blockState = Blocks.defaultBlock.defaultState;
		// Halves whatever size the parent set.
		this.scale /= 2.0F;
	}
	protected TerrainParticle(World worldIn, double posXIn, double posYIn, double posZIn, double motionXIn, double motionYIn, double motionZIn, ItemStack stack, int meta)
	{
		this(worldIn, posXIn, posYIn, posZIn, stack, meta);
		// Keeps a tenth of the parent's motion, then adds the given speed in full.
		this.motionX *= 0.10000000149011612D;
		this.motionY *= 0.10000000149011612D;
		this.motionZ *= 0.10000000149011612D;
		this.motionX += motionXIn;
		this.motionY += motionYIn;
		this.motionZ += motionZIn;
	}
}
