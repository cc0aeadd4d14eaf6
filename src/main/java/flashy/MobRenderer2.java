/*
 * Renders a biped model for LivingCreature entities with one fixed texture and attached layers.
 * The static initializer computes a long with CachedNode, builds a DES key from it, runs a cipher
 * over a byte array and decodes the result into the texture's name. The four-argument constructor
 * stores the model and scale and adds an arrow layer on the model's head; the three-argument one
 * delegates with scale 1.0 and then adds a held-item layer.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MobRenderer2 extends LayeredEntityRenderer
{
	protected BipedModel model;
	protected float scale;
	public static boolean debugMode;
	private static final ResourceLocation texture;

	static
	{
		try
		{
			// The key is computed in one expression here, not held in a seed field, so nothing
			// else in the class reuses it.
			long key =
				CachedNode.combine(0xdcedfe4e0b37ed64L ^ 0xd33bf390ce2f2393L,
					0x437645e8bb2b1d54L ^ 0x7a18e749fb1e7e5bL,
					MethodHandles.lookup().lookupClass())
					.findNext(0x1f8c324def87cdc5L ^ 0x1f8cd2e35ef55d41L)
					^ (0xe901564c3138fb1cL ^ 0xe9017b85820d7affL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = -1811430329 ^ -1811430331;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// the DES key is the derived key's eight bytes, high byte first
			byte[] keyBytes = new byte[-1814644364 ^ -1814644356];
			keyBytes[-1072524411 ^ -1072524411] =
				(byte) (key >>> (1641198582 ^ 1641198542));
			for (int i = 888858851 ^ 888858850; i < (1023347708
				^ 1023347700); i++)
			{
				keyBytes[i] = (byte) (key << i * (768314359 ^ 768314367)
					>>> (1070218655 ^ 1070218663));
				if (debugMode)
				{
					throw null;
				}
			}
			cipher.init(mode,
				keyFactory.generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(
					new byte[(-12583391 ^ -12583383)]));
			int marker = -841588824 ^ 841588823;
			if (debugMode)
			{
				throw null;
			}
			// The name is interned after decoding; any failure up to here goes to rethrow and
			// stops class initialization.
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
	 * Builds chars from one-, two- or three-byte groups picked by the lead byte's range, and drops
	 * a three-byte lead that lacks two following bytes.
	 */
	private static String decodeString(byte[] bytes)
	{
		int pos = -1374592680 ^ -1374592680;
		char[] chars = new char[bytes.length];

		for (int i = -1881763389 ^ -1881763389, len = bytes.length; i < len; i++)
		{
			int unsigned =
				(-670581351 ^ -670581402) & bytes[i];
			if (unsigned < (-2026321735 ^ -2026321799))
			{
				chars[pos++] = (char) unsigned;
				if (debugMode)
				{
					throw null;
				}
			} else if (unsigned < (-1900552411 ^ -1900552251))
			{
				chars[pos++] = (char) (((char) (unsigned &
					(704690561 ^ 704690590))
					<< (1434516872 ^ 1434516878))
					| (char) (bytes[++i]
						& (-1785205462 ^ -1785205483)));
				if (debugMode)
				{
					throw null;
				}
			} else if (i < (len - (-2132470989 ^ -2132470991)))
			{
				chars[pos++] = (char) (((char) (unsigned &
					(-26962205 ^ -26962196))
					<< (-935583148 ^ -935583144))
					| ((char) (bytes[++i]
						& (-2123188747 ^ -2123188790))
						<< (1656903612 ^ 1656903610))
					| (char) (bytes[++i]
						& (782337663 ^ 782337600)));
			}
			if (debugMode)
			{
				throw null;
			}
		}
		// The result is cut to pos, the number of chars actually written.
		return new String(chars, 1736728163 ^ 1736728163,
			pos);
	}

	public MobRenderer2(RenderManager2 renderManager2,
		BipedModel modelBiped, float par3, float scale)
	{
		super(renderManager2, modelBiped, par3);
		this.model = modelBiped;
		this.scale = scale;
		// this.model must be assigned before this line, because the layer reads its head.
		addLayer(new LayerArrow(this.model.head));
	}

	protected ResourceLocation getTexture(LivingCreature mob)
	{
		return texture;
	}

	public void translateModel()
	{
		// Shifts the model up by 0.1875, which is 3/16 of a unit.
		GlStateManager.translate(0.0F, 0.1875F, 0.0F);
	}

	public MobRenderer2(RenderManager2 manager,
		BipedModel model, float shadowSize)
	{
		// The arrow layer is added inside the delegated constructor, so it always comes before
		// HeldStackLayer.
		this(manager, model, shadowSize, 1.0F);
		addLayer(new HeldStackLayer(this));
	}

	@Override
	protected ResourceLocation getShadowInfo(Entity entity)
	{
		// Throws ClassCastException for entities that are not LivingCreature.
		return getTexture((LivingCreature) entity);
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(
		Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
