/*
 * Draws a projectile entity as textured quads and gives every projectile one fixed texture. The
 * static initializer builds that texture's ResourceLocation once: it XORs seed with a constant,
 * packs the result into an eight-byte DES key, runs a DES/CBC/PKCS5Padding cipher over a byte
 * array, and passes the output through decodeString. render and getShadowInfo cast the entity to
 * Projectile and hand off to renderArrow and getArrowTexture, and renderArrow ends with the
 * superclass render.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

public class ArrowRenderer extends ShadowRenderer
{
	private static final ResourceLocation texture;
	/**
	 * Fixed per class load: CachedNode.combine takes two constants and this class as lookup class,
	 * and findNext yields the long that later steps XOR with their own constants.
	 */
	private static final long seed =
		CachedNode.combine(0x3af1ff58c0c20072L ^ 0xf9d3cb9b51d55748L,
			0xf7a1f3c9204aa1a6L ^ 0xb428a4e876b4a98dL,
			MethodHandles.lookup().lookupClass())
			.findNext(0x9dbc552303ace524L ^ 0x9dbce1af207a56f9L);
	/**
	 * When true, each check on it throws a NullPointerException through throw null; in the static
	 * initializer that exception reaches the catch.
	 */
	public static boolean debugMode;

	static
	{
		try
		{
			long key = seed ^ (0xc187dad2be026053L ^ 0xc187b760bc2483d4L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = 1943469816 ^ 1943469818;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// the DES key is the derived key's eight bytes, high byte first
			byte[] keyBytes = new byte[-1300009245 ^ -1300009237];
			keyBytes[1471691961 ^ 1471691961] =
				(byte) (key >>> (323471323 ^ 323471331));
			for (int i = -847086214 ^ -847086213; i < (-246128314
				^ -246128306); i++)
			{
				keyBytes[i] = (byte) (key << i * (-1520823019 ^ -1520823011)
					>>> (263818793 ^ 263818769));
				if (debugMode)
				{
					throw null;
				}
			}
			// The key bytes must all be filled before this call, because generateSecret reads the
			// whole array.
			cipher.init(mode,
				keyFactory.generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(
					new byte[(889041487 ^ 889041479)]));
			int marker = 577272591 ^ -577272592;
			if (debugMode)
			{
				throw null;
			}
			// The cipher output is turned into chars by decodeString and interned, so equal names
			// share one String.
			String name = decodeString(
				cipher.doFinal("".getBytes("ISO-8859-1")))
					.intern();
			if (debugMode)
			{
				throw null;
			}
			if (debugMode)
			{
				throw null;
			}
			texture = new ResourceLocation(name);
		} catch (Throwable t)
		{
			// Any failure leaves unwrapped through rethrow, so the class fails to initialize and
			// texture is never assigned.
			throw rethrow(t);
		}
	}

	/**
	 * Reads bytes in groups chosen by the lead byte: below the first bound a byte becomes one
	 * char, below the second the masked lead byte is shifted and joined with the next byte, and
	 * otherwise three bytes are joined only when the index check leaves room for two more, else
	 * the lead byte yields no char.
	 */
	private static String decodeString(byte[] bytes)
	{
		int pos = -1112597547 ^ -1112597547;
		char[] chars = new char[bytes.length];

		for (int i = 1316748376 ^ 1316748376, len = bytes.length; i < len; i++)
		{
			int unsigned =
				(-1712610562 ^ -1712610815) & bytes[i];
			if (unsigned < (1839697832 ^ 1839697768))
			{
				chars[pos++] = (char) unsigned;
				if (debugMode)
				{
					throw null;
				}
			} else if (unsigned < (651523387 ^ 651523547))
			{
				chars[pos++] = (char) (((char) (unsigned &
					(69256870 ^ 69256889))
					<< (-1649521313 ^ -1649521319))
					| (char) (bytes[++i]
						& (-1443060949 ^ -1443060972)));
				if (debugMode)
				{
					throw null;
				}
			} else if (i < (len - (310536814 ^ 310536812)))
			{
				chars[pos++] = (char) (((char) (unsigned &
					(-225312184 ^ -225312185))
					<< (670057491 ^ 670057503))
					| ((char) (bytes[++i]
						& (-2083329506 ^ -2083329503))
						<< (1932065023 ^ 1932065017))
					| (char) (bytes[++i]
						& (-1851708492 ^ -1851708533)));
			}
			if (debugMode)
			{
				throw null;
			}
		}
		// chars holds one slot per byte and multi-byte groups fill fewer, so only the first pos
		// entries form the string.
		return new String(chars, -195349104 ^ -195349104, pos);
	}

	@Override
	public void render(Entity entity, double x, double y, double z,
		float entityYaw, float partialTicks)
	{
		// Any entity that is not a Projectile raises ClassCastException here.
		renderArrow((Projectile) entity, x, y, z, entityYaw, partialTicks);
	}

	@Override
	protected ResourceLocation getShadowInfo(Entity entity)
	{
		return getArrowTexture((Projectile) entity);
	}

	public ArrowRenderer(RenderManager2 par2RenderManager)
	{
		super(par2RenderManager);
	}

	protected ResourceLocation getArrowTexture(Projectile entityArrow)
	{
		return texture;
	}

	public void renderArrow(Projectile entityArrow, double x, double y,
		double z, float entityYaw, float partialTicks)
	{
		long key = seed ^ (0x764c8da8c24c8f3bL ^ 0x764cc7869f1d8c85L);
		// The shadow is drawn before pushMatrix, so it uses the untransformed position.
		this.renderShadowOf(entityArrow);
		GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
		GlStateManager.pushMatrix();
		GlStateManager.translate((float) x, (float) y, (float) z);
		// Yaw is interpolated between ticks and offset by 90 degrees: prevRotationYaw 10,
		// rotationYaw 20 and partialTicks 0.5 give 15 - 90 = -75 degrees about Y.
		GlStateManager.rotate(
			entityArrow.prevRotationYaw + (entityArrow.rotationYaw
				- entityArrow.prevRotationYaw) * partialTicks - 90.0F,
			0.0F, 1.0F, 0.0F);
		GlStateManager
			.rotate(
				entityArrow.prevRotationPitch + (entityArrow.rotationPitch
					- entityArrow.prevRotationPitch) * partialTicks,
				0.0F, 0.0F, 1.0F);
		RenderManager renderManager = RenderManager.getInstance();
		VertexBuilder worldRenderer = renderManager.getState();
		// Both operands match, so iconCode is zero and each V bound reduces to its first constant
		// over 32.
		int iconCode = 889118991 ^ 889118991;
		float minU = 0.0F;
		float maxU = 0.5F;
		float minV =
			((786126345 ^ 786126345)
				+ iconCode * (-1339972450 ^ -1339972460))
				/ 32.0F;
		float maxV =
			((-1465967417 ^ -1465967422)
				+ iconCode * (1023107490 ^ 1023107496))
				/ 32.0F;
		float minU2 = 0.0F;
		float maxU2 = 0.15625F;
		float minV2 =
			((1309899309 ^ 1309899304)
				+ iconCode * (-1090209133 ^ -1090209127))
				/ 32.0F;
		float maxV2 =
			((-1712930453 ^ -1712930463)
				+ iconCode * (89921229 ^ 89921223))
				/ 32.0F;
		float scale = 0.05625F;
		boolean legacyRendering = Flags.drawArrowSides();
		GlStateManager.enableRescaleNormal();
		float shake = entityArrow.arrowShake - partialTicks;
		int start;
		if (legacyRendering)
		{
			if (shake > 0.0F)
			{
				if (debugMode)
				{
					throw null;
				}
				// The wobble shrinks with shake: shake 2 gives about -sin(6) * 2, roughly 0.56
				// degrees.
				float angle = -FastMath.fastSin(shake * 3.0F) * shake;
				GlStateManager.rotate(angle, 0.0F, 0.0F, 1.0F);
			}
			GlStateManager.rotate(45.0F, 1.0F, 0.0F, 0.0F);
			// After this scale a coordinate span of 16, like the body quads below, covers 0.9
			// units.
			GlStateManager.scale(scale, scale, scale);
			GlStateManager.translate(-4.0F, 0.0F, 0.0F);
			// The two tail quads at x = -7 use opposite normals and list the same corners in
			// reverse order, and each is flushed by renderFrame before the next begin.
			GL11.glNormal3f(scale, 0.0F, 0.0F);
			worldRenderer.begin((-1401556235 ^ -1401556238),
				VertexFormats.POSITION_TEX);
			worldRenderer.pos(-7.0D, -2.0D, -2.0D)
				.tex(minU2, minV2).endVertex();
			worldRenderer.pos(-7.0D, -2.0D, 2.0D)
				.tex(maxU2, minV2).endVertex();
			worldRenderer.pos(-7.0D, 2.0D, 2.0D)
				.tex(maxU2, maxV2).endVertex();
			worldRenderer.pos(-7.0D, 2.0D, -2.0D)
				.tex(minU2, maxV2).endVertex();
			renderManager.renderFrame();
			GL11.glNormal3f(-scale, 0.0F, 0.0F);
			worldRenderer.begin((-1991399668 ^ -1991399669),
				VertexFormats.POSITION_TEX);
			worldRenderer.pos(-7.0D, 2.0D, -2.0D)
				.tex(minU2, minV2).endVertex();
			worldRenderer.pos(-7.0D, 2.0D, 2.0D)
				.tex(maxU2, minV2).endVertex();
			worldRenderer.pos(-7.0D, -2.0D, 2.0D)
				.tex(maxU2, maxV2).endVertex();
			worldRenderer.pos(-7.0D, -2.0D, -2.0D)
				.tex(minU2, maxV2).endVertex();
			renderManager.renderFrame();
			start = 1246284239 ^ 1246284239;
		} else
		{
			// without the flag the back faces are skipped and the fins
			// start at the sign of the shake
			start = shake > 0.0F ? 1 : shake == 0.0F ? 0 : -1;
		}
		// Each pass adds 90 more degrees about X to the running matrix, so consecutive body quads
		// stand at right angles; a start of -1 draws one quad more than 0, and 1 one fewer.
		for (int fin = start; fin < (1594914827
			^ 1594914831); ++fin)
		{
			GlStateManager.rotate(90.0F, 1.0F, 0.0F, 0.0F);
			GL11.glNormal3f(0.0F, 0.0F, scale);
			worldRenderer.begin((-477048559 ^ -477048554),
				VertexFormats.POSITION_TEX);
			worldRenderer.pos(-8.0D, -2.0D, 0.0D)
				.tex(minU, minV).endVertex();
			worldRenderer.pos(8.0D, -2.0D, 0.0D)
				.tex(maxU, minV).endVertex();
			worldRenderer.pos(8.0D, 2.0D, 0.0D)
				.tex(maxU, maxV).endVertex();
			worldRenderer.pos(-8.0D, 2.0D, 0.0D)
				.tex(minU, maxV).endVertex();
			renderManager.renderFrame();
			if (debugMode)
			{
				throw null;
			}
		}
		// only returns when the flag is set
		do
		{
			// These undo enableRescaleNormal and pushMatrix, so super.render runs with the
			// caller's matrix.
			GlStateManager.disableRescaleNormal();
			GlStateManager.popMatrix();
			super.render(entityArrow, x, y, z, entityYaw, partialTicks);
		} while (!legacyRendering);
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(
		Throwable thrown) throws T
	{
		// The throw always completes abruptly; the RuntimeException return type only lets callers
		// write throw rethrow(t) in places that need a throw statement.
		throw (T) thrown;
	}
}
