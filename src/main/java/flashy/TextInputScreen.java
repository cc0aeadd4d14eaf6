/*
 * Provides a container screen whose single-line text field mirrors the name of the item in slot 0
 * of a FollowTask container. Each accepted keystroke, and each new stack arriving in slot 0,
 * copies the text into the container with setLabel and sends it to the server as a custom payload.
 * The foreground shows a title and, when followTask.state is positive, a right-aligned status line
 * whose text and colour depend on that state, creative mode and slot 2. Its string constants are
 * kept DES-encrypted and reach callers through per-site method-handle links that decrypt a value
 * once and then return it as a constant.
 */
package flashy;

import io.netty.buffer.Unpooled;

import java.io.IOException;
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

import org.lwjgl.input.Keyboard;

/**
 * Registers itself as a listener on its own container in initGui and removes itself in
 * onGuiClosed, so slot updates only arrive while the screen is open.
 */
public class TextInputScreen extends AbstractContainerScreen implements ContainerListener {
	/**
	 * Lazily filled plaintext cache, one entry per encrypted table entry; decryptString writes
	 * each index at most once per successful decode and returns the cached value afterwards.
	 */
	private static final String[] decodedStrings;
	private static final ResourceLocation texture;
	public static boolean assertionsDisabled;
	/**
	 * Base seed shared by every method; each method XORs it with its own constant to form the keys
	 * it passes to the string call sites, so changing this expression changes every decoded
	 * constant.
	 */
	private static final long seed = CachedNode.combine(0xc5cb8802bd2896beL ^ 0x129cd84908447fa1L, 0x786fcbebd08581fcL ^ 0x9090dd6b5979ee80L, MethodHandles.lookup().lookupClass()).findNext(0x659cd2674b06380eL ^ 0x659c3b07f43defb6L);
   /**
    * Same object as the inherited container, stored under its concrete type in the constructor so
    * slot and label calls need no cast.
    */
   private FollowTask followTask;
   /**
    * Maps a thread id to a three-element array holding a Cipher, a SecretKeyFactory and a zero IV;
    * Cipher instances keep state between init and doFinal, so each thread gets its own.
    */
   private static final Map cipherCache;
   /**
    * Encrypted table entries, assigned once by the static initializer before any decryptString
    * call can use them.
    */
   private static final String[] cipherStrings;
   private Context game;
   /**
    * Created in initGui, so every method that touches it depends on initGui having run first.
    */
   private TextInputField2 textField;

	@Override
	public void onUpdate(BlockAllocator container, List list) {
		// Container-wide refresh: pushes the current stack of slot 0 through onSlotChanged with
		// slot index 0 (the XOR of a value with itself is zero), so the text field resyncs the
		// same way as after a single-slot change.
		this.onSlotChanged(container, (int) ((long) 1358743103 ^ 1358743103), container.getSegment((int) ((long) 939072891 ^ 939072891)).peek());
	}

	@Override
	public void onResize(BlockAllocator container, int id, int value) {
	}
   
   private void distributeDraggedStacks() {
      long seed = TextInputScreen.seed ^ (0xff380566d6cf7de3L ^ 0xff383f17b6524f59L);
      String text = this.textField.getText();
      // Segment 0 is the slot whose item name the field edits.
      CacheSlot slot = this.followTask.getSegment((int) ((long) 566363646 ^ 566363646));
      // An unchanged name of an item without a custom name is sent as empty
      if (slot != null && slot.isOccupied() && !slot.peek().hasCustomName() && text.equals(slot.peek().getName())) {
         text = "";
      }

      // The container gets the label before the packet goes out, so the local state and the sent
      // text always match, including the empty-string case above.
      this.followTask.setLabel(text);
      // Sends the text as a string written into a fresh Netty buffer; the channel name comes from
      // a decrypted constant resolved through stringSite1.
      Client.player.connection.send(new CustomPayloadPacket(stringSite1((int) ((long) -1132069217 ^ -1132072569), 0x1089861ee4015bf5L ^ 0x33e12459c25740d5L ^ seed), new DataStream(Unpooled.buffer()).writeString(text)));
   }

	@Override
	public void onGuiClosed() {
		super.onGuiClosed();
		// The XOR is zero, so this passes false and turns key repeat back off, undoing what
		// initGui turned on.
		Keyboard.enableRepeatEvents((int) ((long) 437602408 ^ 437602408) != 0);
		// Detaching here stops slot callbacks reaching a closed screen whose text field still
		// exists.
		this.container.removeListener(this);
	}

	/**
	 * Called once per string call site on its first use: args[0] is the int id and args[1] the
	 * long key. After decrypting, it retargets the site to a constant handle that ignores both
	 * arguments (dropArguments at position 0 with int and long), so later calls return the cached
	 * String without decrypting again.
	 */
	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
		String value = decryptString(((Integer) args[(int) ((long) 21206881 ^ 21206881)]).intValue(), ((Long) args[(int) ((long) -1181106658 ^ -1181106657)]).longValue());
		site.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, value), (int) ((long) 2016429776 ^ 2016429776), new Class[]{int.class, long.class}));
		return value;
	}

   public TextInputScreen(Context game, World world) {
      // The container is built before the screen and cast back below; the player comes from the
      // GameClient2 singleton rather than from game.
      super(new FollowTask(game, world, GameClient2.getInstance().player));
      this.game = game;
      this.followTask = (FollowTask)this.container;
   }

	// Decrypts an entry of the string table with a DES key taken from the given key, caching ciphers per thread.
	private static String decryptString(int index, long key) {
      try {
         // The table index is recovered by XORing the given index with masked low bits of key and
         // a constant, so an id resolves to the intended entry only together with its matching
         // key.
         index ^= (int)(key & (0xa198a32c541a41ddL ^ 0xa198a32c541a3e22L)) ^  (int) ((long) -192805751 ^ -192803088);
         if(decodedStrings[index] == null) {
            Object[] cached;
            // The cache is keyed by thread id, so the same thread always reuses its Cipher, while
            // two threads never share one.
            Long threadId = Long.valueOf(Thread.currentThread().getId());
            if((cached = (Object[])cipherCache.get(threadId)) == null) {
               try {
                  cached = new Object[(int) ((long) -884108649 ^ -884108652)];
                  cached[(int) ((long) -775412982 ^ -775412982)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[(int) ((long) -1899262627 ^ -1899262628)] = SecretKeyFactory.getInstance("DES");
                  cached[(int) ((long) -2002624840 ^ -2002624838)] = new IvParameterSpec(new byte[(int) ((long) -1282027988 ^ -1282027996)]);
                  cipherCache.put(threadId, cached);
               } catch (Exception e) {
                  // Any failure while creating the crypto objects is wrapped unchecked; the outer
                  // catch then rethrows it unchanged.
                  throw new RuntimeException("flashy/ey", e);
               }
               if (assertionsDisabled) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[(int) ((long) -429607959 ^ -429607967)];
            // Key bytes are filled big-endian: byte 0 is the top byte of key (shift 56), and the
            // loop puts byte i at key << 8*i >>> 56 for i from 1 to 7, giving exactly the eight
            // bytes DESKeySpec needs.
            keyBytes[(int) ((long) 42594721 ^ 42594721)] = (byte)((int)(key >>> (int) ((long) 782190134 ^ 782190094)));

            for(int position = (int) ((long) -1211172143 ^ -1211172144); position < (int) ((long) 302788586 ^ 302788578); ++position) {
               keyBytes[position] = (byte)((int)(key << position * (int) ((long) 1570144007 ^ 1570144015) >>> (int) ((long) 44185329 ^ 44185289)));
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cached[(int) ((long) -288243415 ^ -288243416)]).generateSecret(spec);
            ((Cipher)cached[(int) ((long) -166762373 ^ -166762373)]).init((int) ((long) 1564982710 ^ 1564982708), secretKey, (IvParameterSpec)cached[(int) ((long) -1416098818 ^ -1416098820)]);
            // ISO-8859-1 maps each char to exactly one byte, so the stored string yields the
            // original ciphertext bytes unchanged.
            byte[] encrypted = cipherStrings[index].getBytes("ISO-8859-1");
            decodedStrings[index] = bytesToString(((Cipher)cached[(int) ((long) 1355962735 ^ 1355962735)]).doFinal(encrypted));
         }

         return decodedStrings[index];
      } catch (Throwable thrown) {
         // Checked exceptions from the crypto API leave this method unchanged through rethrow,
         // without being declared.
         throw rethrow(thrown);
      }
   }

	@Override
	public void onUpdate(BlockAllocator container, ItemSlots inventory) {
	}

	private static Exception wrapException(Exception exception) {
		// Returns its argument unchanged; callers pass its result straight to rethrow.
		return exception;
	}

	// Decodes modified UTF-8 bytes into a string.
	private static String bytesToString(byte[] bytes) {
      // The output can never need more chars than there are input bytes, since each decoded char
      // consumes at least one byte; count tracks how many are actually used.
      char[] chars = new char[bytes.length];
      int count = (int) ((long) -764322010 ^ -764322010);
      int index = (int) ((long) -665744366 ^ -665744366);

      for(int length = bytes.length; index < length; ++index) {
         // Masking with 0xFF turns the signed byte into 0 to 255 before the lead-byte range
         // checks.
         int value = (int) ((long) -1366922772 ^ -1366922989) & bytes[index];
         if(value < (int) ((long) -725398404 ^ -725398340)) {
            chars[count++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if(value < (int) ((long) 312701951 ^ 312701727)) {
            // Two-byte form: low bits of the lead byte are shifted up and combined with the low
            // six bits of the next byte, and index is advanced past the consumed continuation
            // byte.
            chars[count++] = (char)((char)(value & (int) ((long) 808539439 ^ 808539440)) << (int) ((long) 862119126 ^ 862119120) | (char)(bytes[++index] & (int) ((long) -625034705 ^ -625034736)));
            if (assertionsDisabled) {
               throw null;
            }
         } else if(index < length - (int) ((long) -1008380081 ^ -1008380083)) {
            // Three-byte form, taken only while two more bytes remain; a lead byte that fits no
            // branch near the end of the array is skipped without producing a char.
            chars[count++] = (char)((char)(value & (int) ((long) -488987941 ^ -488987948)) << (int) ((long) 1512027606 ^ 1512027610) | (char)(bytes[++index] & (int) ((long) 907802988 ^ 907802963)) << (int) ((long) 994961286 ^ 994961280) | (char)(bytes[++index] & (int) ((long) -1416242439 ^ -1416242490)));
         }
         if (assertionsDisabled) {
            throw null;
         }
      }

      // Only the first count chars are used, dropping the unused tail of the oversized buffer.
      return new String(chars, (int) ((long) -1039726978 ^ -1039726978), count);
   }

	@Override
	protected void drawForegroundLayer(int mouseX, int mouseY) {
      long seed = TextInputScreen.seed ^ (0x2b0b4caf929c1dcaL ^ 0x2b0b35d049f6e88fL);
      boolean active = Flags.isActive();
      GlStateManager.disableLighting();
      GlStateManager.disableBlend();

      try {
         // The title is always drawn, even when Flags reports inactive; the status line below is
         // drawn only when it is active.
         this.fontRenderer.drawString(StringFormatter.format(stringSite2((int) ((long) 842408443 ^ 842432156), 0xbf58fb81c3f66455L ^ 0xa4074a2e2c0be8f7L ^ seed), new Object[(int) ((long) 186111558 ^ 186111558)]), (int) ((long) 1396846041 ^ 1396846053), (int) ((long) 1149763978 ^ 1149763980), (int) ((long) -61706031 ^ -65916783));
         if(!active) {
            return;
         }

         if(this.followTask.state > 0) {
            int color = (int) ((long) 1309141820 ^ 1317475356);
            // The XOR evaluates to 1, so shown starts true; only an empty slot 2 turns it off.
            boolean shown = (int) ((long) -1942631169 ^ -1942631170) != 0;
            Object[] args = new Object[(int) ((long) -1141213697 ^ -1141213698)];
            args[(int) ((long) 2110724338 ^ 2110724338)] = this.followTask.state;
            String text = StringFormatter.format(stringSite3((int) ((long) -707455183 ^ -707460828), 0x4fd9e949052e79a5L ^ 0x64c19dd66c983c70L ^ seed), args);
            // Once state reaches a threshold and the player is not in creative mode, the
            // state-formatted text is replaced by another constant in a different colour, and the
            // slot checks below are skipped.
            if(this.followTask.state >= (int) ((long) -89032936 ^ -89032912) && !Client.player.capabilities.creativeMode) {
               text = StringFormatter.format(stringSite4((int) ((long) 559636887 ^ 559633979), 0x241653a9bb416853L ^ 0x1e4274e7f0058c39L ^ seed), new Object[(int) ((long) 1874225101 ^ 1874225101)]);
               color = (int) ((long) -1106364384 ^ -1091479488);
            } else if(!this.followTask.getSegment((int) ((long) 571688640 ^ 571688642)).isOccupied()) {
               shown = (int) ((long) 1573443902 ^ 1573443902) != 0;
            } else if(!this.followTask.getSegment((int) ((long) 1151397945 ^ 1151397947)).belongsTo(this.game.player)) {
               color = (int) ((long) 471275604 ^ 484997172);
            }

            if(shown) {
               // Darker shadow colour derived from the text colour
               int shadowColor = (int) ((long) -1625746657 ^ 1612256031) | (color & (int) ((long) 1844153577 ^ 1830252565)) >> (int) ((long) -15307962 ^ -15307964) | color & (int) ((long) 562422035 ^ -561651437);
               // Right-aligns the text: the start x is the screen's width minus a margin minus the
               // rendered text width, so longer text starts further left.
               int x = this.width - (int) ((long) -131909959 ^ -131909967) - this.fontRenderer.getStringWidth(text);
               int y = (int) ((long) 1855814027 ^ 1855814088);
               // With the unicode font, two filled rectangles are drawn behind the text instead of
               // the offset shadow passes.
               if(this.fontRenderer.getUnicodeFlag()) {
                  drawRect(x - (int) ((long) -967377793 ^ -967377796), y - (int) ((long) 66825861 ^ 66825863), this.width - (int) ((long) -95107247 ^ -95107242), y + (int) ((long) 262070981 ^ 262070991), (int) ((long) 1740124835 ^ -1732758877));
                  drawRect(x - (int) ((long) -563996418 ^ -563996420), y - (int) ((long) 1879087221 ^ 1879087220), this.width - (int) ((long) -429291440 ^ -429291432), y + (int) ((long) 120676170 ^ 120676163), (int) ((long) 1110871975 ^ -1123175268));
               } else {
                  // Three shadow passes at offsets (0,+1), (+1,0) and (+1,+1) each evaluate to one
                  // pixel, giving a thick lower-right shadow under the main draw.
                  this.fontRenderer.drawString(text, x, y + (int) ((long) -1912550977 ^ -1912550978), shadowColor);
                  this.fontRenderer.drawString(text, x + (int) ((long) 1787264448 ^ 1787264449), y, shadowColor);
                  this.fontRenderer.drawString(text, x + (int) ((long) 1803448495 ^ 1803448494), y + (int) ((long) -286971555 ^ -286971556), shadowColor);
               }

               this.fontRenderer.drawString(text, x, y, color);
            }
         }
      } catch (FlashyException e) {
         // FlashyException leaves through rethrow unchanged; lighting is then left disabled
         // because the re-enable below is skipped.
         throw rethrow(wrapException(e));
      }

      // Only reached on the normal path, including the early return when inactive does not reach
      // it either.
      GlStateManager.enableLighting();
   }

   @Override
   public void onSlotChanged(BlockAllocator container, int slot, ItemStack2 stack) {
      // Only slot 0 drives the text field; changes to other slots are ignored here.
      if(slot == 0) {
         // An empty slot clears the field and makes it read-only, while a filled slot loads the
         // item name and makes it editable.
         this.textField.setText(stack == null?"":stack.getName());
         this.textField.setEditable(stack != null);
         if(stack != null) {
            // Loading a new stack also sends the loaded name at once, so server and container
            // receive the same text as the field.
            this.distributeDraggedStacks();
         }
      }
   }

   @Override
   protected void mouseClicked(int mouseX, int mouseY, int button) throws IOException {
      super.mouseClicked(mouseX, mouseY, button);
      // The text field gets the click after the base screen, so it can take focus even when the
      // click was also handled above.
      this.textField.mouseClicked(mouseX, mouseY, button);
   }

   @Override
   public void drawScreen(int mouseX, int mouseY, float partialTicks) {
      super.drawScreen(mouseX, mouseY, partialTicks);
      GlStateManager.disableLighting();
      GlStateManager.disableBlend();
      // The text box is drawn after super.drawScreen so it appears on top of the container
      // contents, with lighting and blend off.
      this.textField.drawTextBox();
   }

   @Override
   protected void drawBackground(float partialTicks, int mouseX, int mouseY) {
      long seed = TextInputScreen.seed ^ (0x8f2adca92dee55d1L ^ 0x8f2af6e3ccff82ebL);
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      Client.getTextureManager().register(texture);
      // The divisor evaluates to 2, centring the panel: for a screen 400 wide and a panel 176
      // wide, left is (400-176)/2 = 112.
      int left = (this.screenWidth - this.width) / (int) ((long) -1276281977 ^ -1276281979);
      int top = (this.screenHeight - this.height) / (int) ((long) -155475834 ^ -155475836);
      this.drawTexturedRegion(left, top, (int) ((long) -1451842927 ^ -1451842927), (int) ((long) 804438000 ^ 804438000), this.width, this.height);

      try {
         // The texture row for the field background shifts down by 16 when slot 0 is empty,
         // selecting a second variant of the same-sized region.
         this.drawTexturedRegion(left + (int) ((long) -22598914 ^ -22598971), top + (int) ((long) -988240266 ^ -988240286), (int) ((long) -736371183 ^ -736371183), this.height + (this.followTask.getSegment((int) ((long) -1834621793 ^ -1834621793)).isOccupied()?(int) ((long) 460944331 ^ 460944331):(int) ((long) 980949332 ^ 980949316)), (int) ((long) 257538363 ^ 257538389), (int) ((long) -942001196 ^ -942001212));
         // The extra region is drawn only when slot 0 or slot 1 holds something and slot 2 is
         // empty; a filled slot 2 returns early.
         if(this.followTask.getSegment((int) ((long) -1220380563 ^ -1220380563)).isOccupied() || this.followTask.getSegment((int) ((long) -569894757 ^ -569894758)).isOccupied()) {
            if(this.followTask.getSegment((int) ((long) 28316999 ^ 28316997)).isOccupied()) {
               return;
            }

            this.drawTexturedRegion(left + (int) ((long) -2137513708 ^ -2137513609), top + (int) ((long) -665666249 ^ -665666278), this.width, (int) ((long) 1672042431 ^ 1672042431), (int) ((long) 440211609 ^ 440211589), (int) ((long) -862008754 ^ -862008741));
         }
      } catch (FlashyException e) {
         throw rethrow(wrapException(e));
      }

   }

   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		// The call site keeps the (int, long) to String type the caller expects, so invokeExact in
		// the stringSite methods matches it.
		MutableCallSite site = new MutableCallSite(type);
		try {
			// asCollector packs the caller's int and long into an Object[], matching
			// bootstrapConstant's last parameter.
			MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
			// Lookup, site and name are bound in front of the collected arguments, and
			// explicitCastArguments adapts the Object return to String.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int) ((long) -791487879 ^ -791487879),
				lookup, site, name), type));
		} catch (Exception e) {
			throw new RuntimeException("flashy/ey" + " : " + name + " : " + type.toString(), e);
		}
		if (assertionsDisabled) {
			throw null;
		}
		return site;
	}

   @Override
   public void initGui() {
      super.initGui();
      // The XOR evaluates to 1, so key repeat is turned on while the screen is open; onGuiClosed
      // turns it off again.
      Keyboard.enableRepeatEvents((int) ((long) 255946832 ^ 255946833) != 0);
      int left = (this.screenWidth - this.width) / (int) ((long) -1590473682 ^ -1590473684);
      int top = (this.screenHeight - this.height) / (int) ((long) -1018009345 ^ -1018009347);
      // The field is placed relative to the same centred left and top as drawBackground, so it
      // stays aligned with the panel texture.
      this.textField = new TextInputField2((int) ((long) -953347951 ^ -953347951), this.fontRenderer, left + (int) ((long) -198595187 ^ -198595149), top + (int) ((long) -1395740437 ^ -1395740429), (int) ((long) 1685564117 ^ 1685564082), (int) ((long) 221137547 ^ 221137543));
      this.textField.setEnabledColor((int) ((long) -1117451264 ^ 1117451263));
      this.textField.setDisabledColor((int) ((long) -1071766147 ^ 1071766146));
      // The XOR is zero, so the field draws no background of its own and relies on the panel
      // texture drawn in drawBackground.
      this.textField.setEnableBackgroundDrawing((int) ((long) 37560627 ^ 37560627) != 0);
      // The limit evaluates to 30 characters.
      this.textField.setMaxLength((int) ((long) 934278612 ^ 934278602));
      // Removing before adding keeps exactly one registration when initGui runs again, for example
      // after a resize.
      this.container.removeListener(this);
      this.container.addListener(this);
   }

   @Override
   protected void keyTyped(char c, int keyCode) throws IOException {
      // Only keys the text field accepts trigger a send; all other keys, including ones that close
      // the screen, go to the base class.
      if(this.textField.keyTyped(c, keyCode)) {
         this.distributeDraggedStacks();
         return;
      }

      super.keyTyped(c, keyCode);
   }

   // Decrypts the string table with a DES key derived from the class seed.
   static {
      try {
         // This key differs from the per-entry keys used by decryptString; it decrypts the stored
         // table as a whole.
         long key = seed ^ (0xea526eb72955c455L ^ 0xea520818851c8640L);
         cipherCache = new HashMap<>((int) ((long) -2040879531 ^ -2040879528));
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int) ((long) 1497069256 ^ 1497069258);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int) ((long) 1713902109 ^ 1713902101)];
         keyBytes[(int) ((long) 842993982 ^ 842993982)] = (byte)((int)(key >>> (int) ((long) 1235651625 ^ 1235651601)));

         for(int index = (int) ((long) 514298466 ^ 514298467); index < (int) ((long) -395680406 ^ -395680414); ++index) {
            keyBytes[index] = (byte)((int)(key << index * (int) ((long) -2029487953 ^ -2029487961) >>> (int) ((long) 581279229 ^ 581279173)));
            if (assertionsDisabled) {
               throw null;
            }
         }

         // The zero IV is eight bytes, one DES block.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) -171350426 ^ -171350418)]));
         String[] strings = new String[(int) ((long) 126674698 ^ 126674703)];
         int count = (int) ((long) -927001182 ^ -927001182);
         String encrypted = "";
         int length = "".length();
         int chunkLength = (int) ((long) 723590701 ^ 723590765);
         // The start position is the XOR of a value with its complement, which is -1; the
         // increment at the top of the loop moves it to the first character.
         int position = (int) ((long) 1756756286 ^ -1756756287);

         decode:
         while(true) {
            ++position;
            // Each chunk is read at position with length chunkLength; after a chunk is stored, the
            // char at the next position holds the following chunk's length.
            String chunk = encrypted.substring(position, position + chunkLength);
            int part = (int) ((long) -1262954557 ^ 1262954556);
            if (assertionsDisabled) {
               throw null;
            }

            do {
               // Decrypted strings are interned, so equal entries share one instance.
               String decoded = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch(part) {
               case 0:
                  strings[count++] = decoded;
                  if((position += chunkLength) < length) {
                     chunkLength = encrypted.charAt(position);
                     if (assertionsDisabled) {
                        throw null;
                     }
                     break;
                  }

                  // The table is published only after the last chunk is consumed, and the
                  // plaintext cache is sized to match.
                  cipherStrings = strings;
                  decodedStrings = new String[(int) ((long) 1517056880 ^ 1517056885)];
                  if (assertionsDisabled) {
                     throw null;
                  }
                  // texture is built only after cipherStrings exists, because resolving the name
                  // goes through decryptString.
                  texture = new ResourceLocation(stringSite0((int) ((long) 1377611962 ^ 1377611535), 0x2dbd9c685cd0ce2bL ^ 0x5b0201e8a3d0b50aL ^ key));
                  break decode;
               default:
                  strings[count++] = decoded;
                  if((position += chunkLength) < length) {
                     chunkLength = encrypted.charAt(position);
                     if (assertionsDisabled) {
                        throw null;
                     }
                     continue decode;
                  }

                  encrypted = "";
                  length = "".length();
                  chunkLength = (int) ((long) -2116440888 ^ -2116440856);
                  position = (int) ((long) -219117192 ^ 219117191);
                  break;
               }

               ++position;
               chunk = encrypted.substring(position, position + chunkLength);
               part = (int) ((long) -1306297674 ^ -1306297674);
            } while(!assertionsDisabled);

            throw null;
         }
      } catch (Throwable thrown) {
         // Any failure here surfaces as the original throwable while the class initialises.
         throw rethrow(thrown);
      }
   }

   /**
    * Throws any throwable without declaring it, since the cast to T is unchecked; callers write
    * throw rethrow(...) so the compiler treats the call as ending the path.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String stringSite0(int id, long key) {
      // Each stringSite method owns one cell of CallLinkage.cells (here 0); the first call links
      // the site and every later call reuses it.
      TextInputScreen.CallLinkage linked = TextInputScreen.CallLinkage.cells.get(0);
      if(linked == null) {
         try {
            linked = TextInputScreen.CallLinkage.keep(0, TextInputScreen.CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            // A linkage failure is stored in the cell, so every later call throws the same error
            // instead of retrying.
            linked = TextInputScreen.CallLinkage.keep(0, (Object)null, error);
         }
      }

      try {
         // invokeExact requires the exact (int, long) to String type; site has already checked
         // that the returned call site's target has that type.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw TextInputScreen.CallLinkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      TextInputScreen.CallLinkage linked = TextInputScreen.CallLinkage.cells.get(1);
      if(linked == null) {
         try {
            // Resolves the call-site bootstrap in this class by the bootstrapType signature;
            // reflective failures are turned into LinkageError subtypes so they can be stored.
            linked = TextInputScreen.CallLinkage.keep(1, MethodHandles.lookup().findStatic(TextInputScreen.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = TextInputScreen.CallLinkage.keep(1, (Object)null, TextInputScreen.CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = TextInputScreen.CallLinkage.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      // Signature of bootstrap: (Lookup, String, MethodType) returning CallSite.
      return MethodType.methodType(CallSite.class, Class[].class.cast(new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class}));
   }

   private static MethodType stringSiteType() {
      // Signature shared by every string call site: an int id and a long key, returning String.
      return MethodType.methodType(String.class, Class[].class.cast(new Class[]{int.class, long.class}));
   }

   private static String stringSite1(int id, long key) {
      TextInputScreen.CallLinkage linked = TextInputScreen.CallLinkage.cells.get(2);
      if(linked == null) {
         try {
            linked = TextInputScreen.CallLinkage.keep(2, TextInputScreen.CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = TextInputScreen.CallLinkage.keep(2, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw TextInputScreen.CallLinkage.pass(thrown);
      }
   }

   private static String stringSite2(int id, long key) {
      TextInputScreen.CallLinkage linked = TextInputScreen.CallLinkage.cells.get(3);
      if(linked == null) {
         try {
            linked = TextInputScreen.CallLinkage.keep(3, TextInputScreen.CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = TextInputScreen.CallLinkage.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw TextInputScreen.CallLinkage.pass(thrown);
      }
   }

   private static String stringSite3(int id, long key) {
      TextInputScreen.CallLinkage linked = TextInputScreen.CallLinkage.cells.get(4);
      if(linked == null) {
         try {
            linked = TextInputScreen.CallLinkage.keep(4, TextInputScreen.CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = TextInputScreen.CallLinkage.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw TextInputScreen.CallLinkage.pass(thrown);
      }
   }

   private static String stringSite4(int id, long key) {
      TextInputScreen.CallLinkage linked = TextInputScreen.CallLinkage.cells.get(5);
      if(linked == null) {
         try {
            linked = TextInputScreen.CallLinkage.keep(5, TextInputScreen.CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = TextInputScreen.CallLinkage.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw TextInputScreen.CallLinkage.pass(thrown);
      }
   }

   private static MethodHandle constantBootstrapHandle() {
      TextInputScreen.CallLinkage linked = TextInputScreen.CallLinkage.cells.get(6);
      if(linked == null) {
         try {
            // Resolves bootstrapConstant, whose signature is given by constantBootstrapType, and
            // stores it in cell 6.
            linked = TextInputScreen.CallLinkage.keep(6, MethodHandles.lookup().findStatic(TextInputScreen.class, "", constantBootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = TextInputScreen.CallLinkage.keep(6, (Object)null, TextInputScreen.CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = TextInputScreen.CallLinkage.keep(6, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType constantBootstrapType() {
      // Signature of bootstrapConstant: lookup, mutable call site, name and an Object[] of
      // collected arguments.
      return MethodType.methodType(Object.class, Class[].class.cast(new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class}));
   }

   /**
    * Holds one linked result per cell: either a value or a LinkageError, never both as passed by
    * the callers in this class.
    */
   private static final class CallLinkage {
      /**
       * Seven cells: 0 and 2 to 5 for the string sites, 1 for the call-site bootstrap handle and 6
       * for the constant bootstrap handle.
       */
      static final AtomicReferenceArray<TextInputScreen.CallLinkage> cells = new AtomicReferenceArray<>(7);
      final Object value;
      final LinkageError error;

      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static TextInputScreen.CallLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet against null means the first result stored wins; a thread that loses the
         // race discards its own result and returns the stored one.
         cells.compareAndSet(cell, null, new TextInputScreen.CallLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if(this.error != null) {
            // A stored error is rethrown on every access, so a failed link fails the same way each
            // time.
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         Object made = null;

         try {
            made = bootstrap.invokeWithArguments(arguments);
            // Rejects a bootstrap result that is not a CallSite, mirroring the checks the JVM
            // applies to invokedynamic bootstraps.
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            // arguments[2] is the requested MethodType, since callers pass lookup, name and type
            // in that order.
            if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
         } catch (Error error) {
            // Errors pass through unchanged; every other throwable is wrapped in
            // BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }

         return made;
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         Object value = null;

         try {
            // A bootstrap with fewer than two parameters, or whose first is not Lookup, is refused
            // before being invoked.
            if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            // arguments[2] is the expected Class; passing the result through identity of that
            // class casts it to that type.
            value = MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }

         return value;
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as it is; otherwise a subtype is picked by exception
         // kind, with later checks overriding the IncompatibleClassChangeError default.
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            // The cause is the original cause when one exists, else the reflective exception
            // itself.
            error.initCause(thrown.getCause() == null?thrown:thrown.getCause());
            return error;
         }
      }

      /**
       * Same unchecked rethrow as the outer rethrow, used by the string call sites to pass on
       * whatever invokeExact throws.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
