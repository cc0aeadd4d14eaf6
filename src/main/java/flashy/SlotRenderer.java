/*
 * Draws a scrolling list of the owner's settings entries in reverse list order; each row shows an
 * 18-pixel slot cell with the block's item icon, the item or block name and a right-aligned
 * multiplier label. Clicking a row stores its index in selected and notifies the owner. The label
 * patterns and the fallback name come from four stringSite methods, each of which links a CallSite
 * once, keeps it in a CallLinkage cell and then invokes it with an id and a seed. On the first
 * call, bootstrap's handle has the same shape as bootstrapString, which decrypts the text through
 * lookupString and pins the site to a constant. lookupString needs the static initializer to have
 * filled encryptedStrings first, and keeps each result in decryptedStrings.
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

class SlotRenderer extends AbstractSlot {
   /**
    * Supplies the client, sizes, settings entries, font and item renderers, and receives
    * onSelectionChanged after a click.
    */
   final Owner owner;
   /**
    * Plaintext cache with the same indices as encryptedStrings; an entry stays null until
    * lookupString first decrypts it.
    */
   private static final String[] decryptedStrings;
   /**
    * Output of the static initializer's first DES pass, which is still ciphertext for
    * lookupString's second pass; it is read back as ISO-8859-1 so each char maps to exactly one
    * byte.
    */
   private static final String[] encryptedStrings;
   public static boolean assertionsDisabled;
   /**
    * Maps a thread id to a {Cipher, SecretKeyFactory, IvParameterSpec} triple, so each thread
    * reuses its own Cipher; a Cipher keeps state between init and doFinal.
    */
   private static final Map cipherCache;
   /**
    * Row index of the last click; -1 means no row is selected.
    */
   public int selected;
   /**
    * Computed once at class load; each seed below is this value XORed with a per-method constant.
    */
   private static final long key = KeyDeriver.forClass(0x4b14d91f0ebf0cb2L, 0xda7db1ca85f4c9c8L, MethodHandles.lookup().lookupClass()).derive(0xb45cf9152b51L);


   // Decrypts the packed string table into encryptedStrings.
   static {
      try {
         cipherCache = new HashMap(13);
         long seed = key ^ 0x1597a4392b75L;
         Cipher cipher;
         Cipher initCipher = cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // 2 is Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The key bytes are the seed in big-endian order, e.g. seed 0x0102030405060708 gives
         // bytes 01 02 03 04 05 06 07 08; each shift moves byte pos to the top and >>> 56 isolates
         // it.
         keyBytes[0] = (byte)((int)(seed >>> 56));
         int pos = 1;

         while(pos < 8) {
            keyBytes[pos] = (byte)((int)(seed << pos * 8 >>> 56));
            ++pos;
            if(assertionsDisabled) {
               throw null;
            }
         }

         // Eight zero bytes form the CBC IV, the same IV lookupString uses.
         IvParameterSpec iv = new IvParameterSpec(new byte[8]);
         initCipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), iv);
         String[] table = new String[4];
         int count = 0;
         String packed = "";
         int packedLength = packed.length();
         // Only the first chunk's length is given here; each later chunk is preceded by one char
         // that holds its length.
         int chunkLength = 16;
         // Starts at -1 because the loop pre-increments, which steps past a length char; e.g. a
         // 16-char chunk spans 0..15, the char at 16 gives the next length L, and that chunk spans
         // 17..16+L.
         int offset = -1;

         decode:
         while(true) {
            ++offset;
            String chunk = packed.substring(offset, offset + chunkLength);
            // -1 marks chunks of the first packed string; 0 marks chunks of the second.
            int state = -1;
            if(assertionsDisabled) {
               throw null;
            }

            do {
               // Getting bytes as ISO-8859-1 turns each char 0..255 back into one byte before
               // decryption.
               String decoded = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch(state) {
               case 0:
                  table[count++] = decoded;
                  if((offset += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(offset);
                     if(assertionsDisabled) {
                        throw null;
                     }
                     break;
                  }

                  // The second string is exhausted, so the table is published, along with an empty
                  // plaintext cache of the same size.
                  encryptedStrings = table;
                  decryptedStrings = new String[4];
                  if(assertionsDisabled) {
                     throw null;
                  }
                  break decode;
               default:
                  table[count++] = decoded;
                  if((offset += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(offset);
                     if(assertionsDisabled) {
                        throw null;
                     }
                     continue decode;
                  }

                  // The first string is exhausted; reading continues on the second, whose first
                  // chunk is 56 chars long.
                  packed = "";
                  packedLength = packed.length();
                  chunkLength = 56;
                  offset = -1;
                  break;
               }

               ++offset;
               chunk = packed.substring(offset, offset + chunkLength);
               state = 0;
            } while(!assertionsDisabled);

            throw null;
         }
      } catch (Throwable t) {
         // Rethrows the original throwable unchanged, including checked exceptions.
         throw rethrow(t);
      }
   }

   @Override
   protected void drawBackground() {
   }

   @Override
   protected int getScrollBarX() {
      // Places the scroll bar 70 pixels left of the list's right edge.
      return this.width - 70;
   }

   // Decodes modified UTF-8 bytes.
   private static String bytesToString(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      // Each char uses at least one byte, so the input length bounds the output; count tracks how
      // much is actually filled.
      char[] chars = new char[length];

      for(int pos = 0; pos < length; ++pos) {
         int lead;
         // Values below 0xC0, which include continuation bytes, are copied as single chars.
         if((lead = 255 & bytes[pos]) < 192) {
            chars[count++] = (char)lead;
            if(assertionsDisabled) {
               throw null;
            }
         } else if(lead < 224) {
            // Two-byte form: 0xC3 0xA9 gives (3 << 6) | 0x29 = 233, which is U+00E9.
            char high = (char)((char)(lead & 31) << 6);
            ++pos;
            char combined = (char)(high | (char)(bytes[pos] & 63));
            chars[count++] = combined;
            if(assertionsDisabled) {
               throw null;
            }
         } else if(pos < length - 2) {
            char high = (char)((char)(lead & 15) << 12);
            ++pos;
            char middle = (char)(high | (char)(bytes[pos] & 63) << 6);
            ++pos;
            char combined = (char)(middle | (char)(bytes[pos] & 63));
            chars[count++] = combined;
         }

         if(assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * Creates a MutableCallSite whose first target routes the call's own arguments, plus the
    * lookup, the site and the name, into a handle of bootstrapType's shape; that target can later
    * replace itself through setTarget.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector packs the call's trailing arguments into the Object[]; for a site of type
         // (int,long)String, the handle becomes (Lookup, MutableCallSite, String, Object,
         // Object)Object.
         MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] args = new Object[3];
         args[0] = lookup;
         args[1] = site;
         args[2] = name;
         // After the three leading arguments are bound, explicitCastArguments adapts
         // (Object,Object)Object to the site type, boxing an int to Integer and a long to Long and
         // casting the result to String.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
      } catch (Exception e) {
         throw new RuntimeException("flashy/dS$a : " + name + " : " + type.toString(), e);
      }

      if(assertionsDisabled) {
         throw null;
      } else {
         return site;
      }
   }

   @Override
   protected boolean isSelected(int index) {
      long seed = key ^ 0x3c7f44649c23L;

      try {
         // Because selected starts at -1, no row matches until elementClicked runs.
         if(index == this.selected) {
            return true;
         }
      } catch (FlashyException e) {
         throw wrapError(e);
      }

      return false;
   }

   @Override
   protected int getSize() {
      // drawSlot indexes the same list, so the row count always matches the entries it reads.
      return Owner.getSettings(this.owner).getEntries().size();
   }

   /**
    * Resolves a string once per site: it decrypts the text, then swaps the site's target for a
    * constant handle.
    */
   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // The arguments arrive boxed as Integer and Long because bootstrap's explicitCastArguments
      // boxed the call's int and long.
      String value = lookupString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
      MethodHandle constant = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[]{Integer.TYPE, Long.TYPE};
      // Dropping the (int,long) parameters gives the constant the site's exact type, so the site
      // can accept it as its new target.
      MethodHandle target = MethodHandles.dropArguments(constant, 0, dropped);
      site.setTarget(target);
      // The new target serves later calls only, so this first call still has to return the value
      // itself.
      return value;
   }

   /**
    * Draws the empty cell offset by 1 pixel and renders the item offset by 2 pixels inside it,
    * with GUI lighting enabled only around the item render.
    */
   private void drawStack(int x, int y, ItemStack2 stack) {
      long seed = key ^ 0x1da06d6ea16aL;

      try {
         this.drawCell(x + 1, y + 1);
         GlStateManager.enableRescaleNormal();
         // A null stack, or a stack without an item, leaves just the empty cell.
         if(stack != null && stack.getItem() != null) {
            if(assertionsDisabled) {
               throw null;
            }

            DrawBatch.enableGuiLighting();
            this.owner.itemRenderer.renderItem(stack, x + 2, y + 2);
            DrawBatch.disableLighting();
            if(assertionsDisabled) {
               throw null;
            }
         }
      } catch (FlashyException e) {
         throw wrapError(e);
      }

      GlStateManager.disableRescaleNormal();
   }

   private void drawCell(int x, int y) {
      this.drawSlotBackground(x, y, 0, 0);
   }

   // Decrypts one string on first use, with a cipher cached per thread.
   private static String lookupString(int id, long seed) {
      try {
         // The id is unmasked by the seed's low 15 bits and a fixed constant; e.g. id 17133 with
         // low bits 1 gives 17133 ^ 1 ^ 17132 = 0. The result must fall in 0..3, the table's size.
         int index = id ^ (int)(seed & 0x7fffL) ^ 17132;
         // Each index is decrypted at most once; later calls read the cached plaintext.
         if(decryptedStrings[index] == null) {
            Object[] cached;

            cache: {
               try {
                  Long threadId = Long.valueOf(Thread.currentThread().getId());
                  cached = (Object[])cipherCache.get(threadId);
                  if(cached != null) {
                     break cache;
                  }

                  cached = new Object[3];
                  cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[1] = SecretKeyFactory.getInstance("DES");
                  cached[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, cached);
               } catch (Exception e) {
                  throw new RuntimeException("flashy/dS$a", e);
               }

               if(assertionsDisabled) {
                  throw null;
               }
            }

            // The DES key is derived from the full seed in big-endian order, as in the static
            // initializer, so each string can have its own key.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(seed >>> 56));
            int pos = 1;

            while(pos < 8) {
               keyBytes[pos] = (byte)((int)(seed << pos * 8 >>> 56));
               ++pos;
               if(assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            // The cipher is re-initialised on every decryption because the key depends on the
            // caller's seed.
            SecretKey secretKey = ((SecretKeyFactory)cached[1]).generateSecret(spec);
            ((Cipher)cached[0]).init(2, secretKey, (IvParameterSpec)cached[2]);
            byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptedStrings[index] = bytesToString(((Cipher)cached[0]).doFinal(encrypted));
         }

         return decryptedStrings[index];
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   /**
    * Returns the exception unchanged, so the catch blocks rethrow the original.
    */
   private static FlashyException wrapError(FlashyException e) {
      return e;
   }

   public SlotRenderer(Owner owner) {
      super(owner.client, owner.width, owner.height, 43, owner.height - 60, 24);
      // -1 leaves every row unselected until the first click.
      this.selected = -1;
      this.owner = owner;
   }

   /**
    * Draws an 18x18 textured quad at (x, y), sampling the texture region that starts at (u, v).
    */
   private void drawSlotBackground(int x, int y, int u, int v) {
      // Resets the colour to opaque white so the texture is not tinted by an earlier colour.
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      GameContext.getInstance().getTextureManager().register(ShapeRenderer2.secondTexture);
      // The scale is 1/128, so texture pixel coordinates become UVs of a 128-pixel texture; e.g. u
      // + 18 maps to 0.140625.
      float uScale = 0.0078125F;
      float vScale = 0.0078125F;
      int cellWidth = 18;
      int cellHeight = 18;
      RenderManager renderer = RenderManager.getInstance();
      VertexBuilder builder = renderer.getState();
      // 7 is GL_QUADS; each vertex carries a position and a texture coordinate.
      builder.begin(7, VertexFormats.positionTex);
      // The vertices run bottom-left, bottom-right, top-right, top-left, with each UV offset
      // matching its position offset.
      builder.pos((double)(x + 0), (double)(y + cellHeight), (double)Owner.zLevel).tex((float)(u + 0) * uScale, (float)(v + cellHeight) * vScale).endVertex();
      builder.pos((double)(x + cellWidth), (double)(y + cellHeight), (double)Owner.zLevel).tex((float)(u + cellWidth) * uScale, (float)(v + cellHeight) * vScale).endVertex();
      builder.pos((double)(x + cellWidth), (double)(y + 0), (double)Owner.zLevel).tex((float)(u + cellWidth) * uScale, (float)(v + 0) * vScale).endVertex();
      builder.pos((double)(x + 0), (double)(y + 0), (double)Owner.zLevel).tex((float)(u + 0) * uScale, (float)(v + 0) * vScale).endVertex();
      renderer.renderFrame();
   }

   @Override
   protected void elementClicked(int index, boolean doubleClick, int mouseX, int mouseY) {
      // The selection is stored before the owner is notified, so the owner sees the new index.
      this.selected = index;
      this.owner.onSelectionChanged();
   }

   @Override
   protected void drawSlot(int index, int x, int y, int entryHeight, int mouseX, int mouseY) {
      long seed = key ^ 0x77a629dc6d59L;
      // Rows show entries in reverse order: with 3 entries, row 0 reads entry 2 and row 2 reads
      // entry 0.
      LabeledCounter layer = (LabeledCounter)Owner.getSettings(this.owner).getEntries().get(Owner.getSettings(this.owner).getEntries().size() - index - 1);
      BindingState state = layer.getHolder();
      Block block = state.getType();
      boolean showItem = Flags.isEnabled();
      ItemStack item = ItemStack.getItemFromBlock(block);
      ItemStack2 stack = null;
      // Air, or a block with no item form, leaves the stack null.
      if(block != Blocks.air && item != null) {
         if(assertionsDisabled) {
            throw null;
         }

         stack = new ItemStack2(item, 1, block.getMetadata(state));
         if(assertionsDisabled) {
            throw null;
         }
      }

      String name;
      // When there is no stack, the fallback name comes from the first string site instead of an
      // item name.
      if(stack == null) {
         name = stringSite0(16206, 0x4cc0207f595be766L ^ seed);
         if(assertionsDisabled) {
            throw null;
         }
      } else {
         name = item.getDisplayName(stack);
      }

      if(showItem) {
         // Fluid blocks have no item of their own; show the matching bucket.
         if(item == null) {
            if(assertionsDisabled) {
               throw null;
            }

            if(block == Blocks.water || block == Blocks.flowingWater) {
               item = Items.waterBucket;
            } else if(block == Blocks.lava || block == Blocks.flowingLava) {
               item = Items.lavaBucket;
            }

            // Only water and lava get a bucket stack here; other itemless blocks keep a null stack
            // and draw an empty cell.
            if(item != null) {
               stack = new ItemStack2(item, 1, block.getMetadata(state));
               name = block.getLocalizedName();
            }
         }

         this.drawStack(x, y, stack);
         // The name starts after the 18-pixel cell plus a 5-pixel gap; 16777215 is 0xFFFFFF, which
         // is white.
         this.owner.fontRenderer.drawString(name, x + 18 + 5, y + 3, 16777215);
      }

      String layerText;
      // With showItem, row 0 uses the second site's pattern, the last row uses the third site's
      // pattern, and other rows use the fourth; a single row counts as row 0. Without showItem,
      // every row ends with the fourth pattern.
      layers: {
         if(showItem) {
            if(assertionsDisabled) {
               throw null;
            }

            if(index == 0) {
               String pattern = stringSite1(1600, 0x0d92f918e4d2de6bL ^ seed);
               Object[] args = new Object[1];
               args[0] = layer.getMultiplier();
               layerText = StringFormatter.format(pattern, args);
               break layers;
            }
         }

         if(index == Owner.getSettings(this.owner).getEntries().size() - 1) {
            String pattern = stringSite2(14769, 0x52de523503b9e198L ^ seed);
            Object[] args = new Object[1];
            args[0] = layer.getMultiplier();
            layerText = StringFormatter.format(pattern, args);
            if(showItem) {
               break layers;
            }
         }

         String pattern = stringSite3(6062, 0x3d0faa2ddeb54f84L ^ seed);
         Object[] args = new Object[1];
         args[0] = layer.getMultiplier();
         layerText = StringFormatter.format(pattern, args);
      }

      // Right-aligns the label to end at x + 215; e.g. a 30-pixel label starts at x + 185.
      this.owner.fontRenderer.drawString(layerText, x + 2 + 213 - this.owner.fontRenderer.getStringWidth(layerText), y + 3, 16777215);
   }

   /**
    * The unchecked generic cast lets any throwable pass unchanged, and the RuntimeException return
    * type lets callers write throw rethrow(t).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Resolves, in cell 0, a static method of this class with bootstrapType's shape; a failure is
    * also stored, so every later call rethrows the same LinkageError.
    */
   private static MethodHandle bootstrapHandle() {
      CallLinkage linked = CallLinkage.cells.get(0);
      if(linked == null) {
         try {
            linked = CallLinkage.keep(0, MethodHandles.lookup().findStatic(SlotRenderer.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException e) {
            // Reflective failures are turned into the matching LinkageError before they are
            // stored.
            linked = CallLinkage.keep(0, (Object)null, CallLinkage.failure(e));
         } catch (LinkageError e) {
            linked = CallLinkage.keep(0, (Object)null, e);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * The (Lookup, MutableCallSite, String, Object[])Object shape matches bootstrapString's
    * parameters.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Links a CallSite in cell 1 on first use and caches it; both linkage errors and the site
    * itself are kept, so linking runs at most once.
    */
   private static String stringSite0(int id, long seed) {
      CallLinkage linked = CallLinkage.cells.get(1);
      if(linked == null) {
         try {
            linked = CallLinkage.keep(1, CallLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError e) {
            linked = CallLinkage.keep(1, (Object)null, e);
         }
      }

      try {
         // invokeExact needs the exact (int,long)String type, which the primitive arguments and
         // the String cast supply.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable t) {
         throw CallLinkage.pass(t);
      }
   }

   /**
    * Resolves and caches, in cell 2, a static method with the (Lookup, String, MethodType)CallSite
    * shape, the same signature bootstrap has.
    */
   private static MethodHandle siteHandle() {
      CallLinkage linked = CallLinkage.cells.get(2);
      if(linked == null) {
         try {
            linked = CallLinkage.keep(2, MethodHandles.lookup().findStatic(SlotRenderer.class, "", siteBootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException e) {
            linked = CallLinkage.keep(2, (Object)null, CallLinkage.failure(e));
         } catch (LinkageError e) {
            linked = CallLinkage.keep(2, (Object)null, e);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType siteBootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Type that every string site must have, and that CallLinkage.site checks for.
    */
   private static MethodType stringSiteType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking and invocation as stringSite0, but using cell 3.
    */
   private static String stringSite1(int id, long seed) {
      CallLinkage linked = CallLinkage.cells.get(3);
      if(linked == null) {
         try {
            linked = CallLinkage.keep(3, CallLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError e) {
            linked = CallLinkage.keep(3, (Object)null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable t) {
         throw CallLinkage.pass(t);
      }
   }

   /**
    * Same linking and invocation as stringSite0, but using cell 4.
    */
   private static String stringSite2(int id, long seed) {
      CallLinkage linked = CallLinkage.cells.get(4);
      if(linked == null) {
         try {
            linked = CallLinkage.keep(4, CallLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError e) {
            linked = CallLinkage.keep(4, (Object)null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable t) {
         throw CallLinkage.pass(t);
      }
   }

   /**
    * Same linking and invocation as stringSite0, but using cell 5.
    */
   private static String stringSite3(int id, long seed) {
      CallLinkage linked = CallLinkage.cells.get(5);
      if(linked == null) {
         try {
            linked = CallLinkage.keep(5, CallLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError e) {
            linked = CallLinkage.keep(5, (Object)null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable t) {
         throw CallLinkage.pass(t);
      }
   }

   /**
    * Holds a lazily linked value, or the LinkageError raised while linking it, in one of six
    * shared cells.
    */
   private static final class CallLinkage {
      /**
       * Cell 0 holds the bootstrap handle, cell 2 the site bootstrap handle, and cells 1, 3, 4 and
       * 5 the four string sites.
       */
      static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(6);
      final Object value;
      final LinkageError error;


      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps the first stored result when threads race; every caller then returns
       * whatever the cell holds.
       */
      static CallLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, (CallLinkage)null, new CallLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * Rethrows the stored error on each call, so a failed link keeps failing the same way.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs a bootstrap handle and checks its result: it must be a CallSite whose target type
       * equals the requested MethodType in arguments[2].
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!CallSite.class.cast(made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      /**
       * Requires a bootstrap whose first parameter is a Lookup, and passes its result through an
       * identity handle of the class in arguments[2], which casts the result to that class.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      /**
       * Uses the exception's cause if that cause is a LinkageError; otherwise it maps
       * IllegalAccess, NoSuchMethod and NoSuchField exceptions to the matching errors, and any
       * other to IncompatibleClassChangeError, with the original cause, or the exception itself,
       * attached.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         Object result;
         if(thrown.getCause() instanceof LinkageError) {
            result = (LinkageError)thrown.getCause();
         } else {
            result = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
               result = new IllegalAccessError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchMethodException) {
               result = new NoSuchMethodError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchFieldException) {
               result = new NoSuchFieldError(thrown.getMessage());
            }

            ((LinkageError)result).initCause(thrown.getCause() == null?thrown:thrown.getCause());
         }

         return (LinkageError)result;
      }

      /**
       * Rethrows any throwable unchanged through the same unchecked-cast trick as rethrow.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
