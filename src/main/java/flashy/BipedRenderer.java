/*
 * Renders a seated biped model, scaled down, for BatEntity instances, and gives them one fixed
 * texture. The static initializer derives a DES key from seed, runs a cipher over a byte array and
 * decodes the output into the texture's name. rotateCorpse forwards to applyRotations, which picks
 * a vertical offset and then calls the superclass rotateCorpse.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BipedRenderer extends LayeredEntityRenderer
{
	private static final ResourceLocation texture;
	/**
	 * CachedNode.combine with this class as lookup class, followed by findNext, fixes this long
	 * once per class load.
	 */
	private static final long seed =
		CachedNode.combine(0x1b54f52bc19c4337L ^ 0xdb1cc218fd9d9cf8L,
			0x73970d6351a735b8L ^ 0x5e6bda4e3e154759L,
			MethodHandles.lookup().lookupClass())
			.findNext(0x898815bdc36970e1L ^ 0x898870790009a04aL);
	public static boolean debugMode;

	static
	{
		try
		{
			long key = seed ^ (0x65101ff56cb91ccdL ^ 0x651048ad61431065L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = 800048890 ^ 800048888;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// the DES key is the derived key's eight bytes, high byte first
			byte[] keyBytes = new byte[1316192598 ^ 1316192606];
			keyBytes[-371273128 ^ -371273128] =
				(byte) (key >>> (1454767503 ^ 1454767543));
			for (int i = -1369465780 ^ -1369465779; i < (248633218
				^ 248633226); i++)
			{
				keyBytes[i] = (byte) (key << i * (-168485812 ^ -168485820)
					>>> (-673832017 ^ -673832041));
				if (debugMode)
				{
					throw null;
				}
			}
			cipher.init(mode,
				keyFactory.generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(
					new byte[(1812718942 ^ 1812718934)]));
			int marker = -792999970 ^ 792999969;
			if (debugMode)
			{
				throw null;
			}
			// Any exception here or above ends in rethrow, leaving the class uninitialized.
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
			throw rethrow(t);
		}
	}

	/**
	 * Joins one, two or three bytes into a char by the lead byte's range; a three-byte lead
	 * without two bytes after it yields no char.
	 */
	private static String decodeString(byte[] bytes)
	{
		int pos = -1991105406 ^ -1991105406;
		char[] chars = new char[bytes.length];

		for (int i = 394325113 ^ 394325113, len = bytes.length; i < len; i++)
		{
			int unsigned =
				(-543426723 ^ -543426654) & bytes[i];
			if (unsigned < (-1572788854 ^ -1572788918))
			{
				chars[pos++] = (char) unsigned;
				if (debugMode)
				{
					throw null;
				}
			} else if (unsigned < (1052524366 ^ 1052524462))
			{
				chars[pos++] = (char) (((char) (unsigned &
					(1986377505 ^ 1986377534))
					<< (-820637979 ^ -820637981))
					| (char) (bytes[++i]
						& (1184109032 ^ 1184109015)));
				if (debugMode)
				{
					throw null;
				}
			} else if (i < (len - (724100645 ^ 724100647)))
			{
				chars[pos++] = (char) (((char) (unsigned &
					(1719233855 ^ 1719233840))
					<< (-1187165139 ^ -1187165151))
					| ((char) (bytes[++i]
						& (-1295662329 ^ -1295662280))
						<< (-1137964199 ^ -1137964193))
					| (char) (bytes[++i]
						& (-737495714 ^ -737495711)));
			}
			if (debugMode)
			{
				throw null;
			}
		}
		// Only the filled pos slots are kept, since multi-byte groups leave trailing slots unused.
		return new String(chars, -1441050117 ^ -1441050117,
			pos);
	}

	public BipedRenderer(RenderManager2 renderManager2)
	{
		super(renderManager2, new SeatedModel(),
			0.25F);
	}

	@Override
	protected void prepareModel(Entity2 player, float partialTicks)
	{
		preRenderScale((BatEntity) player, partialTicks);
	}

	protected void preRenderScale(BatEntity player,
		float partialTicks)
	{
		// Shrinks the model to 0.35 of its size on each axis before it is drawn.
		GlStateManager.scale(0.35F, 0.35F, 0.35F);
	}

	protected ResourceLocation getPlayerTexture(
		BatEntity par1EntityPlayer)
	{
		return texture;
	}

	@Override
	protected ResourceLocation getShadowInfo(Entity entity)
	{
		return getPlayerTexture((BatEntity) entity);
	}

	protected void applyRotations(BatEntity entityplayer,
		float ageInTicks, float rotationYaw, float partialTicks)
	{
		long key = seed ^ (0xdc9b2b459f17b035L ^ 0xdc9b234f37c3327eL);
		boolean legacyRendering = Flags.lowerModel();
		// Without the flag a standing entity bobs by cos(ageInTicks * 0.3) * 0.1: 0.1 at age 0 and
		// -0.1 near age 10.47; with the flag, or while sitting, the offset stays at -0.1.
		if (!legacyRendering && !entityplayer.isSitting())
		{
			if (debugMode)
			{
				throw null;
			}
			GlStateManager.translate(0.0F,
				FastMath.fastCos(ageInTicks * 0.3F) * 0.1F, 0.0F);
			if (debugMode)
			{
				throw null;
			}
		} else
		{
			GlStateManager.translate(0.0F, -0.1F, 0.0F);
			if (debugMode)
			{
				throw null;
			}
		}
		// This calls the superclass directly; calling the rotateCorpse override would loop back
		// into applyRotations forever.
		super.rotateCorpse(entityplayer, ageInTicks, rotationYaw,
			partialTicks);
	}

	@Override
	protected void rotateCorpse(Entity2 entity, float ageInTicks,
		float rotationYaw, float partialTicks)
	{
		// Throws ClassCastException for entities that are not BatEntity.
		applyRotations((BatEntity) entity, ageInTicks, rotationYaw,
			partialTicks);
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(
		Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
