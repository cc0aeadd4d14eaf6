/*
 * Builds the mesh for one block position: it tints faces with the block's colour, takes corner
 * heights from nearby blocks and writes top, bottom and side quads into a vertex builder,
 * returning whether anything was drawn. Sprite names for the two sprite arrays are held as
 * DES-encrypted text, decrypted into a static table when the class initialises. Each name is
 * fetched through a mutable call site whose first call decrypts the text and then relinks the site
 * to return that string as a constant. The static LinkageCell array, the string cache and the
 * per-thread cipher map are shared by all instances.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CustomBlockRenderer {
	/**
	 * Two sprites, filled by registerIcons and used when the block's material is not STATE_8.
	 */
	private AnimatedSprite[] fallbackSprites;
	/**
	 * Base key for every DES key in this class; each use XORs it with its own constant before
	 * splitting it into eight key bytes.
	 */
	private static final long seedKey = KeySource.forClass(0xb7795a9a0f536deL ^ 0xc6fda473875426e5L,
			0x340070972cd665f7L ^ 0xd537831ec9c8bda5L, MethodHandles.lookup().lookupClass())
			.derive(0xad7f2c0f002ff89eL ^ 0xad7f5ecd183d9966L);
	/**
	 * Cipher, key factory and IV per thread id, created lazily by decryptString.
	 */
	private static final Map<Long,Object[]> threadCiphers = new HashMap<>(13);
	private static final String tag;
	/**
	 * Ciphertext table read in the static block; decryptString indexes it by slot.
	 */
	private static final String[] strings;
	/**
	 * Plaintext per slot, null until decryptString first fills it.
	 */
	private static final String[] stringCache;
	private AnimatedSprite[] coverSprites = new AnimatedSprite[2];

	static
	{
		try
		{
			long key = seedKey ^ (0xe44a912ccd5bb2a8L ^ 0xe44abca8fd3e213bL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// Big-endian split: byte i holds bits 63-8i down to 56-8i, so key 0x0102030405060708
			// gives bytes 01 02 03 04 05 06 07 08.
			keyBytes[0] = (byte)(key >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte)(key << i * 8 >>> 56);
			}
			// doFinal resets the cipher to this initial state, so one init serves every chunk
			// decrypted below.
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			// Holds up to five entries, matching the size of stringCache.
			String[] decoded = new String[5];
			int count = 0;
			String data = "";
			int length = "".length();
			// The first chunk's length is fixed here; later lengths are read from the char just
			// before each chunk.
			int chunk = 48;
			int offset = -1;
			// Encrypted chunks are stored back to back, each preceded by its length
			outer:
			while (true) {
				// Moves past the length char; on the first pass it moves offset from -1 to 0.
				offset++;
				String part = data.substring(offset, offset + chunk);
				// Stage -1 reads the first data segment and stage 0 reads the second, which
				// publishes the results when it runs out.
				int stage = -1;
				while (true) {
					// ISO-8859-1 turns each char 0-255 into one byte, so the stored text converts
					// back to the exact ciphertext bytes.
					String text = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
					switch (stage) {
						case 0:
							decoded[count++] = text;
							if ((offset += chunk) < length) {
								chunk = data.charAt(offset);
								break;
							}
							strings = decoded;
							stringCache = new String[5];
							// Runs only after strings and stringCache are set, because tagName
							// reaches decryptString, which reads both.
							tag = tagName(14436, 0x49f0e718fd0f2c1dL ^ 0x7281c7f3ad994cd0L ^ key);
							break outer;
						default:
							decoded[count++] = text;
							if ((offset += chunk) < length) {
								chunk = data.charAt(offset);
								continue outer;
							}
							// The first segment is done; the loop switches to the second segment,
							// whose first chunk is 32 long.
							data = "";
							length = "".length();
							chunk = 32;
							offset = -1;
							break;
					}
					offset++;
					part = data.substring(offset, offset + chunk);
					stage = 0;
				}
			}
		}
		catch (Throwable thrown)
		{
			// Passes the original throwable on unchanged instead of wrapping it in a checked
			// exception.
			throw rethrow(thrown);
		}
	}

	/**
	 * Returns true if at least one quad was written; it sets the active sprite for each face and
	 * clears it before a true or false return after the side pass.
	 */
	public boolean renderBlock(BlockAccess world, BindingState state, Vector32 pos, VertexBuilder buffer) {
		RedstoneWireBlock2 block = (RedstoneWireBlock2)state.getType();
		// When tracing, the top and bottom faces are skipped and the early return for an
		// all-hidden block is not taken.
		boolean tracing = Flags.isTracing();
		block.updateState(world, pos);
		AnimatedSprite[] sprites;
		if (block.getMaterial() == BlockState2.STATE_8) {
			sprites = this.coverSprites;
		} else {
			sprites = this.fallbackSprites;
		}

		int color = block.getColorAt(world, pos);
		// Unpacks 0xRRGGBB into the range 0 to 1; 0xFF8000 gives red 1.0, green 128/255 (about
		// 0.502) and blue 0.
		float red = (float)(color >> 16 & 255) / 255.0F;
		float green = (float)(color >> 8 & 255) / 255.0F;
		float blue = (float)(color & 255) / 255.0F;

		boolean renderUp = block.isSignalSource(world, pos.up(), Direction2.UP);
		boolean renderDown = block.isSignalSource(world, pos.down(), Direction2.DOWN);
		// Index order 0 north, 1 south, 2 west, 3 east matches the neighbour offsets chosen in the
		// side loop below.
		boolean[] sides = PooledContext.obtain(world, state, pos).getFlags();
		sides[0] = block.isSignalSource(world, pos.north(), Direction2.NORTH);
		sides[1] = block.isSignalSource(world, pos.south(), Direction2.SOUTH);
		sides[2] = block.isSignalSource(world, pos.west(), Direction2.WEST);
		sides[3] = block.isSignalSource(world, pos.east(), Direction2.EAST);

		int rendered;
		if (tracing) {
			rendered = renderUp ? 1 : 0;
		} else {
			// Returns before any sprite is set or any vertex is written.
			if (!renderUp && !renderDown && !sides[0] && !sides[1] && !sides[2] && !sides[3]) {
				return false;
			}
			rendered = 0;
		}

		float bottomShade = 0.5F;
		float topShade = 1.0F;
		float northSouthShade = 0.8F;
		float eastWestShade = 0.6F;
		BlockState2 material = block.getMaterial();
		// Corner heights: 00 at (x,z), 01 at (x,z+1), 11 at (x+1,z+1), 10 at (x+1,z); each
		// averages the blocks sharing that corner.
		float height00 = getFluidHeight(world, pos, material);
		float height01 = getFluidHeight(world, pos.south(), material);
		float height11 = getFluidHeight(world, pos.east().south(), material);
		float height10 = getFluidHeight(world, pos.east(), material);
		double x = pos.getX();
		double y = pos.getY();
		double z = pos.getZ();
		// Lowers the top face and moves side faces just inside the block edge.
		float epsilon = 0.001F;

		int side;
		if (tracing) {
			side = renderUp ? 1 : 0;
		} else {
			if (renderUp) {
				rendered = 1;
				AnimatedSprite sprite = sprites[0];
				float flowAngle = (float)RedstoneWireBlock2.getAngle(world, pos, material);
				// A value below -999 means no flow angle, so the still sprite and axis-aligned UVs
				// are used.
				if (flowAngle > -999.0F) {
					sprite = sprites[1];
				}

				buffer.setActiveSprite(sprite);
				height00 -= epsilon;
				height01 -= epsilon;
				height11 -= epsilon;
				height10 -= epsilon;
				float u00;
				float v00;
				float u01;
				float v01;
				float u11;
				float v11;
				float u10;
				float v10;
				if (flowAngle < -999.0F) {
					// Spans the whole sprite, 0 to 16 units on both axes.
					u00 = sprite.fromUnitsX(0.0);
					v00 = sprite.fromUnitsY(0.0);
					u01 = u00;
					v01 = sprite.fromUnitsY(16.0);
					u11 = sprite.fromUnitsX(16.0);
					v11 = v01;
					u10 = u11;
					v10 = v00;
				} else {
					// Rotates the UV square about the sprite centre (8,8). With a sin term of 0
					// and a cos term of 0.25, corner 00 maps to (4,4), 01 to (4,12), 11 to (12,12)
					// and 10 to (12,4).
					float sin = FastMath.fastSin(flowAngle) * 0.25F;
					float cos = FastMath.fastCos(flowAngle) * 0.25F;
					u00 = sprite.fromUnitsX((double)(8.0F + (-cos - sin) * 16.0F));
					v00 = sprite.fromUnitsY((double)(8.0F + (-cos + sin) * 16.0F));
					u01 = sprite.fromUnitsX((double)(8.0F + (-cos + sin) * 16.0F));
					v01 = sprite.fromUnitsY((double)(8.0F + (cos + sin) * 16.0F));
					u11 = sprite.fromUnitsX((double)(8.0F + (cos + sin) * 16.0F));
					v11 = sprite.fromUnitsY((double)(8.0F + (cos - sin) * 16.0F));
					u10 = sprite.fromUnitsX((double)(8.0F + (cos - sin) * 16.0F));
					v10 = sprite.fromUnitsY((double)(8.0F + (-cos - sin) * 16.0F));
				}

				// The packed light value goes into the second texcoord pair; 0x00F000A0 splits
				// into 240 (high) and 160 (low).
				int light = block.getMaxPower(world, pos);
				int lightHigh = light >> 16 & 65535;
				int lightLow = light & 65535;
				float topRed = topShade * red;
				float topGreen = topShade * green;
				float topBlue = topShade * blue;

				buffer.putPosition(x + 0.0, y + height00, z + 0.0).putColorRgba(topRed, topGreen, topBlue, 1.0F).putScaledTexCoords(u00, v00).putTexCoords(lightHigh, lightLow).nextVertex();
				buffer.putPosition(x + 0.0, y + height01, z + 1.0).putColorRgba(topRed, topGreen, topBlue, 1.0F).putScaledTexCoords(u01, v01).putTexCoords(lightHigh, lightLow).nextVertex();
				buffer.putPosition(x + 1.0, y + height11, z + 1.0).putColorRgba(topRed, topGreen, topBlue, 1.0F).putScaledTexCoords(u11, v11).putTexCoords(lightHigh, lightLow).nextVertex();
				buffer.putPosition(x + 1.0, y + height10, z + 0.0).putColorRgba(topRed, topGreen, topBlue, 1.0F).putScaledTexCoords(u10, v10).putTexCoords(lightHigh, lightLow).nextVertex();
				// Repeats the top quad in reversed vertex order (00, 10, 11, 01), so the opposite
				// side of the surface is also drawn.
				if (block.isConnectedToPower(world, pos.up())) {
					buffer.putPosition(x + 0.0, y + height00, z + 0.0).putColorRgba(topRed, topGreen, topBlue, 1.0F).putScaledTexCoords(u00, v00).putTexCoords(lightHigh, lightLow).nextVertex();
					buffer.putPosition(x + 1.0, y + height10, z + 0.0).putColorRgba(topRed, topGreen, topBlue, 1.0F).putScaledTexCoords(u10, v10).putTexCoords(lightHigh, lightLow).nextVertex();
					buffer.putPosition(x + 1.0, y + height11, z + 1.0).putColorRgba(topRed, topGreen, topBlue, 1.0F).putScaledTexCoords(u11, v11).putTexCoords(lightHigh, lightLow).nextVertex();
					buffer.putPosition(x + 0.0, y + height01, z + 1.0).putColorRgba(topRed, topGreen, topBlue, 1.0F).putScaledTexCoords(u01, v01).putTexCoords(lightHigh, lightLow).nextVertex();
				}
			}

			if (renderDown) {
				// The bottom face uses the whole first sprite, a flat grey of 0.5 with no colour
				// tint, and the light of the block below.
				float minU = sprites[0].getLeft();
				float maxU = sprites[0].getRight();
				float minV = sprites[0].getTop();
				float maxV = sprites[0].getBottom();
				int light = block.getMaxPower(world, pos.down());
				int lightHigh = light >> 16 & 65535;
				int lightLow = light & 65535;
				buffer.putPosition(x, y, z + 1.0).putColorRgba(bottomShade, bottomShade, bottomShade, 1.0F).putScaledTexCoords(minU, maxV).putTexCoords(lightHigh, lightLow).nextVertex();
				buffer.putPosition(x, y, z).putColorRgba(bottomShade, bottomShade, bottomShade, 1.0F).putScaledTexCoords(minU, minV).putTexCoords(lightHigh, lightLow).nextVertex();
				buffer.putPosition(x + 1.0, y, z).putColorRgba(bottomShade, bottomShade, bottomShade, 1.0F).putScaledTexCoords(maxU, minV).putTexCoords(lightHigh, lightLow).nextVertex();
				buffer.putPosition(x + 1.0, y, z + 1.0).putColorRgba(bottomShade, bottomShade, bottomShade, 1.0F).putScaledTexCoords(maxU, maxV).putTexCoords(lightHigh, lightLow).nextVertex();
				rendered = 1;
			}

			// Side loop starts at north.
			side = 0;
		}

		// checkEnd makes the next pass test side < 4 first; the non-tracing path enters with side
		// 0, passes that test and draws north at once, and returns once side reaches 4.
		boolean checkEnd = !tracing;
		while (true) {
			int offsetX;
			if (checkEnd) {
				if (side < 4) {
					checkEnd = false;
					continue;
				}

				buffer.setActiveSprite(null);
				offsetX = rendered;
				if (!tracing) {
					return offsetX != 0;
				}
			} else {
				offsetX = 0;
			}

			// Neighbour used only for the light lookup: side 0 gives z-1, side 1 gives z+1, side 2
			// gives x-1 and side 3 gives x+1.
			int offsetZ = 0;
			if (tracing) {
				if (side == 1) {
					offsetX++;
				}
			} else {
				if (side == 0) {
					offsetZ--;
				}
				if (side == 1) {
					offsetZ++;
				}
				if (side == 2) {
					offsetX--;
				}
				if (side == 3) {
					offsetX++;
				}
			}

			Vector32 neighbour = pos.offset(offsetX, 0, offsetZ);
			// Side faces use the second sprite whether or not the top face flows.
			AnimatedSprite sprite = sprites[1];
			buffer.setActiveSprite(sprite);
			boolean sideVisible = sides[side];
			if (tracing || sideVisible) {
				float leftHeight;
				float rightHeight;
				double x1;
				double x2;
				double z1;
				double z2;
				// Each side takes the two top corners on its edge, ordered left to right as seen
				// from outside, and moves inward by epsilon on the fixed axis.
				if (!tracing && side == 0) {
					leftHeight = height00;
					rightHeight = height10;
					x1 = x;
					x2 = x + 1.0;
					z1 = z + epsilon;
					z2 = z + epsilon;
				} else if (!tracing && side == 1) {
					leftHeight = height11;
					rightHeight = height01;
					x1 = x + 1.0;
					x2 = x;
					z1 = z + 1.0 - epsilon;
					z2 = z + 1.0 - epsilon;
				} else if (!tracing && side == 2) {
					leftHeight = height01;
					rightHeight = height00;
					x1 = x + epsilon;
					x2 = x + epsilon;
					z1 = z + 1.0;
					z2 = z;
				} else {
					leftHeight = height10;
					rightHeight = height11;
					x1 = x + 1.0 - epsilon;
					x2 = x + 1.0 - epsilon;
					z1 = z;
					z2 = z + 1.0;
				}

				rendered = 1;
				// U spans half the sprite width. V runs from (1-h)*8 at the top edge down to 8, so
				// a corner height of 0.875 gives v units of 1.0 at the top.
				float u1 = sprite.fromUnitsX(0.0);
				float u2 = sprite.fromUnitsX(8.0);
				float v1 = sprite.fromUnitsY((double)((1.0F - leftHeight) * 16.0F * 0.5F));
				float v2 = sprite.fromUnitsY((double)((1.0F - rightHeight) * 16.0F * 0.5F));
				float v3 = sprite.fromUnitsY(8.0);
				int light = block.getMaxPower(world, neighbour);
				int lightHigh = light >> 16 & 65535;
				int lightLow = light & 65535;
				float shade;
				// Sides 0 and 1 (north, south) take 0.8 and sides 2 and 3 take 0.6.
				if (side < 2) {
					shade = northSouthShade;
				} else {
					shade = eastWestShade;
				}

				float sideRed = topShade * shade * red;
				float sideGreen = topShade * shade * green;
				float sideBlue = topShade * shade * blue;
				buffer.putPosition(x1, y + leftHeight, z1).putColorRgba(sideRed, sideGreen, sideBlue, 1.0F).putScaledTexCoords(u1, v1).putTexCoords(lightHigh, lightLow).nextVertex();
				buffer.putPosition(x2, y + rightHeight, z2).putColorRgba(sideRed, sideGreen, sideBlue, 1.0F).putScaledTexCoords(u2, v2).putTexCoords(lightHigh, lightLow).nextVertex();
				buffer.putPosition(x2, y + 0.0, z2).putColorRgba(sideRed, sideGreen, sideBlue, 1.0F).putScaledTexCoords(u2, v3).putTexCoords(lightHigh, lightLow).nextVertex();
				buffer.putPosition(x1, y + 0.0, z1).putColorRgba(sideRed, sideGreen, sideBlue, 1.0F).putScaledTexCoords(u1, v3).putTexCoords(lightHigh, lightLow).nextVertex();
				// The second four vertices repeat the quad in reverse order, so the side is drawn
				// from both directions.
				buffer.putPosition(x1, y + 0.0, z1).putColorRgba(sideRed, sideGreen, sideBlue, 1.0F).putScaledTexCoords(u1, v3).putTexCoords(lightHigh, lightLow).nextVertex();
				buffer.putPosition(x2, y + 0.0, z2).putColorRgba(sideRed, sideGreen, sideBlue, 1.0F).putScaledTexCoords(u2, v3).putTexCoords(lightHigh, lightLow).nextVertex();
				buffer.putPosition(x2, y + rightHeight, z2).putColorRgba(sideRed, sideGreen, sideBlue, 1.0F).putScaledTexCoords(u2, v2).putTexCoords(lightHigh, lightLow).nextVertex();
				buffer.putPosition(x1, y + leftHeight, z1).putColorRgba(sideRed, sideGreen, sideBlue, 1.0F).putScaledTexCoords(u1, v1).putTexCoords(lightHigh, lightLow).nextVertex();
			}

			side++;
			checkEnd = true;
		}
	}

	/**
	 * Must run after both sprite arrays exist; the constructor allocates fallbackSprites just
	 * before calling it.
	 */
	protected void registerIcons() {
		long key = seedKey ^ (0x35bd7bb7dd220d99L ^ 0x35bd4bfe724f3887L);
		TextureAtlas atlas = GameClient2.getClient().getTextureAtlas();
		// Each sprite name comes from a call site that decrypts it on first use.
		this.coverSprites[0] = atlas.getLoadedSprite(firstCoverName(6141, 0x449a0f9fa0037a51L ^ 0x12b6ce66380b138bL ^ key));
		this.coverSprites[1] = atlas.getLoadedSprite(secondCoverName(14073, 0xc03298ff58bdbd53L ^ 0xddf61d47765e758cL ^ key));
		this.fallbackSprites[0] = atlas.getLoadedSprite(firstFallbackName(16958, 0xe5cbacff2442296fL ^ 0x9a7dbffa855f9574L ^ key));
		this.fallbackSprites[1] = atlas.getLoadedSprite(secondFallbackName(5228, 0xaa8d109ee3cc611fL ^ 0xff1f3726b2a88b50L ^ key));
	}

	/**
	 * Returns 1 minus the weighted average fill of the four blocks sharing the corner at pos's
	 * north-west, or 1.0 as soon as one of them has the same material directly above.
	 */
	private float getFluidHeight(BlockAccess world, Vector32 pos, BlockState2 material) {
		int count = 0;
		float total = 0.0F;
		for (int corner = 0; corner < 4; corner++) {
			// Bit 0 of corner steps west (x-1) and bit 1 steps north (z-1), covering pos and its
			// west, north and north-west neighbours.
			Vector32 neighbour = pos.offset(-(corner & 1), 0, -(corner >> 1 & 1));
			if (world.getBlockState(neighbour.up()).getType().getMaterial() == material) {
				return 1.0F;
			}

			BindingState neighbourState = world.getBlockState(neighbour);
			BlockState2 neighbourMaterial = neighbourState.getType().getMaterial();
			if (neighbourMaterial == material) {
				int level = (Integer)neighbourState.getValue(RedstoneWireBlock2.POWER);
				// Levels 0 and 8 and above carry 11 times the weight (10 extra plus the usual 1).
				if (level >= 8 || level == 0) {
					total += RedstoneWireBlock2.getHeightFraction(level) * 10.0F;
					count += 10;
				}

				total += RedstoneWireBlock2.getHeightFraction(level);
				count++;
			} else if (!neighbourMaterial.isSolid()) {
				total += 1.0F;
				count++;
			}
		}

		// Example: one matching block at level 0 with fraction f plus one air block gives 1 - (11f
		// + 1) / 12. If no block was counted, 0/0 in float yields NaN.
		return 1.0F - total / count;
	}

	/**
	 * coverSprites is already set by its field initializer, which runs before this body, so both
	 * arrays are ready for registerIcons.
	 */
	public CustomBlockRenderer() {
		this.fallbackSprites = new AnimatedSprite[2];
		this.registerIcons();
	}

	private static String decryptString(int index, long key) {
		try
		{
			// Maps the (index, key) pair to a slot; the result must fall in 0-4 to match the table
			// sizes.
			int slot = index ^ (int)(key & 0x7FFFL) ^ 652;
			if (CustomBlockRenderer.stringCache[slot] == null) {
				Object[] cipherParts;
				try
				{
					// Cipher objects keep state between init and doFinal, so each thread gets its
					// own set.
					Long threadId = Thread.currentThread().getId();
					cipherParts = CustomBlockRenderer.threadCiphers.get(threadId);
					if (cipherParts == null) {
						cipherParts = new Object[3];
						cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipherParts[1] = SecretKeyFactory.getInstance("DES");
						cipherParts[2] = new IvParameterSpec(new byte[8]);
						CustomBlockRenderer.threadCiphers.put(threadId, cipherParts);
					}
				}
				catch (Exception ex)
				{
					// Failure to create cipher objects is wrapped with a fixed message.
					throw new RuntimeException("flashy/hM", ex);
				}
				byte[] keyBytes = new byte[8];
				// Same big-endian key split as the static block.
				keyBytes[0] = (byte)(key >>> 56);
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte)(key << i * 8 >>> 56);
				}
				DESKeySpec keySpec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory)cipherParts[1]).generateSecret(keySpec);
				((Cipher)cipherParts[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)cipherParts[2]);
				byte[] bytes = CustomBlockRenderer.strings[slot].getBytes("ISO-8859-1");
				CustomBlockRenderer.stringCache[slot] = bytesToString(((Cipher)cipherParts[0]).doFinal(bytes));
			}
			// Later calls for the same slot return the cached text without decrypting again.
			return CustomBlockRenderer.stringCache[slot];
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	/**
	 * Caches in cell 1 the handle for the static method of bootstrap's type; a lookup failure is
	 * stored as a LinkageError and thrown again by get() on this and every later call.
	 */
	private static MethodHandle bootstrapHandle()
	{
		LinkageCell linked = LinkageCell.cells.get(1);
		if (linked == null) {
			try
			{
				linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(CustomBlockRenderer.class, "", bootstrapType()), null);
			}
			catch (ReflectiveOperationException error)
			{
				linked = LinkageCell.keep(1, null, LinkageCell.failure(error));
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(1, null, error);
			}
		}
		return (MethodHandle)linked.get();
	}

	/**
	 * Same caching scheme as bootstrapHandle, in cell 6, for the method matching resolverType.
	 */
	private static MethodHandle resolverHandle()
	{
		LinkageCell linked = LinkageCell.cells.get(6);
		if (linked == null) {
			try
			{
				linked = LinkageCell.keep(6, MethodHandles.lookup().findStatic(CustomBlockRenderer.class, "", resolverType()), null);
			}
			catch (ReflectiveOperationException error)
			{
				linked = LinkageCell.keep(6, null, LinkageCell.failure(error));
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(6, null, error);
			}
		}
		return (MethodHandle)linked.get();
	}

	/**
	 * The site's first target collects the call's arguments into an Object[] and prefixes lookup,
	 * site and name before calling the resolver; explicitCastArguments adapts the Object result to
	 * the site's type.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
			Object[] leading = new Object[3];
			leading[0] = lookup;
			leading[1] = site;
			leading[2] = name;
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
		}
		catch(Exception ex) {
			throw new RuntimeException(new StringBuilder().append("flashy/hM").append(" : ").append(name).append(" : ").append(type.toString()).toString(), ex);
		}

		return site;
	}

	// Decrypts the string on first use and relinks the call site to return it as a constant
	private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
		// Arguments are the (int, long) pair passed by the name methods below.
		String value = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		Class[] dropped = new Class[2];
		dropped[0] = int.class;
		dropped[1] = long.class;
		// Later calls through this site drop both arguments and return the constant, so decryption
		// happens once per site.
		site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
		return value;
	}

	/**
	 * Matches the (int, long) to String signature that the name methods call with invokeExact.
	 */
	private static MethodType stringType()
	{
		Class[] parameters = new Class[2];

		parameters[0] = Integer.TYPE;
		parameters[1] = Long.TYPE;
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Signature of bootstrap.
	 */
	private static MethodType bootstrapType()
	{
		Class[] parameters = new Class[3];

		parameters[0] = MethodHandles.Lookup.class;
		parameters[1] = String.class;
		parameters[2] = MethodType.class;
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * Signature of resolve.
	 */
	private static MethodType resolverType()
	{
		Class[] parameters = new Class[4];

		parameters[0] = MethodHandles.Lookup.class;
		parameters[1] = MutableCallSite.class;
		parameters[2] = String.class;
		parameters[3] = Object[].class;
		return MethodType.methodType(Object.class, parameters);
	}

	// Decodes a UTF-8-like byte layout; lead bytes below 192 are taken as single characters
	private static String bytesToString(byte bytes[]) {
		// The output can never need more chars than there are input bytes.
		char dest[] = new char[bytes.length];
		int destIndex = 0;
		for(int i=0, length = bytes.length; i<length;i++) {
			int b = 0;
			if((b = (bytes[i] & 255)) < 192) {
				dest[destIndex++] = (char)b;
			} else {
				if(b < 224) {
					// Two-byte form: 5 bits from the lead and 6 from the next byte, so 0xC3 0xA9
					// gives 0xE9.
					dest[destIndex++] = (char)(((b & 31)<<6) | (bytes[++i] & 63));
				} else {
					// Three-byte form needs two following bytes; a lead too near the end is
					// dropped. 0xE2 0x82 0xAC gives 0x20AC.
					if(i < length-2) {
						dest[destIndex++] = (char)(((b & 15)<<12) | ((bytes[++i] & 63)<<6) | (bytes[++i] & 63));
					}
				}
			}
		}
		return new String(dest, 0, destIndex);
	}

	/**
	 * The cast to T is erased, so a checked throwable escapes without being declared; the return
	 * type lets callers write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T)thrown;
	}

	/**
	 * Cell 0 holds this name's call site; the first call builds it through bootstrapHandle and
	 * checks its type, and later calls reuse it.
	 */
	private static String tagName(int p0, long p1) {
		LinkageCell linked = LinkageCell.cells.get(0);
		if (linked == null) {
			try
			{
				linked = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(0, null, error);
			}
		}
		try
		{
			// invokeExact needs the exact (int, long) to String shape, which stringType supplies.
			return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable thrown)
		{
			throw LinkageCell.pass(thrown);
		}
	}

	/**
	 * Same scheme as tagName, using cell 2.
	 */
	private static String firstCoverName(int p0, long p1) {
		LinkageCell linked = LinkageCell.cells.get(2);
		if (linked == null) {
			try
			{
				linked = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(2, null, error);
			}
		}
		try
		{
			return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable thrown)
		{
			throw LinkageCell.pass(thrown);
		}
	}

	/**
	 * Same scheme, cell 3.
	 */
	private static String secondCoverName(int p0, long p1) {
		LinkageCell linked = LinkageCell.cells.get(3);
		if (linked == null) {
			try
			{
				linked = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(3, null, error);
			}
		}
		try
		{
			return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable thrown)
		{
			throw LinkageCell.pass(thrown);
		}
	}

	/**
	 * Same scheme, cell 4.
	 */
	private static String firstFallbackName(int p0, long p1) {
		LinkageCell linked = LinkageCell.cells.get(4);
		if (linked == null) {
			try
			{
				linked = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(4, null, error);
			}
		}
		try
		{
			return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable thrown)
		{
			throw LinkageCell.pass(thrown);
		}
	}

	/**
	 * Same scheme, cell 5.
	 */
	private static String secondFallbackName(int p0, long p1) {
		LinkageCell linked = LinkageCell.cells.get(5);
		if (linked == null) {
			try
			{
				linked = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(5, null, error);
			}
		}
		try
		{
			return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable thrown)
		{
			throw LinkageCell.pass(thrown);
		}
	}

	/**
	 * Cells 0 and 2-5 hold call sites, 1 holds the bootstrap handle and 6 holds the resolver
	 * handle, each storing either a value or the LinkageError from building it.
	 */
	private static final class LinkageCell
	{
		static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(7);
		final Object value;
		final LinkageError error;

		LinkageCell(Object value, LinkageError error)
		{
			this.value = value;
			this.error = error;
		}

		static LinkageCell keep(int index, Object value, LinkageError error)
		{
			// The first writer wins; threads that lose the race read back and share the stored
			// cell.
			cells.compareAndSet(index, null, new LinkageCell(value, error));
			return cells.get(index);
		}

		Object get()
		{
			if (this.error != null) {
				// A stored failure is thrown on every access, not only the first.
				throw this.error;
			}
			return this.value;
		}

		static Object site(MethodHandle bootstrap, Object... args)
		{
			try
			{
				// Checks that the result is a CallSite whose target type equals the requested type
				// in args[2]; Errors pass through and anything else becomes a
				// BootstrapMethodError.
				Object result = bootstrap.invokeWithArguments(args);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite)result).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return result;
			}
			catch (Error error)
			{
				throw error;
			}
			catch (Throwable cause)
			{
				throw new BootstrapMethodError(cause);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... args)
		{
			try
			{
				// Requires at least two parameters with Lookup first, then converts the bootstrap
				// result to the class in args[2].
				if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
			}
			catch (Error error)
			{
				throw error;
			}
			catch (Throwable cause)
			{
				throw new BootstrapMethodError(cause);
			}
		}

		/**
		 * Uses a LinkageError cause as is; otherwise picks the error that matches the exception
		 * type, falling back to IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException error)
		{
			if ((error.getCause() instanceof LinkageError)) {
				return (LinkageError)error.getCause();
			}
			LinkageError linkage = new IncompatibleClassChangeError(error.getMessage());
			if ((error instanceof IllegalAccessException)) {
				linkage = new IllegalAccessError(error.getMessage());
			}
			if ((error instanceof NoSuchMethodException)) {
				linkage = new NoSuchMethodError(error.getMessage());
			}
			if ((error instanceof NoSuchFieldException)) {
				linkage = new NoSuchFieldError(error.getMessage());
			}
			linkage.initCause(error.getCause() == null ? error : error.getCause());
			return linkage;
		}

		/**
		 * Same unchecked-throw cast as rethrow, for use inside this nested class.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable next)
				throws T
		{
			throw (T)next;
		}
	}
}
