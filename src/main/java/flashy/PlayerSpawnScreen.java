package flashy;

import com.mojang.authlib.GameProfile;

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

public class PlayerSpawnScreen extends LabeledElement {

	private static final Map<Long, Object[]> threadCiphers;
	private static final long cryptoKey = CachedNode.create(0xe9326609d000d588L ^ 0x254bc3ac7a52d869L,
			0x42b958a33d12f600L ^ 0x7be419aa29dea79aL, MethodHandles.lookup().lookupClass())
			.findNext(0xe7a26543acfb3093L ^ 0xe7a20bf96de34fdcL);
	private static final String[] encryptedStrings;
	private float savedZ;
	private static final String[] decryptedStrings;
	private float savedX;
	private RemotePlayer player;
	public static boolean assertionsDisabled;
	private float savedY;

	static {
		try {
			threadCiphers = new HashMap<>(13);
			long key = cryptoKey ^ (0xcd4523a2f40760f9L ^ 0xcd453eda76f42890L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			String[] strings = new String[2];
			int index = 0;
			String data = "";
			int length = "".length();
			int chunkLength = 32;
			int offset = -1;
			// Each chunk is prefixed by the length of the following one
			while (true) {
				offset++;
				String chunk = data.substring(offset, offset + chunkLength);
				String decrypted = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				strings[index++] = decrypted;
				if ((offset += chunkLength) >= length) {
					break;
				}
				chunkLength = data.charAt(offset);
			}
			encryptedStrings = strings;
			decryptedStrings = new String[2];
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public PlayerSpawnScreen() {
		super(resolveName(19812, 0xee35673ca3eca39bL ^ 0xa740767e93b02645L
				^ (cryptoKey ^ (0x72c9a3f5adc18915L ^ 0x72c9a8d905eac26dL))),
				resolveDescription(31112, 0x501c03adf4346bb9L ^ 0x26e02123c645da8aL
						^ (cryptoKey ^ (0x72c9a3f5adc18915L ^ 0x72c9a8d905eac26dL))),
				Category.PLAYER);
	}

	private static String decryptString(int index, long key) {
		try {
			int slot = index ^ (int) (key & 0x7fffL) ^ 5313;
			if (decryptedStrings[slot] == null) {
				Object[] ciphers;
				try {
					Long threadId = Thread.currentThread().getId();
					ciphers = threadCiphers.get(threadId);
					if (ciphers == null) {
						ciphers = new Object[3];
						ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[1] = SecretKeyFactory.getInstance("DES");
						ciphers[2] = new IvParameterSpec(new byte[8]);
						threadCiphers.put(threadId, ciphers);
					}
				} catch (Exception e) {
					throw new RuntimeException("flashy/HI", e);
				}
				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (key >>> 56);
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte) (key << i * 8 >>> 56);
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
				((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ciphers[2]);
				byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
				decryptedStrings[slot] = decode(((Cipher) ciphers[0]).doFinal(bytes));
			}
			return decryptedStrings[slot];
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@MemberMarker
	public void onOptionsChanged(BasicEntry event) {
		event.setEnabled(true);
	}

	// Bootstrap for the call sites that resolve encrypted strings
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
			Object[] args = new Object[3];
			args[0] = lookup;
			args[1] = site;
			args[2] = name;
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
		} catch (Exception e) {
			throw new RuntimeException(new StringBuilder().append("flashy/HI").append(" : ").append(name).append(" : ")
					.append(type.toString()).toString(), e);
		}
		return site;
	}

	private static String decode(byte[] bytes) {
		int count = 0;
		int length;
		char[] chars = new char[length = bytes.length];
		int i = 0;
		while (i < length) {
			int value;
			if ((value = 0xFF & bytes[i]) < 0xC0) {
				chars[count++] = (char) value;
			} else if (value < 0xE0) {
				char high = (char) ((char) (value & 0x1F) << 6);
				i++;
				char decoded = (char) (high | (char) (bytes[i] & 0x3F));
				chars[count++] = decoded;
			} else if (i < length - 2) {
				char high = (char) ((char) (value & 0x0F) << 12);
				i++;
				char middle = (char) (high | (char) (bytes[i] & 0x3F) << 6);
				i++;
				char decoded = (char) (middle | (char) (bytes[i] & 0x3F));
				chars[count++] = decoded;
			}
			i++;
		}
		return new String(chars, 0, count);
	}

	// Decrypts the string once and rebinds the call site to a constant
	private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
		String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		Class[] dropped = new Class[2];
		dropped[0] = int.class;
		dropped[1] = long.class;
		site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
		return value;
	}

	@Override
	public void enable() {
		super.enable();
		savedX = (float) game.localPlayer.posX;
		savedY = (float) game.localPlayer.posY;
		savedZ = (float) game.localPlayer.posZ;
		this.player = new RemotePlayer(game.world, new GameProfile(game.getSession().toGameProfile().getId(), game.localPlayer.getName()));
		this.player.setPositionAndRotation(game.localPlayer.posX, game.localPlayer.posY, game.localPlayer.posZ, game.localPlayer.yaw, game.localPlayer.pitch);
		this.player.headYaw = game.localPlayer.headYaw;
		this.player.bodyYaw = game.localPlayer.bodyYaw;
		game.world.addEntity(1337, this.player);
	}

	@MemberMarker
	public void onUpdate(Vec33 option) {
		boolean active = Flags.isActive();
		game.localPlayer.renderArmPitch += 400.0F;
		game.localPlayer.capabilities.flying = true;
		this.player.setHealth(game.localPlayer.getHealth());
		if (active && !game.settings.forwardKey.pressed && !game.settings.backKey.pressed
				&& !game.settings.leftKey.pressed && !game.settings.rightKey.pressed) {
			return;
		}
		game.localPlayer.setSpeed(0.5);
	}

	@MemberMarker
	public void onInputChanged(Descriptor event) {
		event.setEnabled(true);
	}

	@Override
	public void disable() {
		super.disable();
		if (player != null) {
			game.world.removeEntity(this.player);
			game.localPlayer.setPosition(this.savedX, this.savedY, this.savedZ);
		}
		game.localPlayer.noClip = false;
		game.localPlayer.capabilities.flying = false;
		game.renderer.reload();
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static MethodHandle resolverHandle() {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, MethodHandles.lookup().findStatic(PlayerSpawnScreen.class, "", resolverType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(0, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType resolverType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	private static String resolveName(int index, long key) {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, MethodHandles.lookup().findStatic(PlayerSpawnScreen.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(2, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType stringSiteType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	private static String resolveDescription(int index, long key) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	// Lazily linked call site targets, one cell per site
	private static final class Linkage {
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException) {
				error = new IllegalAccessError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(thrown.getMessage());
			}
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
