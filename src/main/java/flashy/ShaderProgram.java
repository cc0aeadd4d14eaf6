/*
 * Builds a GLSL program from vertex and fragment source through the ARB shader-object calls and
 * draws a full-screen quad with it, passing a two-component uniform taken from ScaleFactors. The
 * text for the compile-error message and the uniform name is stored DES-encrypted. It is decrypted
 * on first use through method-handle call sites that then rebind to the plain string. The class
 * initializer fills the encrypted table. compileShader and render reach their strings through
 * decryptLinkedA and decryptLinkedB, which resolve and cache their call sites in CallSiteLinker
 * cells.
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

import org.lwjgl.opengl.ARBFragmentShader;
import org.lwjgl.opengl.ARBShaderObjects;
import org.lwjgl.opengl.ARBVertexShader;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public class ShaderProgram {

	/**
	 * Base key fixed once at class load from KeyDeriver; each method XORs it with its own constant
	 * to get the key passed to decryption, so a string decrypts correctly only with the key
	 * computed in the method that uses it.
	 */
	private static final long xorKey = KeyDeriver.forClass(0x27b57a28d087eca5L ^ 0x7552ad61aabbf1d4L,
			0x79ebf5488084c364L ^ 0x564f2303410fbbe4L, MethodHandles.lookup().lookupClass())
			.derive(0x161dea429cda136L ^ 0x1613eb03a36f7a9L);

	private static final String[] cipherStrings;

	/**
	 * Holds one cipher, key factory and zero IV triple per thread id, so a thread reuses its own
	 * Cipher instead of building one on every decrypt.
	 */
	private static final Map threadCiphers = new HashMap(13);

	private static final String[] decryptedStrings;

	static {
		try {
			// Decrypts the packed string table, each chunk prefixed by the length of the next one
			long key = xorKey ^ (0x213d77b09db42fd3L ^ 0x213d6348a0055d83L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(getKeyBytes(key))),
					new IvParameterSpec(new byte[8]));
			String[] strings = new String[2];
			int n = 0;
			String packed = "";
			int length = packed.length();
			// The first chunk has a fixed length; after each chunk the next character gives the
			// following chunk's length, and offset++ at the loop top skips that length character.
			int chunkLength = 24;
			int offset = -1;
			while (true) {
				offset++;
				String chunk = packed.substring(offset, offset + chunkLength);
				strings[n++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if ((offset += chunkLength) >= length) {
					break;
				}
				chunkLength = packed.charAt(offset);
			}
			cipherStrings = strings;
			decryptedStrings = new String[2];
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private static Exception passThrough(Exception ex) {
		return ex;
	}

	private static String decryptString(int x, long y) {
		try {
			// Table slot comes from XORing x with the low 15 bits of y and a fixed constant; the
			// result must land inside the two-entry table or the access throws.
			int index = x ^ (int) (y & 0x7FFF) ^ 0x484A;
			if (decryptedStrings[index] == null) {
				Object[] cipher = (Object[]) threadCiphers.get(Thread
						.currentThread().getId());
				try {
					if (cipher == null) {
						cipher = new Object[3];
						cipher[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipher[1] = SecretKeyFactory.getInstance("DES");
						cipher[2] = new IvParameterSpec(new byte[8]);
						threadCiphers.put(Thread.currentThread().getId(),
								cipher);
					}
				} catch (Exception ex) {
					throw new RuntimeException(new StringBuilder().append("flashy/KA").toString(), ex);
				}
				// The DES key comes from y itself, and the cipher is re-initialised on every miss
				// because each string may use a different key.
				DESKeySpec keySpec = new DESKeySpec(getKeyBytes(y));
				SecretKey key = ((SecretKeyFactory) cipher[1])
						.generateSecret(keySpec);
				((Cipher) cipher[0]).init(Cipher.DECRYPT_MODE, key,
						((IvParameterSpec) cipher[2]));
				byte[] arr = cipherStrings[index].getBytes("ISO-8859-1");
				// Decrypted text is cached per slot, so later calls with the same slot skip the
				// cipher entirely.
				decryptedStrings[index] = decodeBytes(((Cipher) cipher[0])
						.doFinal(arr));
			}
			return decryptedStrings[index];
		} catch (Throwable t) {
			throw rethrow(t);
		}

	}

	/**
	 * Decodes UTF-8-style bytes: below 192 a byte maps straight to a char, 192 to 223 starts a
	 * two-byte char, and higher starts a three-byte char only when two more bytes remain. Example:
	 * C3 A9 gives ((0xC3 & 31) << 6) | (0xA9 & 63) = 192 + 41 = 233.
	 */
	private static String decodeBytes(byte[] bytes) {
		int k = 0;
		char buffer[] = new char[bytes.length];
		int i = 0, n = buffer.length;
		while (i < n) {
			int c = bytes[i] & 255;

			if (c < 192) {
				buffer[k++] = (char) c;
			} else if (c < 224) {
				buffer[k++] = (char) (((c & 31) << 6) | (bytes[++i] & 63));
			} else
				if (i < n - 2)
			{
				buffer[k++] = (char) (((c & 15) << 12)
						| ((bytes[++i] & 63) << 6) | (bytes[++i] & 63));
			}
			i++;
		}

		return new String(buffer, 0, k);
	}

	/**
	 * Stays 0 when compiling fails, when Flags.isActive() is true or when glCreateProgramObjectARB
	 * returns 0; render then binds 0, which in OpenGL means no program.
	 */
	public int programId;

	public ShaderProgram(String fragP, String vertexP) {
		boolean skipProgram = Flags.isActive();
		int vertexShader = 0;
		int fragmentShader = 0;

		try {
			// The vertex shader is compiled before the fragment shader; an Exception from either
			// is printed and leaves the object without a program.
			try {
				vertexShader = compileShader(vertexP,
						ARBVertexShader.GL_VERTEX_SHADER_ARB);
				fragmentShader = compileShader(fragP,
						ARBFragmentShader.GL_FRAGMENT_SHADER_ARB);
			} catch (Exception exc) {

				exc.printStackTrace();
				return;
			}
		} catch (Throwable t) {
			// Errors only propagate once the shaders that would be used exist
			if (vertexShader != 0 && (skipProgram || fragmentShader != 0)) {
				throw t;
			}
			return;
		}

		// When Flags.isActive() is true, no program object is created, so only compilation
		// happens.
		if (skipProgram) {
			if (vertexShader == 0) {
				System.err.println(getInfoLog(programId));
			}
			return;
		}

		if (vertexShader == 0 || fragmentShader == 0) {
			return;
		}

		programId = ARBShaderObjects.glCreateProgramObjectARB();

		if (programId == 0) {
			return;
		}

		ARBShaderObjects.glAttachObjectARB(programId, vertexShader);
		ARBShaderObjects.glAttachObjectARB(programId, fragmentShader);

		// Both shaders must be attached before linking; a failed link or validation prints the
		// driver's info log and stops.
		ARBShaderObjects.glLinkProgramARB(programId);
		if (ARBShaderObjects.glGetObjectParameteriARB(programId,
				ARBShaderObjects.GL_OBJECT_LINK_STATUS_ARB) == GL11.GL_FALSE) {
			System.err.println(getInfoLog(programId));
			return;
		}

		ARBShaderObjects.glValidateProgramARB(programId);
		if (ARBShaderObjects.glGetObjectParameteriARB(programId,
				ARBShaderObjects.GL_OBJECT_VALIDATE_STATUS_ARB) == GL11.GL_FALSE) {
			System.err.println(getInfoLog(programId));
			return;
		}

	}

	/**
	 * Returns the compiled shader handle, or 0 if the driver could not create a shader object. On
	 * a failed compile it throws with the info log appended to a decrypted prefix, and the catch
	 * deletes the shader object before rethrowing.
	 */
	private int compileShader(String shaderText, int shaderType)
			throws Exception {
		long key = xorKey ^ (0x1880d8186cdfdd7L ^ 0x188327fb5b1bff3L);
		int shader = 0;
		try {
			shader = ARBShaderObjects.glCreateShaderObjectARB(shaderType);
			if (shader == 0) {
				return 0;
			}
			ARBShaderObjects.glShaderSourceARB(shader, shaderText);
			ARBShaderObjects.glCompileShaderARB(shader);

			if (ARBShaderObjects.glGetObjectParameteriARB(shader,
					ARBShaderObjects.GL_OBJECT_COMPILE_STATUS_ARB) == GL11.GL_FALSE) {
				throw new RuntimeException(new StringBuilder().append(decryptLinkedA(358112698 ^ 358098149,
						0x9f7bdfec3ca0af0cL ^ 0x9fc378f710a79c3aL ^ key))
						.append(getInfoLog(shader)).toString());
			}

			return shader;
		} catch (Exception exc) {
			ARBShaderObjects.glDeleteObjectARB(shader);
			throw exc;
		}
	}

	/**
	 * Asks the driver for the log length first and then reads that many characters of the object's
	 * log.
	 */
	private String getInfoLog(int obj) {
		return ARBShaderObjects.glGetInfoLogARB(obj,
				ARBShaderObjects.glGetObjectParameteriARB(obj,
						ARBShaderObjects.GL_OBJECT_INFO_LOG_LENGTH_ARB));
	}

	public void render() {
		long key = xorKey ^ (0x10a5651cbeeec178L ^ 0x10a51ce9acbf145fL);
		// The instance is discarded; it is constructed before the static getBaseX and getBaseY are
		// read.
		new ScaleFactors(GameClient2.getInstance());

		GL11.glPushMatrix();
		{

			GL20.glUseProgram(programId);

			// The uniform name is decrypted through the call site in cell 2; the vec2 is set while
			// the program is bound, as glUniform requires.
			int uniformLoc = GL20.glGetUniformLocation(programId,
					decryptLinkedB(-264470367 ^ -264456007, 0xfb634503acbe1c91L ^ 0xe6f74b918b3279e2L ^ key));
			GL20.glUniform2f(uniformLoc, ScaleFactors.getBaseX(),
					ScaleFactors.getBaseY());

			{
				// The quad is drawn with blending on and texturing off; afterwards these two
				// states are set to fixed values, texturing on and blending off, rather than
				// restored to whatever they were before.
				GL11.glEnable(GL11.GL_BLEND);
				GL11.glDisable(GL11.GL_TEXTURE_2D);

				GL11.glColor3f(1.0f, 1.0f, 1.0f);
				GL11.glBegin(GL11.GL_QUADS);
				{
					// The corners span -1 to 1 on both axes.
					GL11.glVertex2f(-1.0f, -1.0f);
					GL11.glVertex2f(1.0f, -1.0f);
					GL11.glVertex2f(1.0f, 1.0f);
					GL11.glVertex2f(-1.0f, 1.0f);
				}
				GL11.glEnd();

				GL11.glEnable(GL11.GL_TEXTURE_2D);
				GL11.glDisable(GL11.GL_BLEND);
			}

			GL20.glUseProgram(0);

		}
		GL11.glPopMatrix();
	}

	// Spreads the key over 8 bytes, most significant byte first
	private static byte[] getKeyBytes(long key) {
		byte[] bytes = new byte[8];
		bytes[0] = (byte) (key >>> 56);
		for (int i = 1; i < 8; i++) {
			// Example: for 0x0102030405060708, step 1 shifts out 0x01 and keeps 0x02 as the top
			// byte, yielding bytes 01 to 08.
			bytes[i] = (byte) (key << i * 8 >>> 56);
		}
		return bytes;
	}

	/**
	 * The initial target collects every call argument into an Object[], prepends lookup, site and
	 * name, and casts to the requested type. The first call therefore reaches the string
	 * bootstrap, which rebinds the site.
	 */
	private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name,
			MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle cds = stringBootstrap().asCollector(
					Object[].class,
					type.parameterCount());
			cds = MethodHandles.insertArguments(
					cds,
					0,
					new Object[]
					{
							lookup, site, name
					});
			cds = MethodHandles.explicitCastArguments(cds, type);
			site.setTarget(cds);
		} catch (Exception ex) {
			throw new RuntimeException(new StringBuilder().append("flashy/KA").append(" : ").append(name).append(" : ")
					.append(type.toString()).toString(), ex);
		}
		return site;
	}

	/**
	 * Decrypts once, then swaps the site's target for a constant that ignores its int and long
	 * arguments, so later calls on this site return the cached String directly.
	 */
	private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site,
			String name, Object[] args) {
		String result = decryptString(((Integer) args[0]).intValue(),
				((Long) args[1]).longValue());
		MethodHandle cds = MethodHandles.constant(String.class, result);
		cds = MethodHandles.dropArguments(cds, 0,
				new Class[]
				{
						int.class, long.class
				});
		site.setTarget(cds);
		return result;
	}

	/**
	 * Erasure turns the cast into a no-op, so checked exceptions pass through undeclared; the
	 * RuntimeException return type lets callers write throw rethrow(t) to end a block.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable ex)
			throws T {
		throw (T) ex;
	}

	/**
	 * Caches one linkage result per slot: 0 and 2 hold the call sites for decryptLinkedA and
	 * decryptLinkedB, while 1 and 3 hold the bootstrap method handles.
	 */
	private static final class CallSiteLinker {
		static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(
				4);

		final Object value;
		final LinkageError error;

		CallSiteLinker(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallSiteLinker keep(int n, Object value, LinkageError error) {
			// compareAndSet keeps whichever result lands first when threads race, and the cell is
			// read back so every caller uses that same result.
			cells.compareAndSet(n, null, new CallSiteLinker(value, error));
			return cells.get(n);
		}

		Object get() {
			// A cached failure is rethrown on every call instead of retrying the lookup.
			if (error != null) throw error;
			else return value;
		}

		/**
		 * Runs the bootstrap and, as invokedynamic linkage does, rejects a result that is not a
		 * CallSite or whose target type differs from the requested type in args[2]. Errors pass
		 * unchanged and anything else is wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle target, Object... args) {
			try {
				Object rv = target.invokeWithArguments(args);
				if (!(rv instanceof CallSite)) throw new ClassCastException();
				if (!(((CallSite) rv).getTarget().type().equals(args[2]))) throw new WrongMethodTypeException();
				return rv;
			} catch (Error e) {
				throw e;
			} catch (Throwable ex) {
				throw new BootstrapMethodError(ex);
			}
		}

		static Object constant(MethodHandle target, Object... args) {
			try {
				// Requires at least two parameters with a Lookup first; the result is passed
				// through identity of type args[2] so it is cast to that class.
				if (target.type().parameterCount() < 2 || target.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();

				return MethodHandles.identity((Class<?>) args[2])
						.invoke(target.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable ex) {
				throw new BootstrapMethodError(ex);
			}
		}

		/**
		 * Maps reflective failures to the matching LinkageError: IllegalAccessException to
		 * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
		 * NoSuchFieldError, and anything else to IncompatibleClassChangeError. A cause that is
		 * already a LinkageError is returned as is.
		 */
		static LinkageError failure(ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError) return (LinkageError) ex.getCause();

			LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) error = new IllegalAccessError(ex.getMessage());
			if (ex instanceof NoSuchMethodException) error = new NoSuchMethodError(ex.getMessage());
			if (ex instanceof NoSuchFieldException) error = new NoSuchFieldError(ex.getMessage());
			error.initCause(ex.getCause() == null ? ex : ex.getCause());

			return error;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
			throw (T) e;
		}
	}

	private static String decryptLinkedA(final int paramInt, final long paramLong) {
		CallSiteLinker linker = CallSiteLinker.cells.get(0);
		if (linker == null) try {
			linker = CallSiteLinker.keep(0, CallSiteLinker.site(callSiteBootstrap(), MethodHandles.lookup(), "", decryptStringType()), null);
		} catch (LinkageError e) {
			linker = CallSiteLinker.keep(0, null, e);
		}
		try {
			// invokeExact needs the exact (int, long) String type, which is why the arguments stay
			// primitive and the result is cast to String.
			return (String) ((CallSite) linker.get()).getTarget().invokeExact(paramInt, paramLong);
		} catch (Throwable ex) {
			throw CallSiteLinker.pass(ex);
		}
	}

	private static MethodHandle callSiteBootstrap() {
		CallSiteLinker linker = CallSiteLinker.cells.get(1);
		if (linker == null) try {
			linker = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(ShaderProgram.class, "", callSiteBootstrapType()), null);
		} catch (ReflectiveOperationException e) {
			linker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
		} catch (LinkageError e) {
			linker = CallSiteLinker.keep(1, null, e);
		}
		// Returns the bootstrap handle cached in slot 1, or throws the LinkageError stored there.
		return (MethodHandle) linker.get();
	}

	private static MethodType callSiteBootstrapType() {
		return MethodType.methodType(CallSite.class, (new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class }));
	}

	private static MethodType decryptStringType() {
		return MethodType.methodType(String.class, (new Class<?>[] { int.class, long.class }));
	}

	private static String decryptLinkedB(final int paramInt, final long paramLong) {
		CallSiteLinker linker = CallSiteLinker.cells.get(2);
		if (linker == null) try {
			linker = CallSiteLinker.keep(2, CallSiteLinker.site(callSiteBootstrap(), MethodHandles.lookup(), "", decryptStringType()), null);
		} catch (LinkageError e) {
			linker = CallSiteLinker.keep(2, null, e);
		}
		try {
			return (String) ((CallSite) linker.get()).getTarget().invokeExact(paramInt, paramLong);
		} catch (Throwable ex) {
			throw CallSiteLinker.pass(ex);
		}
	}

	private static MethodHandle stringBootstrap() {
		CallSiteLinker linker = CallSiteLinker.cells.get(3);
		if (linker == null) try {
			linker = CallSiteLinker.keep(3, MethodHandles.lookup().findStatic(ShaderProgram.class, "", stringBootstrapType()), null);
		} catch (ReflectiveOperationException e) {
			linker = CallSiteLinker.keep(3, null, CallSiteLinker.failure(e));
		} catch (LinkageError e) {
			linker = CallSiteLinker.keep(3, null, e);
		}
		// Same caching as callSiteBootstrap, using slot 3 and the four-argument string bootstrap
		// type.
		return (MethodHandle) linker.get();
	}

	private static MethodType stringBootstrapType() {
		return MethodType.methodType(Object.class, (new Class<?>[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class }));
	}
}
