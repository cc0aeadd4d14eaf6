/*
 * Draws a layered glow effect for a tile entity. The static block builds a DES key from a
 * class-derived seed, decrypts the paths of two textures and seeds a shared Random. render casts
 * the tile entity and hands off to renderGlow, which draws one colored quad per layer pass. Each
 * pass sets texture-coordinate generation from plane vectors built by fillColorBuffer, then
 * applies time- and layer-dependent transforms. Every fillColorBuffer call refills the same
 * floatBuffer, so each result must be used before the next call.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class GlowRenderer extends Renderer {
	/**
	 * Shared scratch buffer that every fillColorBuffer call clears and refills in place.
	 */
	FloatBuffer floatBuffer = BufferFactory.createFloatBuffer((int) (1305681308L ^ 1305681292L));

	/**
	 * Resolved once when the class loads, from this class itself. It is mixed with constants to
	 * form key material in the static block and in renderGlow.
	 */
	private static final long cipherSeed = CachedNode.forClass(0xaa7d0b5a74ab2cb0L ^ 0x2e9577119daaccf4L, 0x2a4f507d8d2cdd1dL ^ 0x39c173bea6972290L, MethodHandles.lookup().lookupClass()).resolve(0x3bf4d91bdb8e3552L ^ 0x3bf430378b9e20bdL);
	private static final ResourceLocation secondaryTexture;
	private static final ResourceLocation primaryTexture;
	private static final Random random;
	static {
		try {
			long key = cipherSeed ^ (0x98b562f31bc6f41bL ^ 0x98b51ba65172b0feL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int) (251854714L ^ 251854712L);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[(int) (1730706550L ^ 1730706558L)];
			// The first key byte takes the top bits of key through an unsigned right shift. Each
			// later byte is cut out by shifting the wanted bits to the top, then shifting them
			// back down unsigned.
			keyBytes[(int) (-218858626L ^ -218858626L)] = (byte) (key >>> (int) (-1884915701L ^ -1884915661L));
			int keyIndex = (int) (-1829611802L ^ -1829611801L);
			while (keyIndex < (int) (90870691L ^ 90870699L)) {
				keyBytes[keyIndex] = (byte) (key << keyIndex * (int) (2070089860L ^ 2070089868L) >>> (int) (607993934L ^ 607993974L));
				keyIndex++;
			}
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) (-639179107L ^ -639179115L)]));
			String[] parts = new String[(int) (-394612401L ^ -394612403L)];
			int partIndex = (int) (952480760L ^ 952480760L);
			String data = "";
			int length = "".length();
			int chunkLength = (int) (1823630809L ^ 1823630841L);
			int offset = (int) (-1409581139L ^ 1409581138L);
			// Each chunk is decrypted, decoded and interned into parts. The character found at the
			// new offset gives the next chunk's length, and the loop stops once offset reaches the
			// end of data.
			while (true) {
				offset++;
				String chunk = data.substring(offset, offset + chunkLength);
				parts[partIndex++] = decodeString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if ((offset += chunkLength) >= length) break;
				chunkLength = data.charAt(offset);
			}
			// Both textures are picked from the decrypted parts by index, so their order in parts
			// decides which one becomes primary.
			primaryTexture = new ResourceLocation(parts[(int) (225761086L ^ 225761087L)]);
			secondaryTexture = new ResourceLocation(parts[(int) (-2089976988L ^ -2089976988L)]);
			// A fixed seed here; renderGlow reseeds it on every call anyway.
			random = new Random(0xbb9b991a73886c65L ^ 0xbb9b991a73881519L);
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	@Override
	public void render(TileEntity tileEntity, double x, double y, double z, float partialTicks, int destroyStage) {
		// A tile entity of any other type fails this cast with a ClassCastException.
		renderGlow((GlowTileEntity) tileEntity, x, y, z, partialTicks, destroyStage);
	}

	/**
	 * Turns bytes into chars using variable-length groups. A byte below the first bound becomes
	 * one char. Below the second bound, its masked bits are shifted up and joined with the next
	 * byte. Otherwise, if enough bytes remain, it is joined with the next two bytes.
	 */
	private static String decodeString(byte[] bytes) {
		int count = (int) (-277696056L ^ -277696056L);
		int length;
		// The array is sized to the byte count, which is enough because every char uses at least
		// one byte.
		char[] chars = new char[length = bytes.length];
		int index = (int) (-1099562042L ^ -1099562042L);
		while (index < length) {
			int value;
			if ((value = (int) (-176601019L ^ -176600902L) & bytes[index]) < (int) (-2103459658L ^ -2103459722L)) {
				chars[count++] = (char) value;
			} else if (value < (int) (1499853924L ^ 1499853956L)) {
				char high = (char) ((char) (value & (int) (-447136291L ^ -447136318L))
						<< (int) (-589706983L ^ -589706977L));
				index++;
				char combined = (char) (high | (char) (bytes[index] & (int) (-134664723L ^ -134664750L)));
				chars[count++] = combined;
			} else if (index < length - (int) (195827513L ^ 195827515L)) {
				char high = (char) ((char) (value & (int) (1531988251L ^ 1531988244L))
						<< (int) (1249503245L ^ 1249503233L));
				index++;
				char middle = (char) (high | (char) (bytes[index] & (int) (1957681714L ^ 1957681677L))
						<< (int) (2103398190L ^ 2103398184L));
				index++;
				char combined = (char) (middle | (char) (bytes[index] & (int) (1660769687L ^ 1660769704L)));
				chars[count++] = combined;
			}
			index++;
		}
		// Only the filled part of chars is kept, since multi-byte groups leave unused slots at the
		// end.
		return new String(chars, (int) (-1524916666L ^ -1524916666L), count);
	}

	public void renderGlow(GlowTileEntity tileEntity, double x, double y, double z, float partialTicks, int destroyStage) {
		long cipherKey = cipherSeed ^ 0x52ccf8f195af891eL ^ 0x52cc8027f69c98a9L;
		float cameraX = (float) context.x;
		float cameraY = (float) context.y;
		float cameraZ = (float) context.z;
		boolean alternate = Flags.alternateGlowMode();
		GlStateManager.disableLighting();
		// Reseeding with a constant makes every frame draw the same sequence of layer colors.
		random.setSeed(0xe1a966e8fe4a00ceL ^ 0xe1a966e8fe4a79b2L);
		float yOffset = 0.75F;
		int index = (int) (1457255857L ^ 1457255857L);
		// the layer count is checked before each pass; in alternate mode the first pass runs unchecked
		boolean checkLayer = !alternate;

		while (true) {
			if (checkLayer) {
				// Below the layer limit, the flag is cleared and the loop restarts, so the pass
				// begins in the else branch with pushMatrix.
				if (index < (int) (1346549420L ^ 1346549436L)) {
					checkLayer = false;
					continue;
				}
				// Once the layer limit is reached, blending, all four texgen coordinates and
				// lighting are put back; in normal mode the method ends here.
				GlStateManager.disableBlend();
				GlStateManager.disableTexGen(GlStateManager.TexCoord.S);
				GlStateManager.disableTexGen(GlStateManager.TexCoord.T);
				GlStateManager.disableTexGen(GlStateManager.TexCoord.R);
				GlStateManager.disableTexGen(GlStateManager.TexCoord.Q);
				GlStateManager.enableLighting();
				if (!alternate) {
					return;
				}
			} else {
				GlStateManager.pushMatrix();
			}

			float depth = (int) (37790505L ^ 37790521L) - index;
			float scale = 0.0625F;
			// Deeper layers are dimmer: a layer whose depth is 3 gets brightness 1 / (3 + 1) =
			// 0.25.
			float brightness = 1.0F / (depth + 1.0F);

			if (!alternate) {
				// The first layer is a special dim base pass: primary texture, brightness 0.1,
				// depth 65, scale 0.125 and blending switched on.
				if (index == 0) {
					enqueue(primaryTexture);
					brightness = 0.1F;
					depth = 65.0F;
					scale = 0.125F;
					GlStateManager.enableBlend();
					GlStateManager.blendFunc((int) (-1686621000L ^ -1686620230L), (int) (-2125402991L ^ -2125402222L));
				}

				if (index >= (int) (1826700561L ^ 1826700560L)) {
					enqueue(secondaryTexture);
				}

				if (index == (int) (1816538120L ^ 1816538121L)) {
					GlStateManager.enableBlend();
					GlStateManager.blendFunc((int) (-1741275982L ^ -1741275981L), (int) (-1878600806L ^ -1878600805L));
					scale = 0.5F;
				}
			} else {
				GlStateManager.blendFunc(index, (int) (1826700561L ^ 1826700560L));
				scale = 0.5F;
			}

			float offsetY = (float) -(y + yOffset);
			// The Y translation moves by the ratio of the camera's height above the quad to that
			// height plus depth, so deeper layers shift less.
			GlStateManager.translate(cameraX, (float) (y + yOffset) + (offsetY + (float) CameraView.getCameraPos().y) / (offsetY + depth + (float) CameraView.getCameraPos().y), cameraZ);

			GlStateManager.texGenMode(GlStateManager.TexCoord.S, (int) (-295093616L ^ -295100783L));
			GlStateManager.texGenMode(GlStateManager.TexCoord.T, (int) (-1350035478L ^ -1350028309L));
			GlStateManager.texGenMode(GlStateManager.TexCoord.R, (int) (-1220317458L ^ -1220326673L));
			GlStateManager.texGenMode(GlStateManager.TexCoord.Q, (int) (-1946707389L ^ -1946698173L));

			// Plane vectors map S from x, T from z, R from w and Q from y. The same shared buffer
			// is passed each time, so each call is used before it is refilled.
			GlStateManager.texGenParam(GlStateManager.TexCoord.S, (int) (-803002638L ^ -803011597L), fillColorBuffer(1.0F, 0.0F, 0.0F, 0.0F));
			GlStateManager.texGenParam(GlStateManager.TexCoord.T, (int) (1868232008L ^ 1868222537L), fillColorBuffer(0.0F, 0.0F, 1.0F, 0.0F));
			GlStateManager.texGenParam(GlStateManager.TexCoord.R, (int) (1591431768L ^ 1591441241L), fillColorBuffer(0.0F, 0.0F, 0.0F, 1.0F));
			GlStateManager.texGenParam(GlStateManager.TexCoord.Q, (int) (1335111176L ^ 1335102218L), fillColorBuffer(0.0F, 1.0F, 0.0F, 0.0F));

			GlStateManager.enableTexGen(GlStateManager.TexCoord.S);
			GlStateManager.enableTexGen(GlStateManager.TexCoord.T);
			GlStateManager.enableTexGen(GlStateManager.TexCoord.R);
			GlStateManager.enableTexGen(GlStateManager.TexCoord.Q);
			// Pops the matrix pushed at the start of the pass, then switches matrix mode and
			// pushes a fresh identity matrix for this layer's transforms.
			GlStateManager.popMatrix();
			GlStateManager.matrixMode((int) (-886674682L ^ -886670332L));
			GlStateManager.pushMatrix();
			GlStateManager.loadIdentity();

			//Crazy transforms
			GlStateManager.translate(0.0F, GameClient2.getSystemTime() % (0xbbd204e793b016e7L ^ 0xbbd204e793bab887L) / 700000.0F, 0.0F);
			GlStateManager.scale(scale, scale, scale);
			GlStateManager.translate(0.5F, 0.5F, 0.0F);
			// The angle grows with the square of index, so each layer is turned differently from
			// the one before it.
			GlStateManager.rotate((index * index * (int) (-1065537346L ^ -1065541537L) + index * (int) (-1112674688L ^ -1112674679L)) * 2.0F, 0.0F, 0.0F, 1.0F);
			GlStateManager.translate(-0.5F, -0.5F, 0.0F);
			GlStateManager.translate(-cameraX, -cameraZ, -cameraY);

			float distance = offsetY + (float) CameraView.getCameraPos().y;
			// Parallax: the shift scales with camera x and z times depth over distance, so deeper
			// layers move more.
			GlStateManager.translate((float) CameraView.getCameraPos().x * depth / distance, (float) CameraView.getCameraPos().z * depth / distance, -cameraY);

			RenderManager renderManager = RenderManager.getInstance();
			VertexBuilder builder = renderManager.getState();

			builder.begin((int) (1894453278L ^ 1894453273L), VertexFormats.POSITION_COLOR);
			// The colors are drawn in a fixed order from the reseeded random: red 0.1–0.6, green
			// 0.4–0.9, blue 0.5–1.0, each scaled by brightness.
			float red = (random.nextFloat() * 0.5F + 0.1F) * brightness;
			float green = (random.nextFloat() * 0.5F + 0.4F) * brightness;
			float blue = (random.nextFloat() * 0.5F + 0.5F) * brightness;

			if (alternate) {
				GlStateManager.matrixMode(index);
			} else {
				// The base layer is drawn grey, all channels equal to its brightness of 0.1.
				if (index == 0) {
					float white = 1.0F * brightness;
					blue = white;
					green = white;
					red = white;
				}

				// The four corners of a one-block square at height y + yOffset.
				builder.pos(x, y + yOffset, z).color(red, green, blue, 1.0F).endVertex();
				builder.pos(x, y + yOffset, z + 1.0).color(red, green, blue, 1.0F).endVertex();
				builder.pos(x + 1.0, y + yOffset, z + 1.0).color(red, green, blue, 1.0F).endVertex();
				builder.pos(x + 1.0, y + yOffset, z).color(red, green, blue, 1.0F).endVertex();

				// Draws the buffered quad, then drops this layer's matrix and restores the matrix
				// mode.
				renderManager.renderFrame();
				GlStateManager.popMatrix();
				GlStateManager.matrixMode((int) (-2010195360L ^ -2010198688L));
			}
			enqueue(primaryTexture);

			++index;
			// Setting the flag makes the next loop turn test the layer limit before drawing
			// another pass.
			checkLayer = true;
		}
	}

	/**
	 * Clearing and then flipping leaves the buffer with position 0 and limit 4, ready to be read.
	 * The same instance is returned each time.
	 */
	private FloatBuffer fillColorBuffer(float x, float y, float z, float w) {
		floatBuffer.clear();
		floatBuffer.put(x).put(y).put(z).put(w);
		floatBuffer.flip();
		return floatBuffer;
	}

	/**
	 * Because of erasure the cast to T is unchecked, so any Throwable passes through without being
	 * declared. The return type lets callers write throw sneakyThrow(ex).
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
