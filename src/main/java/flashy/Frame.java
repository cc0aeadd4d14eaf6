/*
 * Manages an offscreen render target: a texture used as the color attachment, plus a depth
 * renderbuffer when blended is true. Most GL work is skipped when Options.isFramebufferSupported()
 * returns false. setSize allocates the target by running dispose, then upload, then checkState.
 * prepareDraw binds the target and clears it to color, and drawQuad later paints the texture as a
 * quad under an orthographic projection. The int fields hold GL object names, with -1 meaning
 * none. The error texts in checkState come from an encrypted string table, decoded lazily through
 * method-handle call sites that are cached in CallSiteCell.cells.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

public class Frame {
	public boolean blended;
	/**
	 * savedBinding holds the framebuffer from Options.genFramebuffer, textureId holds the color
	 * texture and savedUnit holds the depth renderbuffer; dispose tests each against -1 before
	 * deleting it.
	 */
	public int savedBinding, textureId, savedUnit, filter;
	/**
	 * RGBA clear color used by prepareDraw; it defaults to opaque-white channels with alpha 0.
	 */
	public float color[];
	/**
	 * upload sets the view and texture sizes equal, while the unsupported path of setSize sets
	 * only the view size; drawQuad divides one by the other.
	 */
	public int viewWidth, viewHeight, textureWidth, textureHeight;

	/**
	 * b becomes blended, which decides both whether a depth renderbuffer is attached and whether
	 * prepareDraw also clears depth.
	 */
	public Frame(int width, int height, boolean b) {
		this.blended = b;
		this.savedBinding = -1;
		this.textureId = -1;
		this.savedUnit = -1;
		this.color = new float[4];
		this.color[0] = 1.0f;
		this.color[1] = 1.0f;
		this.color[2] = 1.0f;
		this.color[3] = 0.0f;
		setSize(width, height);
	}
	
	public void setSize(int width, int height) {
		// Without framebuffer support only the view size is recorded and no GL objects are made.
		if (!Options.isFramebufferSupported()) { this.viewWidth = width; this.viewHeight = height; return; }
        GlStateManager.enableDepth();
		// Deletes the previous GL objects before reallocating, so a resize does not leave the old
		// ones alive.
		if (this.savedBinding >= 0) dispose();
		upload(width, height);
		// checkState throws on an incomplete framebuffer, so the unbind below runs only after a
		// successful allocation.
		checkState();
		Options.bindFramebuffer(Options.FRAMEBUFFER, 0);
	}
	
	public void upload(int width, int height) {
		this.viewWidth = width;
		// The generation block below runs only when Flags.active() returns false; otherwise
		// attachDepth keeps the support flag.
		boolean active = !Flags.active();
		this.viewHeight = height;
		this.textureWidth = width;
		this.textureHeight = height;
		// holds the support flag first, then whether a depth buffer is attached
		boolean attachDepth = Options.isFramebufferSupported();
		if (active) {
			if (!attachDepth) {
				prepareDraw();
				return;
			}
			// Creates the framebuffer and takes TextureUtil.currentTextureId() as the color
			// texture; a renderbuffer is made only when blended.
			this.savedBinding = Options.genFramebuffer();
			this.textureId = TextureUtil.currentTextureId();
			attachDepth = blended;
			if (attachDepth) this.savedUnit = Options.genRenderbuffer();
			// setFilter leaves texture 0 bound, so the texture is bound again before its storage
			// is allocated.
			setFilter(GL11.GL_NEAREST);
			GlStateManager.bindTexture(this.textureId);
			// A null pixel buffer allocates RGBA8 storage of the texture size without uploading
			// data.
			GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, textureWidth, textureHeight, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer)null);
			Options.bindFramebuffer(Options.FRAMEBUFFER, this.savedBinding);
			Options.framebufferTexture2D(Options.FRAMEBUFFER, Options.COLOR_ATTACHMENT, GL11.GL_TEXTURE_2D, this.textureId, 0);
			attachDepth = blended;
		}
		// Gives the depth renderbuffer 24-bit storage of the same size as the texture and attaches
		// it to the bound framebuffer.
		if (attachDepth) {
			Options.bindRenderbuffer(Options.RENDERBUFFER, savedUnit);
			Options.renderbufferStorage(Options.RENDERBUFFER, GL14.GL_DEPTH_COMPONENT24, textureWidth, textureHeight);
			Options.framebufferRenderbuffer(Options.FRAMEBUFFER, Options.DEPTH_ATTACHMENT, Options.RENDERBUFFER, savedUnit);
		}
		// Clears the new target once, then leaves no texture bound.
		prepareDraw();
		unbindTexture();
	}
	
	public void resetState() {
		if (!Options.isFramebufferSupported()) return;
		Options.bindFramebuffer(Options.FRAMEBUFFER, 0);
	}
	
	public void checkState() {
		// Each message key below is this seed XORed with fixed constants, so every message depends
		// on cipherSeed.
		long seed = cipherSeed ^ (0x1add1eab946daa71L ^ 0x1add71568122189fL);
        int i = Options.checkFramebufferStatus(Options.FRAMEBUFFER);
        // A complete status returns quietly; each known incomplete status throws with its own
        // decoded message, and any other code is appended to a generic message.
        if (i == Options.FRAMEBUFFER_COMPLETE) {}
        else if (i == Options.INCOMPLETE_ATTACHMENT) throw new RuntimeException(decryptSite0(-635516914 ^ -635509250, 0x4d803c65a2df4153L ^ 0x37ad1b7fc94a3284L ^ seed));
        else if (i == Options.INCOMPLETE_MISSING_ATTACHMENT) throw new RuntimeException(decryptSite1(1623825725 ^ 1623846170, 0x1182f4ad3ab9504dL ^ 0x5079ff838c2a7e4aL ^ seed));
        else if (i == Options.INCOMPLETE_DRAW_BUFFER) throw new RuntimeException(decryptSite2(-1082266083 ^ -1082285097, 0xc1575ad2a8fecb17L ^ 0x8bd228223ef0d8feL ^ seed));
        else if (i == Options.INCOMPLETE_READ_BUFFER) throw new RuntimeException(decryptSite3(1170137448 ^ 1170133190, 0x6e8b0fba03e0ef9aL ^ 0x3990da61b8f30016L ^ seed));
        else throw new RuntimeException((new StringBuilder(decryptSite4(-191035697 ^ -191035727, 0xa5b85a7a6c12c08L ^ 0x4dc483d1f3b47257L ^ seed))).append(i).toString());
    }
	
	/**
	 * Holds one {Cipher, SecretKeyFactory, IvParameterSpec} array per thread id, filled on that
	 * thread's first decodeString call.
	 */
	private static final Map threadArgCache = new HashMap(13);
	/**
	 * Computed once from KeySource with this class as the last argument. It is declared before the
	 * static block, because static initialisers run in text order and the block reads it.
	 */
	private static final long cipherSeed = KeySource.combine(0x36f6d98d83dbd50eL^0xf2f6dd59490bbbdcL, 0xf8f1fe53b401e8fbL^0x75d28b7d19c419d7L, MethodHandles.lookup().lookupClass()).findNext(0x44da1c4194ea8671L^0x44da4af65feeb944L);
	// Decrypts the encoded string table: two length-prefixed runs, starting with chunks of 64 and 80 chars
	static {
		try {
			// The DES key for this first pass is cipherSeed XORed with a fixed mask.
			long key = (cipherSeed)^(0x5ae6208df5225b21L^0x5ae67b2868a11899L);
			Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// Each (key << 8*k >>> 56) keeps only byte k, counting from the most significant; for
			// a key starting 0x0A0B, k = 0 gives 0x0A and k = 1 gives 0x0B.
			c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[] { (byte)(key >>> 56), (byte)(key << 8 >>> 56), (byte)(key << 16 >>> 56), (byte)(key << 24 >>> 56), (byte)(key << 32 >>> 56), (byte)(key << 40 >>> 56), (byte)(key << 48 >>> 56), (byte)(key << 56 >>> 56) })), new IvParameterSpec(new byte[8]));
			String[] strings = new String[5]; int p = 0;
			String encodedData = ""; int encodedDataLength = encodedData.length();
			int chunkLength = 64, pos = -1;
			boolean secondPart = false;
			while (true) {
				// The pre-increment runs before pos + chunkLength is read, so the first chunk is
				// [0, 64). pos then moves onto the char that holds the next chunk's length, and
				// the next ++pos steps past it: after a 64-char chunk the length char is at 64 and
				// the next chunk starts at 65.
				String currentEncodedString = encodedData.substring(++pos, pos + chunkLength);
				strings[p++] = bytesToString(c.doFinal(currentEncodedString.getBytes("ISO-8859-1"))).intern();
				if ((pos += chunkLength) < encodedDataLength) {
					chunkLength = encodedData.charAt(pos);
					continue;
				}
				// Reaching the end of the data a second time ends the loop; the first time
				// switches to the second run with an 80-char first chunk.
				if (secondPart) break;
				secondPart = true;
				encodedData = ""; encodedDataLength = encodedData.length();
				chunkLength = 80; pos = -1;
			}
			// Each slot holds the output of this first decryption; decodeString decrypts it again
			// with a per-call key and caches the text in decodedStrings.
			encodedStrings = strings; decodedStrings = new String[5];
		} catch(Throwable t) { throw sneakyThrow(t); }
	}
	
	/**
	 * Binds the framebuffer and sets the viewport to the view size, clears it, then returns to
	 * framebuffer 0.
	 */
	public void prepareDraw() {
		this.bindTexture(true);
		GlStateManager.clearColor(this.color[0], this.color[1], this.color[2], this.color[3]);
		int curFunc = GL11.GL_COLOR_BUFFER_BIT;
		// Depth is cleared to 1.0 only when blended, matching the case where upload attaches a
		// depth renderbuffer.
		if (this.blended) {
			GlStateManager.clearDepth(1.0D);
			curFunc |= GL11.GL_DEPTH_BUFFER_BIT;
		}
		GlStateManager.clear(curFunc);
		resetState();
	}
	
	/**
	 * Deletes the renderbuffer, then the texture, then the framebuffer, resetting each field to -1
	 * so a repeat call does nothing.
	 */
	public void dispose() {
		if (!Options.isFramebufferSupported()) return;
		unbindTexture();
		resetState();
		if (this.savedUnit > -1) { Options.deleteRenderbuffer(this.savedUnit); this.savedUnit = -1; }
		if (this.textureId > -1) { TextureUtil.unbindTexture(this.textureId); textureId = -1; }
		if (this.savedBinding > -1) {
			// Framebuffer 0 is bound before the delete, so the object being deleted is not the one
			// bound.
			Options.bindFramebuffer(Options.FRAMEBUFFER, 0);
			Options.deleteFramebuffer(this.savedBinding);
			this.savedBinding = -1;
		}
	}
	
	/**
	 * Draws the texture over a width by height area with texture coordinates scaled by
	 * view/texture size; it restores the depth mask and the full color mask on exit.
	 */
	public void drawQuad(int width, int height, boolean flipY) 
	{
		boolean active = !Flags.active();
		// holds the support flag, then flipY, and finally the quad's right edge
		int right = Options.isFramebufferSupported() ? 1 : 0;
		if (active) {
			// When the checks run, an unsupported framebuffer ends the call before any state
			// changes.
			if (right == 0) return;
			// Alpha writes are turned off, so the frame's alpha channel does not overwrite the
			// target's.
			GlStateManager.colorMask(true, true, true, false);
			GlStateManager.disableDepth();
			GlStateManager.depthMask(false);
			GlStateManager.matrixMode(GL11.GL_PROJECTION);
			GlStateManager.loadIdentity();
			// With top = 0 and bottom = height, y grows downward; the translate to z = -2000 puts
			// the quad midway between the near plane at 1000 and the far plane at 3000.
			GlStateManager.ortho(0.0D, width, height, 0.0D, 1000.0D, 3000.0D);
			GlStateManager.matrixMode(GL11.GL_MODELVIEW);
			GlStateManager.loadIdentity();
			GlStateManager.translate(0.0F, 0.0F, -2000.0F);
			GlStateManager.viewport(0, 0, width, height);
			GlStateManager.enableTexture2D();
			GlStateManager.disableLighting();
			GlStateManager.disableAlpha();
			right = flipY ? 1 : 0;
		}
		if (active) {
			// Blending is turned off only when flipY is true; draw always passes true.
			if (right != 0) {
				GlStateManager.disableBlend();
				GlStateManager.enableColorMaterial();
			}
			GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
			this.bind();
			// From here right is the quad's right edge; when the block above is skipped, it keeps
			// the 0 or 1 support flag.
			right = width;
		}
		
		float quadRight = right;
		float bottom = height;
		// After upload both sizes are equal, so for a 640x480 frame scaleX = 640/640 = 1.0 and the
		// quad shows the whole texture.
		float scaleX = (float) this.viewWidth / (float) this.textureWidth;
		float scaleY = (float) this.viewHeight / (float) this.textureHeight;
		
		RenderManager rm = RenderManager.getInstance();
		VertexBuilder buffer = rm.getState();
		buffer.initialize(7, VertexFormats.POSITION_TEX_COLOR);
		// The vertex at y = height, the bottom of the screen, gets texture v = 0, so the texture's
		// bottom row is drawn at the bottom; the corners go counter-clockwise from the lower left.
		buffer.putPosition(0.0, bottom, 0.0).putScaledTexCoords(0.0, 0.0).putColor(255, 255, 255, 255).nextVertex();
		buffer.putPosition(quadRight, bottom, 0.0).putScaledTexCoords(scaleX, 0.0).putColor(255, 255, 255, 255).nextVertex();
		buffer.putPosition(quadRight, 0.0, 0.0).putScaledTexCoords(scaleX, scaleY).putColor(255, 255, 255, 255).nextVertex();
		buffer.putPosition(0.0, 0.0, 0.0).putScaledTexCoords(0.0, scaleY).putColor(255, 255, 255, 255).nextVertex();
		rm.renderFrame();
		
		// Unbinds the texture and turns depth and alpha writes back on, undoing the masks set
		// above.
		unbindTexture();
		GlStateManager.depthMask(true);
		GlStateManager.colorMask(true, true, true, true);
	}
	
	public void draw(int width, int height) {
		drawQuad(width, height, true);
	}
	
	/**
	 * Takes effect on the next prepareDraw; nothing is cleared here.
	 */
	public void setColor(float r, float g, float b, float alpha) {
		this.color[0] = r;
		this.color[1] = g;
		this.color[2] = b;
		this.color[3] = alpha;
	}
	
	/**
	 * Sets the min and mag filter and clamps both wrap axes, then leaves texture 0 bound; filter
	 * is stored only when framebuffers are supported.
	 */
	public void setFilter(int filter) {
		if (!Options.isFramebufferSupported()) return;
		this.filter = filter;
		GlStateManager.bindTexture(this.textureId);
		GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, (float) filter);
		GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, (float) filter);
		GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, (float) GL11.GL_CLAMP);
		GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, (float) GL11.GL_CLAMP);
		GlStateManager.bindTexture(0);
	}
	
	public void bind() {
		if (!Options.isFramebufferSupported()) return;
		GlStateManager.bindTexture(this.textureId);
	}
	
	/**
	 * Binds this frame's framebuffer; only when shouldHandleUnits is true is the viewport set to
	 * the view size.
	 */
	public void bindTexture(boolean shouldHandleUnits) {
		if (!Options.isFramebufferSupported()) return;
		Options.bindFramebuffer(Options.FRAMEBUFFER, this.savedBinding);
		if (shouldHandleUnits) {
			GlStateManager.viewport(0, 0, this.viewWidth, this.viewHeight);
		}
	}
	
	public void unbindTexture() {
		if (!Options.isFramebufferSupported()) return;
		GlStateManager.bindTexture(0);
	}
    
    // Decodes the modified UTF-8 produced by the string decryption
    private static String bytesToString(byte[] b) {
        // The output can have no more chars than there are input bytes, so c counts the chars
        // actually written.
        char[] out = new char[b.length];
        int c = 0;
        for ( int i = 0; i < out.length; ++i ) {
            int x = 0xff & b[i];
            // Bytes below 0xC0, including 0x80 to 0xBF, map straight to a char. A 2-byte lead uses
            // 5+6 bits: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
            if ( x < 0xc0 ) { out[c++] = (char)x ; }
            else if ( x < 0xe0 ) {
                out[c++] = (char)((( 0x1f & x ) << 6 ) | (0x3f & b[++i]));
            } else {
                // A 3-byte lead is decoded only if two bytes follow it; otherwise no char is
                // written for it.
                if (i < out.length-2) {
                    out[c++] = (char)((( 0xf & x ) << 0xc ) | (( 0x3f & b[++i]) << 0x6 ) | ( 0x3f & b[++i] ));
                }
            }
        }
        return new String(out, 0, c);
    }
    
    /**
     * Five-slot tables: encodedStrings is filled by the static block, and decodedStrings is filled
     * lazily by decodeString.
     */
    private static String[] encodedStrings, decodedStrings;

	private static String decodeString(int input, long seed) {
		try {
			// The slot is input XORed with the masked low bits of seed and a constant; a slot
			// outside 0..4 throws ArrayIndexOutOfBoundsException, which the outer catch rethrows.
			int result = input^(int)((0x463040d9a7727b68L^0x463040d9a7720497L)&seed)^(-1987824763 ^ -1987835590);
			if (decodedStrings[result] == null) {
				Object[] ctx;
				try {
					// The boxed thread id is the key, so each thread reuses its own Cipher, key
					// factory and IV across calls; only the DES key, packed from seed as in the
					// static block, changes.
					Long threadId = Thread.currentThread().getId();
					ctx = (Object[])threadArgCache.get(threadId);
					if (ctx == null) {
						threadArgCache.put(threadId, ctx = new Object[] {
								Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"),
								new IvParameterSpec(new byte[8])
						});
					}
				} catch(Exception e) {
					throw new RuntimeException("flashy/mm", e);
				}
				((Cipher)ctx[0]).init(Cipher.DECRYPT_MODE, ((SecretKeyFactory)ctx[1]).generateSecret(new DESKeySpec(new byte[] {
						(byte)(seed >>> 56), (byte)(seed << 8 >>> 56), (byte)(seed << 16 >>> 56), (byte)(seed << 24 >>> 56), (byte)(seed << 32 >>> 56), (byte)(seed << 40 >>> 56), (byte)(seed << 48 >>> 56), (byte)(seed << 56 >>> 56)
				})), (IvParameterSpec)ctx[2]);
				// Once a slot is filled, later calls for it return the cached text without
				// decrypting, whatever seed they pass.
				decodedStrings[result] = bytesToString(((Cipher)ctx[0]).doFinal(encodedStrings[result].getBytes("ISO-8859-1")));
			}
			return decodedStrings[result];
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * The unchecked cast lets a checked Throwable be rethrown without a throws clause; the
	 * RuntimeException return type lets callers write throw sneakyThrow(t), and the method never
	 * returns normally.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * On first use a call site is built and cached in cell 1; invokeExact needs the target to have
	 * exactly the (int, long)String type, which the String cast and argument types fix.
	 */
	private static String decryptSite0(int input, long seed) {
		CallSiteCell cell = CallSiteCell.cells.get(1);
		if (cell == null) {
			// A LinkageError from linking is stored in the cell, so every later call rethrows it
			// from get().
			try { cell = CallSiteCell.keep(1, CallSiteCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null); }
			catch(LinkageError e) { cell = CallSiteCell.keep(1, null, e); }
		}
		try { return (String)((CallSite)cell.get()).getTarget().invokeExact(input, seed); }
		catch(Throwable t) { throw CallSiteCell.pass(t); }
	}
	/**
	 * Same as decryptSite0 but cached in cell 3.
	 */
	private static String decryptSite1(int input, long seed) {
		CallSiteCell cell = CallSiteCell.cells.get(3);
		if (cell == null) {
			try { cell = CallSiteCell.keep(3, CallSiteCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null); }
			catch(LinkageError e) { cell = CallSiteCell.keep(3, null, e); }
		}
		try { return (String)((CallSite)cell.get()).getTarget().invokeExact(input, seed); }
		catch(Throwable t) { throw CallSiteCell.pass(t); }
	}
	/**
	 * Same as decryptSite0 but cached in cell 4.
	 */
	private static String decryptSite2(int input, long seed) {
		CallSiteCell cell = CallSiteCell.cells.get(4);
		if (cell == null) {
			try { cell = CallSiteCell.keep(4, CallSiteCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null); }
			catch(LinkageError e) { cell = CallSiteCell.keep(4, null, e); }
		}
		try { return (String)((CallSite)cell.get()).getTarget().invokeExact(input, seed); }
		catch(Throwable t) { throw CallSiteCell.pass(t); }
	}
	/**
	 * Same as decryptSite0 but cached in cell 5.
	 */
	private static String decryptSite3(int input, long seed) {
		CallSiteCell cell = CallSiteCell.cells.get(5);
		if (cell == null) {
			try { cell = CallSiteCell.keep(5, CallSiteCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null); }
			catch(LinkageError e) { cell = CallSiteCell.keep(5, null, e); }
		}
		try { return (String)((CallSite)cell.get()).getTarget().invokeExact(input, seed); }
		catch(Throwable t) { throw CallSiteCell.pass(t); }
	}
	/**
	 * Same as decryptSite0 but cached in cell 6.
	 */
	private static String decryptSite4(int input, long seed) {
		CallSiteCell cell = CallSiteCell.cells.get(6);
		if (cell == null) {
			try { cell = CallSiteCell.keep(6, CallSiteCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null); }
			catch(LinkageError e) { cell = CallSiteCell.keep(6, null, e); }
		}
		try { return (String)((CallSite)cell.get()).getTarget().invokeExact(input, seed); }
		catch(Throwable t) { throw CallSiteCell.pass(t); }
	}
	
	// Caches linked handles and call sites, or the linkage error that occurred
	private static final class CallSiteCell {
    	/**
    	 * Slot 0 holds the constant bootstrap handle, slot 2 the site bootstrap handle, and slots
    	 * 1 and 3 to 6 hold the five call sites.
    	 */
    	static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray(7);
    	final LinkageError error;
    	final Object          value;
    	CallSiteCell(Object value, LinkageError error) {
    		this.value = value;
    		this.error = error;
    	}
    	/**
    	 * compareAndSet from null means the first thread to store wins; losers return the winner's
    	 * cell, so all threads share one value or error per slot.
    	 */
    	static CallSiteCell keep(int index, Object value, LinkageError error) {
    		cells.compareAndSet(index, null, new CallSiteCell(value, error));
    		return cells.get(index);
    	}
    	Object get() {
    		if (error != null) throw error;
    		return value;
    	}
    	/**
    	 * data is (lookup, name, type); the result must be a CallSite whose target type equals
    	 * data[2]. Errors pass through, and other throwables are wrapped in BootstrapMethodError.
    	 */
    	static Object site(MethodHandle target, Object... data) {
    		try {
    			Object result = target.invokeWithArguments(data);
    			if ((!(result instanceof CallSite))) throw new ClassCastException();
    			if ((!((CallSite)result).getTarget().type().equals(data[2]))) throw new WrongMethodTypeException();
    			return result;
    		}
    		catch(Error e)   { throw e; }
    		catch(Throwable t) { throw new BootstrapMethodError(t); }
    	}
    	static Object constant(MethodHandle target, Object... data) {
    		Object result = null;
    		try {
    			if (((target.type().parameterCount() < 2 ^ true)) && (target.type().parameterType(0) == MethodHandles.Lookup.class))
    				result = target.invokeWithArguments(data);
    			else throw new BootstrapMethodError();
    			result = MethodHandles.identity((Class)data[2]).invoke(result);
    		} catch(Error e)   { throw e;    }
    		catch(Throwable t) { throw new BootstrapMethodError(t); }
    		return result;
    	}
    	/**
    	 * Reuses a LinkageError cause as is; otherwise the exception type picks
    	 * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, falling back to
    	 * IncompatibleClassChangeError.
    	 */
    	static LinkageError failure(ReflectiveOperationException roe) {
    		if (((roe.getCause() instanceof LinkageError ^ true)) == false) return (LinkageError)roe.getCause();
    		LinkageError ret = new IncompatibleClassChangeError(roe.getMessage());
    		if ((roe instanceof IllegalAccessException))
    			ret = new IllegalAccessError(roe.getMessage());
    		if ((roe instanceof NoSuchMethodException))
    			ret = new NoSuchMethodError(roe.getMessage());
    		if ((roe instanceof NoSuchFieldException))
    			ret = new NoSuchFieldError(roe.getMessage());
    		// Keeps the deepest known cause, or roe itself when it has none.
    		ret.initCause(roe.getCause() == null ? roe : roe.getCause());
    		return ret;
    	}
    	static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
    		throw (T)t;
    	}
    }

	/**
	 * Looks up, once, a static Frame method with the (Lookup, String, MethodType)CallSite
	 * signature; a lookup failure is cached and rethrown by get().
	 */
	private static MethodHandle siteBootstrapHandle() {
    	CallSiteCell cell = (CallSiteCell.cells.get(2));
    	if (cell == null) {
    		try { cell = (CallSiteCell.keep(2, MethodHandles.lookup().findStatic(Frame.class, "", siteBootstrapType()), null)); }
    		catch(ReflectiveOperationException roe) { cell = (CallSiteCell.keep(2, null, CallSiteCell.failure(roe))); }
    		catch(LinkageError roe) { cell = (CallSiteCell.keep(2, null, roe)); }
    	}
    	return (MethodHandle)cell.get();
    }
    private static MethodType siteBootstrapType() {
    	return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }
    /**
     * Like siteBootstrapHandle, but for the four-argument constant bootstrap, cached in slot 0.
     */
    private static MethodHandle constantBootstrapHandle() {
    	CallSiteCell cell = (CallSiteCell.cells.get(0));
    	if (cell == null) {
    		try { cell = (CallSiteCell.keep(0, MethodHandles.lookup().findStatic(Frame.class, "", constantBootstrapType()), null)); }
    		catch(ReflectiveOperationException roe) { cell = (CallSiteCell.keep(0, null, CallSiteCell.failure(roe))); }
    		catch(LinkageError roe) { cell = (CallSiteCell.keep(0, null, roe)); }
    	}
    	return (MethodHandle)cell.get();
    }
    /**
     * Matches linkConstant's parameter and return types.
     */
    private static MethodType constantBootstrapType() {
    	return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[]{int.class, long.class});
    }

	// Links a string call site to linkConstant, which resolves and then pins the decoded value
	private static CallSite linkCallSite(MethodHandles.Lookup callerclass, String s, MethodType methodtype)
    {
		// The site starts with the decrypt type and is retargeted twice: here to the collector
		// chain, and later by linkConstant to a constant.
		MutableCallSite callsite = new MutableCallSite(methodtype);
        try {
            // Gathers the site's int and long arguments into one Object[], the last parameter of
            // the constant bootstrap.
            MethodHandle methodhandle = constantBootstrapHandle().asCollector(
            		Object[].class, methodtype.parameterCount());
            // Binds the lookup, the site itself and the name in front, so only the call's own
            // arguments remain.
            methodhandle = MethodHandles.insertArguments(methodhandle, 0, new Object [] { callerclass, callsite, s});
            // explicitCastArguments boxes the int and long and casts the Object result to String,
            // so the target has exactly methodtype.
            callsite.setTarget(MethodHandles.explicitCastArguments(methodhandle, methodtype));
        } catch(Exception exception) { throw new RuntimeException((new StringBuilder()).append("flashy/mm").append(" : ").append(s).append(" : ").append(methodtype.toString()).toString(), exception); }
	    return callsite;
    }

    private static Object linkConstant(MethodHandles.Lookup callerclass, MutableCallSite callsite, String target, Object[] data)
    {
    	// data[0] and data[1] are the boxed int and long from the first invokeExact.
    	String owner    = decodeString((Integer)data[0], (Long)data[1]);
    	MethodHandle mh = MethodHandles.constant(String.class, owner);
        // The site now returns the decoded string and ignores both arguments, so later calls skip
        // decoding; this first call returns it directly.
        callsite.setTarget(MethodHandles.dropArguments(mh, 0, new Class[] { int.class, long.class }));
        return owner;
    }

}
