/*
 * Keeps one 128×128 dynamic texture for a map layer and draws it on the minimap. The constructor
 * aliases the texture's pixel array and registers the texture with the parent's TextureManager
 * under a key built from tagPrefix plus the layer's storageKey. populate() turns each layer byte
 * into a pixel and uploads the texture. drawMarkers() then draws the tile as one quad and the
 * layer's shapes as icons from the shared atlas. The static block must run first, because the
 * constructor reads tagPrefix.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class MarkerTile
{
	/**
	 * The texture's own pixel array, not a copy, so writes here are what buffer.upload() sends.
	 */
	private final int displayLists[];
	private final DynamicTexture buffer;
	final MinimapRenderer parent;
	private final MapLayer source;
	private final ResourceLocation state;
	/**
	 * Read only by the static block, which XORs it with a constant to build the DES key.
	 */
	private static final long seedKey = CachedNode.forClass(0x20ec74c5d105bbc0L ^ 0xa508c1ad6e16282fL, 0xee68a102c9f21b2aL ^ 0x4c3aa586e181982fL, MethodHandles.lookup().lookupClass()).derive(0x8864b381f6345335L ^ 0x886434dc88585db9L);
	private static boolean assertionsOff;
	private static final String tagPrefix;

	static ResourceLocation getState(MarkerTile t)
	{
		return t.state;
	}
	
	private void populate()
	{
		// 16384 = 128 × 128, one byte per texel, row-major.
		for (int i = 0; i < 16384; i++)
		{
			int b = source.data[i] & 255;
			if (b / (-764517624 ^ -764517620) == 0)
			{
				// Zero-quotient bytes get a checkerboard that sets only the top byte: i=0 gives
				// 16<<24, i=1 gives 24<<24, and i=128 gives 24<<24 because i/128 flips the parity
				// on each row.
				displayLists[i] = ((i + i / 128) & 1) * 8 + 16 << 24;
			} else
			{
				// Other bytes use their quotient as the BlockType.REGISTRY index, and their masked
				// low bits go to pack() as a variant.
				displayLists[i] = BlockType.REGISTRY[b / (-1976129609 ^ -1976129613)].pack(b & (650926447 ^ 650926444));
			}
		}

		// Needed after every rewrite, or the GPU keeps the old pixels.
		buffer.upload();
	}
	
	static void populate(MarkerTile t)
	{
		t.populate();
	}
	
	private void drawMarkers(boolean isOffset)
	{
		int varTl = 0;
		int varTT = 0;
		RenderManager manager = RenderManager.getInstance();
		VertexBuilder v = manager.getState();
		float x1 = 0.0F;
		// Binds this tile's texture for the background quad; the shared marker atlas is bound
		// further down before the icons.
		MinimapRenderer.getRenderer(parent).register(state);
		boolean flag = Flags.isReady();
		GlStateManager.enableBlend();
		// With GL_ONE and GL_ONE_MINUS_SRC_ALPHA the source colour is added over the destination,
		// scaled by one minus source alpha; GL_ZERO and GL_ONE keep the destination alpha.
		GlStateManager.blendFuncSeparate(1, 771, 0, 1);
		GlStateManager.disableAlpha();
		v.initialize(7, VertexFormats.POSITION_TEX);
		// Quad spans 0..128 on both axes at z≈-0.01, behind the markers, which are translated to
		// -0.02.
		v.putPosition(varTl + x1, varTT + 128 - x1, -0.0099999997764825821D).putScaledTexCoords(0.0D, 1.0D).nextVertex();
		v.putPosition(varTl + 128 - x1, varTT + 128 - x1, -0.0099999997764825821D).putScaledTexCoords(1.0D, 1.0D).nextVertex();
		v.putPosition(varTl + 128 - x1, varTT + x1, -0.0099999997764825821D).putScaledTexCoords(1.0D, 0.0D).nextVertex();
		v.putPosition(varTl + x1, varTT + x1, -0.0099999997764825821D).putScaledTexCoords(0.0D, 0.0D).nextVertex();
		manager.renderFrame();
		GlStateManager.enableAlpha();
		GlStateManager.disableBlend();
		MinimapRenderer.getRenderer(parent).register(MinimapRenderer.getSharedState());
		int i = 0;
		Iterator iterator = source.shapes.values().iterator();
		boolean checkNext = flag;
		// When flag is true, each pass checks hasNext, then the next pass draws one shape; the
		// method returns once the iterator runs out.
		while (true)
		{
			if (!checkNext)
			{
				ByteQuad b = (ByteQuad)iterator.next();
				int icon = isOffset ? 1 : 0;
				if (flag)
				{
					// With the offset set, only markers of type 1 are drawn
					if (isOffset && b.getFirst() != 1)
					{
						checkNext = true;
						continue;
					}
					GlStateManager.pushMatrix();
					// Shape coordinates are halved and shifted by 64 into tile space, e.g. second
					// = -128 gives x 0 and second = 127 gives 127.5.
					GlStateManager.translate(varTl + b.getSecond() / 2.0F + 64.0F, varTT + b.getThird() / 2.0F + 64.0F, -0.02F);
					// The fourth byte is a heading in sixteenths of a turn, so 4 gives 90°.
					GlStateManager.rotate(b.getFourth() * 360 / 16F, 0.0F, 0.0F, 1.0F);
					GlStateManager.scale(4F, 4F, 3F);
					GlStateManager.translate(-0.125F, 0.125F, 0.0F);
					icon = b.getFirst();
				}
				// The atlas is a 4×4 grid: icon 6 is column 2, row 1, so u runs 0.5–0.75 and v
				// 0.25–0.5.
				float tl = (float)(icon % 4) / 4F;
				float vt = (float)(icon / 4) / 4F;
				float rt = (float)(icon % 4 + 1) / 4F;
				float vb = (float)(icon / 4 + 1) / 4F;
				v.initialize(7, VertexFormats.POSITION_TEX);
				// Each later marker sits 0.001 further along -z, so overlapping icons don't share
				// a depth.
				v.putPosition(-1D, 1.0D, (float)i * -0.001F).putScaledTexCoords(tl, vt).nextVertex();
				v.putPosition(1.0D, 1.0D, (float)i * -0.001F).putScaledTexCoords(rt, vt).nextVertex();
				v.putPosition(1.0D, -1D, (float)i * -0.001F).putScaledTexCoords(rt, vb).nextVertex();
				v.putPosition(-1D, -1D, (float)i * -0.001F).putScaledTexCoords(tl, vb).nextVertex();
				manager.renderFrame();
				GlStateManager.popMatrix();
				i++;
				checkNext = true;
				continue;
			}
			if (!iterator.hasNext())
			{
				// Push and pop bracket this translate and scale, so the matrix state is left as it
				// was.
				GlStateManager.pushMatrix();
				GlStateManager.translate(0.0F, 0.0F, -0.04F);
				GlStateManager.scale(1.0F, 1.0F, 1.0F);
				GlStateManager.popMatrix();
				if (flag)
				{
					return;
				}
				checkNext = true;
				continue;
			}
			checkNext = false;
		}
	}
	
	static void drawMarkers(MarkerTile t, boolean wo)
	{
		t.drawMarkers(wo);
	}

	MarkerTile(MinimapRenderer parent, MapLayer source)
	{
		this.parent = parent;
		this.source = source;
		buffer = new DynamicTexture(128, 128);
		displayLists = buffer.getPixels();
		// The texture key name is tagPrefix followed by the layer's storageKey, so each layer gets
		// its own registered texture.
		state = MinimapRenderer.getRenderer(parent).createKey((new StringBuilder()).append(MarkerTile.tagPrefix).append(source.storageKey).toString(), buffer);
		for (int i = 0; i < displayLists.length; i++)
		{
			displayLists[i] = 0;
		}
	}

	static 
	{
		// Decrypts with DES/CBC, a zero IV and PKCS5 padding; the plaintext is decoded by
		// bytesToString and interned.
		try {
			// The DES key is unpacked from the derived seed, most significant byte first
			long key = seedKey ^ (0x2c3bc42d9101d389L ^ 0x2c3b96c346e268cdL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = Cipher.DECRYPT_MODE;
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte)(key >>> 56);
			for (int index = 1; index < 8; index++)
			{
				keyBytes[index] = (byte)(key << index * 8 >>> 56);
			}
			cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			tagPrefix = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
		}
		catch (Throwable t) {
			// Any failure escapes unchecked and fails class initialisation.
			throw rethrow(t);
		}
	}
	
	
	/**
	 * The unchecked cast lets any Throwable, checked or not, be thrown without a throws clause.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T
	{
		throw (T)x;
	}
	
	private static FlashyException propagate(FlashyException x)
	{
		return x;
	}
	
	/**
	 * Decodes 1-, 2- and 3-byte UTF-8-style sequences. For example, 0xC3 0xA9 gives (3<<6)|41 =
	 * 233, and 0xE2 0x82 0xAC gives (2<<12)|(2<<6)|44 = 8364. A lead byte of 224 or more is
	 * decoded only when two bytes remain after it.
	 */
	private static String bytesToString(byte b[])
	{
		int pos = 0;
		char c[] = new char[b.length];
		int i = 0;
		do
		{
			if (i >= c.length)
			{
				break;
			}
			int k;
			if ((k = b[i] & 255) < 192)
			{
				c[pos++] = (char)k;
				if (MarkerTile.assertionsOff)
				{
					throw null;
				}
			} else
			if (k < 224)
			{
				char cc = (char)((k & 31) << 6);
				i++;
				cc |= (char)(b[i] & 63);
				c[pos++] = cc;
				if (MarkerTile.assertionsOff)
				{
					throw null;
				}
			} else
			if (i < c.length - 2)
			{
				char cc = (char)((k & 15) << 12);
				i++;
				cc |= (char)(b[i] & 63) << 6;
				i++;
				cc |= (char)(b[i] & 63);
				c[pos++] = cc;
			}
			i++;
		} while (true);
		return new String(c, 0, pos);
	}
	
}
