/*
 * Draws a hat-like model whose top swings open with the tile entity's lid angle. The static block
 * decrypts a single texture path with a DES key built from a class-derived seed. render casts and
 * delegates to renderPortal. That method binds the texture, or a destroy-stage texture in
 * alternate mode, then positions and flips the model and rotates it by facing metadata. It sets
 * the lid rotation from the interpolated angle and restores any matrix state it changed.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PortalRenderer extends Renderer {

	/**
	 * Resolved once per class load, from this class, and mixed with constants for the key.
	 */
	private static final long cipherSeed = CachedNode.forClass(0x683303fa17547f1dL ^ 0xe3427e72ef7d6e57L, 0x8f60e9bc90a95729L ^ 0x96a80b11eec89002L, MethodHandles.lookup().lookupClass()).resolve(0xbee46231ec01c212L ^ 0xbee46ed665685102L);
	private static final ResourceLocation texture;
	static {
		try {
			long key = cipherSeed ^ (0x1648398a6138c2a0L ^ 0x1648185fc0abb243L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int) (-1259950936L ^ -1259950934L);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[(int) (-1101122285L ^ -1101122277L)];
			keyBytes[(int) (185730348L ^ 185730348L)] = (byte) (key >>> (int) (2127100085L ^ 2127100045L));
			int keyIndex = (int) (-375932955L ^ -375932956L);
			while (keyIndex < (int) (462706349L ^ 462706341L)) {
				// Each key byte after the first is cut from key by shifting it left, then unsigned
				// right.
				keyBytes[keyIndex] = (byte) (key << keyIndex * (int) (-758030492L ^ -758030484L) >>> (int) (-135682445L ^ -135682485L));
				keyIndex++;
			}
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) (-1768324393L ^ -1768324385L)]));
			String decoded = decodeString(cipher.doFinal(""
					.getBytes("ISO-8859-1"))).intern();
			// Class initialization fails if decryption or decoding throws, because the catch below
			// rethrows.
			texture = new ResourceLocation(decoded);
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}
	/**
	 * One model per renderer instance; renderPortal changes its hatTop angle before every draw.
	 */
	private HatModel model = new HatModel();

	@Override
	public void render(TileEntity tileEntity, double x, double y, double z, float partialTicks, int destroyStage) {
		renderPortal((FilterListener) tileEntity, x, y, z, partialTicks, destroyStage);
	}

	public void renderPortal(FilterListener tileEntity, double x, double y, double z, float partialTicks, int destroyStage) {
		long cipherKey = cipherSeed ^ 0x7116202ff10b0a9eL ^ 0x711660f2fd7aa959L;
		boolean alternate = Flags.alternatePortalMode();
		// Stays at its default unless alternate mode is on and the tile entity has a world.
		int facing = (int) (-2042026850L ^ -2042026850L);
		boolean hasWorld = tileEntity.hasWorld();
		if (!alternate) {
			GlStateManager.matrixMode(hasWorld ? 1 : 0);
			enqueue(texture);
		} else {
			if (hasWorld) {
				facing = tileEntity.getMetadata();
			}
			// A non-negative destroyStage picks a crack texture from handles and pushes a scaled,
			// shifted matrix; the matching pop comes at the end of the method.
			if (destroyStage >= 0) {
				enqueue(handles[destroyStage]);
				GlStateManager.matrixMode((int) (1026359049L ^ 1026353163L));
				GlStateManager.pushMatrix();
				GlStateManager.scale(4.0F, 4.0F, 1.0F);
				GlStateManager.translate(0.0625F, 0.0625F, 0.0625F);
				GlStateManager.matrixMode((int) (-780586950L ^ -780589254L));
			} else {
				enqueue(texture);
			}
		}

		GlStateManager.pushMatrix();
		GlStateManager.enableRescaleNormal();
		GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
		// Moves to the block corner and flips Y and Z so the model is drawn upright. The
		// half-block shifts around the rotate below make it turn about the block centre.
		GlStateManager.translate((float) x, (float) y + 1.0F, (float) z + 1.0F);
		GlStateManager.scale(1.0F, -1.0F, -1.0F);
		GlStateManager.translate(0.5F, 0.5F, 0.5F);

		// rotation around the vertical axis by facing
		int angle = (int) (1740823882L ^ 1740823882L);
		// Each recognized facing value picks a fixed angle; any other value keeps the default.
		if (facing == (int) (-466437408L ^ -466437406L)) {
			angle = (int) (1365217876L ^ 1365218016L);
		}
		if (facing == (int) (2034461055L ^ 2034461052L)) {
			angle = (int) (-2105344868L ^ -2105344868L);
		}
		if (facing == (int) (7905820L ^ 7905816L)) {
			angle = (int) (998373763L ^ 998373849L);
		}
		if (facing == (int) (614124325L ^ 614124320L)) {
			angle = (int) (432998880L ^ -432998842L);
		}
		GlStateManager.rotate(angle, 0.0F, 1.0F, 0.0F);
		GlStateManager.translate(-0.5F, -0.5F, -0.5F);
		// Interpolates the lid between ticks. With prevLidAngle 0.2, lidAngle 0.6 and partialTicks
		// 0.5, the lid is at 0.4, lidProgress is 0.6 and eased is 1 − 0.216 = 0.784. That gives
		// hatTop about −1.23 radians.
		float lidProgress = 1.0F - (tileEntity.prevLidAngle + (tileEntity.lidAngle - tileEntity.prevLidAngle) * partialTicks);
		float eased = 1.0F - lidProgress * lidProgress * lidProgress;
		this.model.hatTop.rotateAngleX = -(eased * 3.1415927F / 2.0F);
		this.model.renderAll();
		GlStateManager.disableRescaleNormal();
		GlStateManager.popMatrix();
		GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
		// Normal mode ends here; only the alternate destroy-stage path has an extra matrix to pop.
		if (!alternate) {
			GlStateManager.matrixMode(destroyStage);
			return;
		}
		if (destroyStage < 0) {
			return;
		}
		// Pops the matrix pushed for the destroy-stage texture and switches matrix mode again.
		GlStateManager.matrixMode((int) (-443986427L ^ -443983609L));
		GlStateManager.popMatrix();
		GlStateManager.matrixMode((int) (2069714262L ^ 2069709398L));
	}

	/**
	 * Same grouping as in GlowRenderer: one, two or three bytes per char, with the result cut to
	 * the chars actually filled.
	 */
	private static String decodeString(byte[] bytes) {
		int count = (int) (2064345234L ^ 2064345234L);
		int length;
		char[] chars = new char[length = bytes.length];
		int index = (int) (-1970336910L ^ -1970336910L);
		while (index < length) {
			int value;
			if ((value = (int) (1304471774L ^ 1304471585L) & bytes[index]) < (int) (1983948280L ^ 1983948088L)) {
				chars[count++] = (char) value;
			} else if (value < (int) (304182562L ^ 304182722L)) {
				char high = (char) ((char) (value & (int) (-1068660768L ^ -1068660737L))
						<< (int) (1653497279L ^ 1653497273L));
				index++;
				char combined = (char) (high | (char) (bytes[index] & (int) (230258209L ^ 230258206L)));
				chars[count++] = combined;
			} else if (index < length - (int) (20910700L ^ 20910702L)) {
				char high = (char) ((char) (value & (int) (-829951160L ^ -829951161L))
						<< (int) (-1001233231L ^ -1001233219L));
				index++;
				char middle = (char) (high | (char) (bytes[index] & (int) (-1768324223L ^ -1768324162L))
						<< (int) (221962155L ^ 221962157L));
				index++;
				char combined = (char) (middle | (char) (bytes[index] & (int) (-1234159921L ^ -1234159888L)));
				chars[count++] = combined;
			}
			index++;
		}
		return new String(chars, (int) (-1140329132L ^ -1140329132L), count);
	}

	/**
	 * Throws any Throwable without declaring it, because the unchecked cast to T is erased.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
