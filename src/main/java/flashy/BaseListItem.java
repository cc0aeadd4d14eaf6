/*
 * Base class for entries in a resource pack screen, which holds an available list and a selected
 * list. It turns clicks inside the 32-pixel icon into attach, detach and reorder moves, and draws
 * the icon, the hover buttons and up to three lines of text. Subclasses supply the index, the two
 * texts and the drawing setup. The texture location and the three static texts come from DES-CBC
 * encrypted strings. Each string is reached through its own lazily linked mutable call site and is
 * decrypted once per index.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Subclasses implement beginDraw, getIndex, getPrimaryText and getSecondaryText; getIndex drives
 * both the attach confirmation and the text override in onPlaced.
 */
public abstract class BaseListItem implements TileVisitor {

	/**
	 * Every branch guarded by this flag runs `throw null`, which raises a NullPointerException, so
	 * each guard aborts the current method when the flag is true.
	 */
	public static boolean assertionsDisabled;

	/**
	 * Computed once at class initialisation; every method XORs it with its own constant to get a
	 * local key, and each string seed is XORed with that local key.
	 */
	private final static long key = CachedNode.combine(0xafba87015a57ee65L, 0x7b7da7e26b53de93L,
			MethodHandles.lookup().lookupClass()).findNext(0x4ed1db3bb9e8L);
	/**
	 * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so the three objects are
	 * built once per thread rather than on each decryption.
	 */
	private static final Map cipherCache;

	/**
	 * Ten encrypted strings, each held one char per byte, filled by the static initialiser before
	 * any string site is called.
	 */
	private static final String[] strings;

	/**
	 * Parallel to strings; a slot stays null until decryptString first decodes that index, then it
	 * is reused.
	 */
	private static final String[] decryptedStrings;

	/**
	 * Built in the static initialiser; onPlaced replaces the entry's texts with these when the
	 * overlay is shown and the index is not 1.
	 */
	private static final Expression textNormal;

	private static final Expression textHover;

	private static final Expression textDisabled;

	/**
	 * Atlas bound before the hover buttons are drawn; the buttons sample 32x32 cells from it as a
	 * 256x256 texture.
	 */
	private static final ResourceLocation textureSet;

	protected final ResourcePackScreen parent;

	protected final GameClient2 context;

	/**
	 * The client is fetched once here through getInstance, and every drawing and screen change in
	 * this class goes through it.
	 */
	public BaseListItem(ResourcePackScreen parent) {
		this.parent = parent;
		this.context = GameClient2.getInstance();
	}

	@Override
	public void onSelect(int x, int y, int buttonId) {
		// Do nothing by default
	}

	@Override
	public boolean canDrop(int pressx, int pressy, int elementX, int elementY,
			int mouseX, int mouseY) {
		long localKey = key ^ 0xeac1ae276edL;
		// Only the 32-pixel icon column reacts, and entries that are not movable ignore every
		// click.
		if (!isMovable() || mouseX > 32)
			return false;
		if (assertionsDisabled)
			throw null;
		// A detached entry, meaning one that is not in the selected list, moves to the front of
		// the selected list, possibly after a confirmation screen; the click is consumed either
		// way.
		if (isDetached()) {
			if (assertionsDisabled)
				throw null;
			this.parent.invalidate();
			int index = getIndex();
			// Any index other than 1 asks the user first; the subtitle suffix depends on whether
			// the index is above or below 1.
			if (index != 1) {
				// Ask to attach
				String title = StringFormatter.format(
						stringSite6(-1603735307 ^ -1603738088,
								0xf63cb2cd239e77bbL ^ 0xaad5ef4fe817b33dL ^ localKey),
						new Object[0]);
				StringBuilder builder = new StringBuilder(stringSite7(-2005796027 ^ -2005802950,
						0x4804aa1a78cedfbbL ^ 0x5aa4878799ac96acL ^ localKey));
				String suffix;
				if (index > 1) {
					suffix = stringSite8(-2133571600 ^ -2133558565,
							0xbc981b23ebf07730L ^ 0xb4e543dc2e2f1876L ^ localKey);
					if (assertionsDisabled)
						throw null;
				} else {
					suffix = stringSite9(-505280076 ^ -505260090,
							0xc2aaf3c2e7970d94L ^ 0xdf6c3f2398418187L ^ localKey);
				}
				String subtitle = StringFormatter.format(builder.append(suffix).toString(),
						new Object[0]);
				// The listener returns to the parent screen before changing the lists, so the move
				// is applied once the dialog has closed.
				context.displayScreen(new ItemListView(new ToggleListener() {

					@Override
					public void onToggle(boolean result, int id) {
						boolean enabled = Flags.enabled();
						List list = parent.getEntriesFor(BaseListItem.this);
						context.displayScreen(parent);
						// With the flag on, a declined dialog leaves the lists untouched. With the
						// flag off, the entry is added to the front of the selected list without
						// being removed from the list it came from.
						if (enabled) {
							if (!result)
								return;
							if (assertionsDisabled)
								throw null;
							list.remove(BaseListItem.this);
							if (assertionsDisabled)
								throw null;
						}
						parent.getSelectedEntries().add(0, BaseListItem.this);
					}

				}, title, subtitle, 0));
				if (assertionsDisabled)
					throw null;
			} else {
				// Index 1 needs no confirmation, so the entry moves straight to the front of the
				// selected list.
				this.parent.getEntriesFor(this).remove(this);
				this.parent.getSelectedEntries().add(0, this);
			}
			return true;
		}
		// The left half of the icon detaches a selected entry and puts it at the front of the
		// available list.
		if (mouseX < 16 && isAttached()) {
			if (assertionsDisabled)
				throw null;
			// Move out of list
			parent.getEntriesFor(this).remove(this);
			parent.getAvailableEntries().add(0, this);
			this.parent.invalidate();
			return true;
		}
		// The top-right quarter moves the entry up one place when the entry above it is movable.
		if (mouseX > 16 && mouseY < 16) {
			if (assertionsDisabled)
				throw null;
			if (canMoveUp()) {
				if (assertionsDisabled)
					throw null;
				// Move up
				List list = parent.getEntriesFor(this);
				int index = list.indexOf(this);
				list.remove(this);
				// Removing first shifts the later entries down, so inserting at index - 1 swaps
				// with the previous entry; for [a,b,c], c at 2 becomes [a,c,b].
				list.add(index - 1, this);
				parent.invalidate();
				return true;
			}
		}
		// A click exactly on x = 16 or y = 16 matches neither the up rule nor the down rule and is
		// ignored.
		if (mouseX <= 16 || mouseY <= 16)
			return false;
		if (assertionsDisabled)
			throw null;
		if (!canMoveDown())
			return false;
		if (assertionsDisabled)
			throw null;
		// Move down
		List list = parent.getEntriesFor(this);
		int index = list.indexOf(this);
		list.remove(this);
		// After removal the old next entry sits at index, so inserting at index + 1 places this
		// entry just past it; for [a,b,c,d], c at 2 becomes [a,b,d,c].
		list.add(index + 1, this);
		this.parent.invalidate();
		return true;
	}

	@Override
	public void onHover(int x, int y, int elementWidth, int mouseX, int mouseY, int mouseZ) {
		// Do nothing by default
	}

	@Override
	public void onPlaced(int slot, int x, int y, int elementWidth, int elementHeight, int mouseX, int mouseY,
			boolean isMouseOver) {
		// Local key for the two truncation strings below.
		long localKey = key ^ 0x35b9463598c0L;
		boolean enabled = Flags.enabled();
		int index = getIndex();
		if (enabled) {
			// An opaque dark red frame, one pixel larger than the row and ending nine pixels short
			// of its right edge, marks entries whose index is not 1.
			if (index != 1) {
				if (assertionsDisabled)
					throw null;
				GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
				ShapeRenderer2.drawColoredRect(x - 1, y - 1, x + elementWidth - 9, y
						+ elementHeight + 1, 0xff770000);
				if (assertionsDisabled)
					throw null;
			}
			beginDraw();
			GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
			// A 32x32 quad with a 32x32 texture size samples the whole icon texture once.
			ShapeRenderer2.drawTexturedQuad(x, y, 0.0F, 0.0F, 32, 32, 32.0F, 32.0F);
		} else {
			// Without the flag the icon is placed at (index, 1) and no drawing setup is done
			ShapeRenderer2.drawTexturedQuad(index, 1, 0.0F, 0.0F, 32, 32, 32.0F, 32.0F);
		}

		String mainText = getPrimaryText();
		String hoverText = getSecondaryText();
		// The controls overlay shows on every row when the showAllControls setting is on, and
		// otherwise only on the hovered row.
		boolean showControls = context.settings.showAllControls;
		if (enabled) {
			if (!showControls && assertionsDisabled)
				throw null;
			if (showControls || isMouseOver) {
				boolean movable = isMovable();
				if (assertionsDisabled)
					throw null;
				if (movable) {
					// A translucent grey wash goes over the icon before the button cells are drawn
					// on top of it.
					context.getTextureManager().register(textureSet);
					ShapeRenderer2.drawColoredRect(x, y, x + 32, y + 32, 0xa0909090);
					GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
					// Offsets are relative to the row's top-left corner, so they use the same 16
					// and 32 pixel bounds as the hit tests in canDrop.
					int offsetX = mouseX - x;
					int offsetY = mouseY - y;
					if (assertionsDisabled)
						throw null;
					// Index below 1 shows the normal and hover texts, and index above 1 the normal
					// and disabled texts. Index 1 keeps the subclass texts.
					if (index < 1) {
						mainText = textNormal.getKind();
						hoverText = textHover.getKind();
					} else if (index > 1) {
						mainText = textNormal.getKind();
						hoverText = textDisabled.getKind();
					}

					if (isDetached()) {
						if (assertionsDisabled)
							throw null;
						// Atlas cells: column u picks the button (0 attach, 32 detach, 64 down, 96
						// up), and row v = 32 is the highlighted variant shown while the mouse is
						// inside that button's hit area.
						if (offsetX < 32) {
							ShapeRenderer2.drawTexturedQuad(x, y, 0.0F, 32.0F, 32, 32, 256.0F, 256.0F);
						} else {
							ShapeRenderer2.drawTexturedQuad(x, y, 0.0F, 0.0F, 32, 32, 256.0F, 256.0F);
						}
					} else {
						boolean attached = isAttached();
						if (assertionsDisabled)
							throw null;
						if (attached) {
							if (offsetX < 16) {
								ShapeRenderer2.drawTexturedQuad(x, y, 32.0F, 32.0F, 32, 32, 256.0F, 256.0F);
							} else {
								ShapeRenderer2.drawTexturedQuad(x, y, 32.0F, 0.0F, 32, 32, 256.0F, 256.0F);
							}
						}
						if (canMoveUp()) {
							if (assertionsDisabled)
								throw null;
							// Highlights only inside the top-right quarter, matching the move-up
							// click area; offsetY of exactly 16 highlights neither arrow.
							if (offsetX < 32 && offsetX > 16 && offsetY < 16) {
								ShapeRenderer2.drawTexturedQuad(x, y, 96.0F, 32.0F, 32, 32, 256.0F, 256.0F);
							} else {
								ShapeRenderer2.drawTexturedQuad(x, y, 96.0F, 0.0F, 32, 32, 256.0F, 256.0F);
							}
						}
						if (canMoveDown()) {
							if (assertionsDisabled)
								throw null;
							if (offsetX < 32 && offsetX > 16 && offsetY > 16) {
								ShapeRenderer2.drawTexturedQuad(x, y, 64.0F, 32.0F, 32, 32, 256.0F, 256.0F);
							} else {
								ShapeRenderer2.drawTexturedQuad(x, y, 64.0F, 0.0F, 32, 32, 256.0F, 256.0F);
							}
						}
					}
				}
			}
			int length = context.font.getWidth(mainText);
			// Text wider than 157 pixels is cut to 157 minus the width of one decrypted string,
			// then a second decrypted string is appended.
			if (length > 157) {
				if (assertionsDisabled)
					throw null;
				mainText = new StringBuilder(String
						.valueOf(context.font.trimToWidth(mainText, 157 - context.font.getWidth(
								stringSite5(509405319 ^ 509384266,
										0xdbc2794343fdb34L ^ 0x70851e53dda399b4L ^ localKey))))).append(
						stringSite4(1324031668 ^ 1324046001,
								0x3f4c04c04aa3f5a4L ^ 0x1748a7311981e5L ^ localKey)).toString();
			}
			// Text starts two pixels right of the 32-pixel icon; the primary line is drawn only
			// when the flag is on.
			context.font.drawWithShadow(mainText, (float) (x + 32 + 2),
					(float) (y + 1), 0xffffff);
		}
		// Secondary lines sit 10 pixels apart, starting 12 pixels below the row top, in grey.
		List lines = this.context.font.wrapLines(hoverText, 157);
		// At most two lines; without the flag only the first line is drawn, unchecked
		for (int i = 0; i < 2 && (enabled ? i < lines.size() : i == 0); i++) {
			context.font.drawWithShadow((String) lines.get(i), (float) (x + 32 + 2),
					(float) (y + 12 + 10 * i), 0x808080);
			if (assertionsDisabled)
				throw null;
		}
	}

	/**
	 * Returns true here; an entry that reports false can't be clicked and blocks neighbours from
	 * swapping past it.
	 */
	protected boolean isMovable() {
		return true;
	}

	protected boolean isAttached() {
		return this.parent.isSelected(this);
	}

	/**
	 * The opposite of isAttached: true whenever the parent does not report this entry as selected.
	 */
	protected boolean isDetached() {
		if (this.parent.isSelected(this)) {
			if (assertionsDisabled)
				throw null;
			return false;
		}
		return true;
	}

	protected boolean canMoveUp() {
		List list = this.parent.getEntriesFor(this);
		int index = list.indexOf(this);
		// Index 0 or -1 (not in the list) returns false, and so does a non-movable entry above
		// this one; the cast means every list element must be a BaseListItem.
		if (index <= 0 || !((BaseListItem) list.get(index - 1)).isMovable())
			return false;
		if (assertionsDisabled)
			throw null;
		return true;
	}

	protected boolean canMoveDown() {
		List list = this.parent.getEntriesFor(this);
		int index = list.indexOf(this);
		// The last entry, or one missing from the list, can't move down, and neither can an entry
		// sitting above one that is not movable.
		if (index < 0 || index >= list.size() - 1)
			return false;
		if (assertionsDisabled)
			throw null;
		if (!((BaseListItem) list.get(index + 1)).isMovable())
			return false;
		if (assertionsDisabled)
			throw null;
		return true;
	}

	protected abstract void beginDraw();

	protected abstract int getIndex();

	protected abstract String getPrimaryText();

	protected abstract String getSecondaryText();

	/**
	 * Decrypts one string by index on first use and caches it; key is the seed passed to the call
	 * site, and its low bits also help select the index.
	 */
	private static String decryptString(int id, long key) {
		try {
			// Only the low 15 bits of the key take part, and the result must fall within the
			// ten-slot arrays or an ArrayIndexOutOfBoundsException reaches the catch below.
			int index = id ^ (int) (key & 0x7fffL) ^ 0x1a65;
			if (decryptedStrings[index] == null) {
				Object[] components;
				// The cipher components are created once per thread and cached by thread id
				cached: {
					try {
						// Cipher objects keep state between init and doFinal, so each thread
						// reuses its own set rather than sharing one.
						Long threadId = Thread.currentThread().getId();
						components = (Object[]) cipherCache.get(threadId);
						if (components != null)
							break cached;
						components = new Object[3];
						components[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						components[1] = SecretKeyFactory.getInstance("DES");
						components[2] = new IvParameterSpec(new byte[8]);
						cipherCache.put(threadId, components);
					} catch (Exception e) {
						throw new RuntimeException("flashy/lG", e);
					}
					if (assertionsDisabled)
						throw null;
				}

				// The key is split big-endian, so 0x0102030405060708 yields bytes 01 through 08,
				// the eight bytes DESKeySpec reads.
				byte[] keyData = new byte[8];
				keyData[0] = (byte) (key >>> 56);
				for (int i = 1; i < 8; i++) {
					keyData[i] = (byte) (key << i * 8 >>> 56);
					if (assertionsDisabled)
						throw null;
				}

				DESKeySpec keySpec = new DESKeySpec(keyData);
				SecretKey cipherKey = ((SecretKeyFactory) components[1])
						.generateSecret(keySpec);

				((Cipher) components[0]).init(Cipher.DECRYPT_MODE, cipherKey,
						(IvParameterSpec) components[2]);

				// ISO-8859-1 maps each char 0-255 back to exactly one byte, restoring the
				// ciphertext stored in the string.
				byte[] data = strings[index].getBytes("ISO-8859-1");

				decryptedStrings[index] = bytesToString(((Cipher) components[0])
						.doFinal(data));
			}
			return decryptedStrings[index];
		} catch (Throwable thrown) {
			// Any failure, checked or not, is rethrown unwrapped.
			throw rethrow(thrown);
		}
	}

	/**
	 * Its parameters match resolverType. On the first call it decrypts the string, then retargets
	 * the call site to a constant that ignores the (int, long) arguments, so later calls skip
	 * decryption entirely.
	 */
	private static Object constantToString(MethodHandles.Lookup lookup, MutableCallSite data,
			String str, Object[] info) {
		String returnValue = decryptString(((Integer) info[0]).intValue(),
				((Long) info[1]).longValue());
		MethodHandle target = MethodHandles.constant(String.class, returnValue);
		Class[] theTypes = new Class[2];
		theTypes[0] = int.class;
		theTypes[1] = long.class;
		data.setTarget(MethodHandles.dropArguments(target, 0, theTypes));
		return returnValue;
	}

	/**
	 * Its parameters match bootstrapType. The site's first target collects the call's int and long
	 * into an Object[] and prepends the lookup, the site itself and the name, so the resolver
	 * receives info = [id, key].
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
			Object[] arguments = new Object[3];
			arguments[0] = lookup;
			arguments[1] = site;
			arguments[2] = name;
			// explicitCastArguments adapts the Object-returning resolver to the exact (int,
			// long)String type that invokeExact requires.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
					0, arguments), type));
		} catch (Exception e) {
			throw new RuntimeException(new StringBuilder().append("flashy/lG").append(" : ").append(name)
					.append(" : ").append(type.toString()).toString(), e);
		}
		if (assertionsDisabled)
			throw null;
		return site;
	}

	/**
	 * Decodes one-, two- and three-byte UTF-8 style sequences; the char buffer is sized to the
	 * byte count, which is never smaller than the number of chars.
	 */
	private static String bytesToString(byte[] value) {
		int counter = 0;
		int length;
		char[] buffer = new char[length = value.length];
		int i = 0;
		while (i < length) {
			int b1;
			// Bytes below 0xC0 become one char directly, so stray continuation bytes 0x80 to 0xBF
			// pass through as chars.
			if ((b1 = 0xff & value[i]) < 0xc0) {
				buffer[counter++] = (char) b1;
				if (assertionsDisabled)
					throw null;
			} else if (b1 < 0xe0) {
				char ch = (char) ((char) (b1 & 0x1f) << 6);
				i++;
				char c1 = (char) (ch | (char) (value[i] & 0x3f));
				buffer[counter++] = c1;
				if (assertionsDisabled)
					throw null;
			} else if (i < length - 2) {
				char ch = (char) ((char) (b1 & 0xf) << 12);
				i++;
				char c1 = (char) (ch | (char) (value[i] & 0x3f) << 6);
				i++;
				char c2 = (char) (c1 | (char) (value[i] & 0x3f));
				buffer[counter++] = c2;
			}
			i++;
			if (assertionsDisabled)
				throw null;
		}
		return new String(buffer, 0, counter);
	}

	/**
	 * Throws any Throwable without wrapping and without a throws clause; the RuntimeException
	 * return type only lets callers write `throw rethrow(...)`.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Cell 0 holds this site's linkage result; the first call bootstraps it, and a LinkageError is
	 * stored too, so every later call rethrows that same error.
	 */
	private static String stringSite0(int id, long seed) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the target's type to be exactly (int, long)String, which
			// Linkage.site checks before the site is kept.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 1 caches the bootstrap handle, and reflective failures are turned into the matching
	 * LinkageError before being stored.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(BaseListItem.class, "", bootstrapType()),
						null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType siteType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same pattern as stringSite0; each stringSiteN owns a distinct cell, with sites 1 to 3 in
	 * cells 2 to 4 and sites 4 to 9 in cells 6 to 11.
	 */
	private static String stringSite1(int id, long seed) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String stringSite2(int id, long seed) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String stringSite3(int id, long seed) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 5 caches the resolver handle that bootstrap binds into each new call site.
	 */
	private static MethodHandle resolverHandle() {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, MethodHandles.lookup().findStatic(BaseListItem.class, "", resolverType()),
						null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(5, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType resolverType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	private static String stringSite4(int id, long seed) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String stringSite5(int id, long seed) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String stringSite6(int id, long seed) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String stringSite7(int id, long seed) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String stringSite8(int id, long seed) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String stringSite9(int id, long seed) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Write-once cells holding either a linked value or the LinkageError from linking it, shared
	 * by all the site and handle accessors.
	 */
	private static final class Linkage {
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(12);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet keeps only the first result stored, so racing threads all return the same
		 * winner's value or error.
		 */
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
				// arguments[2] is the requested MethodType; a site whose target type differs is
				// rejected with WrongMethodTypeException.
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				// Errors pass through unchanged, and any other throwable is wrapped in
				// BootstrapMethodError.
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Requires a bootstrap whose first parameter is a Lookup, then passes the result through
		 * an identity handle for the class in arguments[2], which checks and casts it to that
		 * type.
		 */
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

		/**
		 * Reuses a LinkageError cause if there is one. Otherwise it maps access, method and field
		 * failures to their Error counterparts, with IncompatibleClassChangeError as the fallback.
		 */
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

		/**
		 * Same unchecked rethrow as the outer rethrow, used for exceptions thrown from
		 * invokeExact.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

	static {
		try {
			// The local key for the bulk cipher here differs from the per-string keys used by
			// decryptString.
			long localKey = key ^ 0x33bb722482a0L;
			// Must be created before any string site runs, because decryptString reads it.
			cipherCache = new HashMap<>(13);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyData = new byte[8];
			keyData[0] = (byte) (localKey >>> 56);
			for (int i = 1; i < 8; i++) {
				keyData[i] = (byte) (localKey << i * 8 >>> 56);
				if (assertionsDisabled)
					throw null;
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyData)),
					new IvParameterSpec(new byte[8]));

			// Holds exactly ten slots, the same size as decryptedStrings, so any index up to 9
			// produced by decryptString has an entry.
			String[] decoded = new String[10];
			int count = 0;
			String data = "";
			int length = data.length();
			int fragmentLength = 16;
			int pos = -1;
			// Two encoded blocks are read one after the other; each fragment's
			// length is stored in the character that follows the previous one
			decode: while (true) {
				// The first fragment is 16 chars long and starts one past pos; later lengths are
				// read from data.charAt(pos) after each fragment.
				pos++;
				String stringFragment = data.substring(pos, pos + fragmentLength);
				int pass = -1;
				if (assertionsDisabled)
					throw null;
				do {
					// Each fragment is decrypted and interned. The first block is read with pass
					// -1, and reaching its end switches data to the second block with pass 0,
					// whose end leaves the loop.
					String value = bytesToString(cipher.doFinal(stringFragment.getBytes("ISO-8859-1"))).intern();
					if (pass == 0) {
						decoded[count++] = value;
						if ((pos += fragmentLength) < length) {
							fragmentLength = data.charAt(pos);
							if (assertionsDisabled)
								throw null;
						} else {
							break decode;
						}
					} else {
						decoded[count++] = value;
						if ((pos += fragmentLength) < length) {
							fragmentLength = data.charAt(pos);
							if (assertionsDisabled)
								throw null;
							continue decode;
						}
						data = "";
						length = data.length();
						fragmentLength = 16;
						pos = -1;
					}
					pos++;
					stringFragment = data.substring(pos, pos + fragmentLength);
					pass = 0;
				} while (!assertionsDisabled);
				throw null;
			}
			// Both arrays are assigned before the string sites below run, because decryptString
			// indexes into them.
			strings = decoded;
			decryptedStrings = new String[10];
			if (assertionsDisabled)
				throw null;
			// These sites run while the class is still initialising, so they rely on key,
			// cipherCache and both string arrays already being set.
			textureSet = new ResourceLocation(stringSite0(1080874668 ^ 1080866846,
					0x4982385818edf324L ^ 0x67aec4fdf592bbb1L ^ localKey));
			textNormal = new ArrayCursor(stringSite1(1181437530 ^ 1181421889,
					0x18de398389732f76L ^ 0x2d34e34d774dd64fL ^ localKey), new Object[0]);
			textHover = new ArrayCursor(stringSite2(262902183 ^ 262912268,
					0xb97d105bf5b1b03L ^ 0x4587415ab4f19589L ^ localKey), new Object[0]);
			textDisabled = new ArrayCursor(stringSite3(424035943 ^ 424039327,
					0xef08457df196cde8L ^ 0x97832daeef95fe33L ^ localKey), new Object[0]);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

}
