/*
 * Draws skull blocks: it picks a texture and one of two head models from the skull type, or takes
 * an entry of handles when a non-negative index is passed, then positions the head by its facing,
 * renders it and restores GL state. The tile-entity entry point gets facing from the metadata and
 * yaw from the tile's count. setContext publishes the instance through INSTANCE. The four texture
 * locations are built once at class load from decrypted strings, and class loading fails if that
 * step throws.
 */
package flashy;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import java.lang.invoke.MethodHandles;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SkullRenderer extends Renderer {
	private static final ResourceLocation skeletonTexture;
	private static final ResourceLocation witherTexture;
	private static final ResourceLocation defaultTexture;
	private static final ResourceLocation creeperTexture;
	/**
	 * Java runs static initializers in textual order, so this is set before the static block below
	 * mixes it with another constant to form the DES key.
	 */
	private static final long KEY_SEED = ClassKeys.of(0x5a5bdb9a0d766cdL ^ 0x472e2c06b11d081dL,
			0x9b3c14aabbc62fb7L ^ 0x7332336aad591ab8L, MethodHandles.lookup().lookupClass())
			.derive(0x4d7f4ccbc0178380L ^ 0x4d7f832ffad9c4acL);
	private final ModelHeadOnly skullModel = new HelmetModel();
	private final ModelHeadOnly humanoidModel = new ModelHeadOnly(0, 0, 64, 32);
	public static SkullRenderer INSTANCE;

	public void renderSkullEntity(SkullTileEntity tileEntity, double x, double y, double z, float partialTicks, int lightmapCoord) {
		// Masking with 7 keeps facing indices in 0–7, and yaw is count*360/16, giving steps of
		// 22.5 degrees: a count of 4 gives 90.0.
		this.renderSkull((float)x, (float)y, (float)z, Direction2.fromIndex(tileEntity.getBlockMetadata() & 7), tileEntity.getCount() * 360 / 16.0F, tileEntity.getSlot(), tileEntity.getProfile(), lightmapCoord);
	}

	public void renderSkull(float x, float y, float z, Direction2 direction2, float f, int skullType, GameProfile gameProfile, int lightmapCoord) {
		// With the flag set, the cases below fall through into each other.
		boolean enabled = Flags.isEnabled();
		// Stays the humanoid model unless a case below switches to skullModel.
		BaseModel baseModel = this.humanoidModel;
		// A non-negative lightmapCoord overrides the skull type: it binds handles[lightmapCoord]
		// and pushes a scaled, offset matrix in mode 5890, which the matching branch at the end
		// pops.
		if (!enabled && lightmapCoord >= 0) {
			enqueue(handles[lightmapCoord]);
			GlStateManager.matrixMode(5890);
			GlStateManager.pushMatrix();
			GlStateManager.scale(4.0F, 2.0F, 1.0F);
			GlStateManager.translate(0.0625F, 0.0625F, 0.0625F);
			GlStateManager.matrixMode(5888);
		} else {
			switch (enabled ? lightmapCoord : skullType) {
				default:
					enqueue(defaultTexture);
					if (!enabled) {
						break;
					}
				case 1:
					enqueue(witherTexture);
					if (!enabled) {
						break;
					}
				case 2:
					enqueue(skeletonTexture);
					baseModel = this.skullModel;
					if (!enabled) {
						break;
					}
				// Player heads use the profile's skin when the skin manager has one, otherwise the
				// default skin for the profile's UUID; a null profile keeps the plain default
				// skin.
				case 3: {
					baseModel = this.skullModel;
					ResourceLocation skin = DefaultSkins.getDefaultSkin();
					if (!enabled) {
						if (gameProfile != null) {
							GameClient2 gameClient = GameClient2.getInstance();
							Map map = gameClient.getSkinManager().getTextures(gameProfile);
							if (map.containsKey(MinecraftProfileTexture.Type.SKIN)) {
								skin = gameClient.getSkinManager().getTexture((MinecraftProfileTexture)map.get(MinecraftProfileTexture.Type.SKIN), MinecraftProfileTexture.Type.SKIN);
							} else {
								skin = DefaultSkins.getSkinFor(Player2.getUuid(gameProfile));
							}
						}
						enqueue(skin);
					}
					if (!enabled) {
						break;
					}
				}
				case 4:
					enqueue(creeperTexture);
			}
		}
		GlStateManager.pushMatrix();
		GlStateManager.disableCull();
		// Floor skulls sit at the block centre with the passed yaw. Wall skulls are raised 0.25
		// and set 0.26 from one side, and the facing replaces the yaw, e.g. WEST gives 270. NORTH
		// keeps the passed value.
		if (direction2 == Direction2.UP) {
			GlStateManager.translate(x + 0.5F, y, z + 0.5F);
		} else {
			switch (direction2) {
				case NORTH:
					GlStateManager.translate(x + 0.5F, y + 0.25F, z + 0.74F);
					if (!enabled) {
						break;
					}
				case SOUTH:
					GlStateManager.translate(x + 0.5F, y + 0.25F, z + 0.26F);
					f = 180.0F;
					if (!enabled) {
						break;
					}
				case WEST:
					GlStateManager.translate(x + 0.74F, y + 0.25F, z + 0.5F);
					f = 270.0F;
					if (!enabled) {
						break;
					}
				default:
					GlStateManager.translate(x + 0.26F, y + 0.25F, z + 0.5F);
					f = 90.0F;
					if (enabled) {
						GlStateManager.translate(x + 0.5F, y, z + 0.5F);
					}
			}
		}
		// Each model unit is one sixteenth of a block; the -1,-1 scale flips X and Y before the
		// model draws with yaw f.
		float f64 = 0.0625F;
		GlStateManager.enableRescaleNormal();
		GlStateManager.scale(-1.0F, -1.0F, 1.0F);
		GlStateManager.enableAlpha();
		baseModel.render(null, 0.0F, 0.0F, 0.0F, f, 0.0F, f64);
		GlStateManager.popMatrix();
		if (enabled) {
			GlStateManager.matrixMode(lightmapCoord);
		} else if (lightmapCoord >= 0) {
			GlStateManager.matrixMode(5890);
			GlStateManager.popMatrix();
			GlStateManager.matrixMode(5888);
		}
	}

	@Override
	public void render(TileEntity tileEntity, double x, double y, double z, float f, int k) {
		this.renderSkullEntity((SkullTileEntity)tileEntity, x, y, z, f, k);
	}

	/**
	 * Each call replaces INSTANCE with this renderer.
	 */
	@Override
	public void setContext(RenderContext context) {
		super.setContext(context);
		INSTANCE = this;
	}

	// Decrypts the texture paths from length-prefixed chunks of the two data strings.
	static {
		try {
			long key = KEY_SEED ^ (0x1b940bda4d48645cL ^ 0x1b946ade11fae033L);
			Cipher cipher = Cipher.getInstance("");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] bytes = new byte[8];
			bytes[0] = (byte)(key >>> 56);

			// Splits the key big-endian: shifting left by 8i and then right by 56 isolates byte i,
			// counted from the most significant.
			for (int i = 1; i < 8; ++i) {
				bytes[i] = (byte)(key << i * 8 >>> 56);
			}

			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
			String[] chars = new String[4];
			int n = 0;
			String s0 = "";
			int s1 = s0.length();
			int chunkLength = 40;
			int s1Index = -1;
			boolean secondPart = false;

			// The first chunk is 40 chars long; each later chunk's length is the char just after
			// the previous chunk, which the pre-increment skips. After both strings are read,
			// chars holds the four decrypted values in order.
			while (true) {
				String s2 = s0.substring(++s1Index, s1Index + chunkLength);
				chars[n++] = decodeBytes(cipher.doFinal(s2.getBytes(""))).intern();
				if ((s1Index += chunkLength) < s1) {
					chunkLength = s0.charAt(s1Index);
					continue;
				}
				if (secondPart) {
					break;
				}
				secondPart = true;
				s0 = "";
				s1 = s0.length();
				chunkLength = 40;
				s1Index = -1;
			}

			// The array indices fix which decrypted value becomes which texture.
			defaultTexture = new ResourceLocation(chars[1]);
			witherTexture = new ResourceLocation(chars[3]);
			skeletonTexture = new ResourceLocation(chars[2]);
			creeperTexture = new ResourceLocation(chars[0]);
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Bytes below 192 are copied as they are. A 110xxxxx lead joins 5 bits with 6 from the next
	 * byte, so C3 A9 gives 3<<6|41 = 233. A 1110xxxx lead joins 4+6+6 bits only when two more
	 * bytes follow, otherwise it is dropped. n falls behind i when sequences merge, so only the
	 * first n chars are returned.
	 */
	private static String decodeBytes(byte[] bytes) {
		int n = 0;
		int length = bytes.length;
		char[] chars = new char[length];
		int i = 0;

		while (i < length) {
			int v = 255 & bytes[i];
			if (v < 192) {
				chars[n++] = (char)v;
			} else if (v < 224) {
				char v1 = (char)((char)(v & 31) << 6);
				++i;
				chars[n++] = (char)(v1 | (char)(bytes[i] & 63));
			} else if (i < length - 2) {
				char v1 = (char)((char)(v & 15) << 12);
				++i;
				v1 = (char)(v1 | (char)(bytes[i] & 63) << 6);
				++i;
				chars[n++] = (char)(v1 | (char)(bytes[i] & 63));
			}

			++i;
		}

		return new String(chars, 0, n);
	}

	/**
	 * T is inferred as an unchecked type at the call site, so checked exceptions rethrow without a
	 * throws clause. The return type lets callers write throw, and the compiler then treats the
	 * final fields as needing no assignment on that path.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
