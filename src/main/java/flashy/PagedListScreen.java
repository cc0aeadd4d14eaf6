/*
 * Shows one entry at a time from the list that the menu holder returns for the player, with arrow
 * buttons to step through it. Each arrow click clamps pageIndex, selects that slot in the
 * ChestMenu and sends the new index to the server in a custom payload packet. Drawing lays the
 * background and an overlay for exhausted entries, then the entry's three item stacks and one
 * tooltip. Its strings are kept DES-encrypted and decrypted on first use through per-site call
 * sites, and each result is cached. initGui must run before update, because update reads the
 * buttons that initGui creates.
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
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PagedListScreen extends AbstractContainerScreen {

   private static final long key = ClassKeys.forClass(0xdff3d296a63a209L ^ 0xe0472ff8baca689bL,
         0x5500f689e15ed149L ^ 0xf0f2009bdab56edcL, MethodHandles.lookup().lookupClass())
         .derive(0x18d7302637f4f837L ^ 0x18d7a822261780d8L);
   /**
    * Both arrays share one index space, and a slot in decodedStrings stays null until decodeString
    * fills it.
    */
   private static final String[] encryptedStrings, decodedStrings;
   /**
    * Maps a thread id to that thread's own Cipher, SecretKeyFactory and IV, so the cipher objects
    * are never shared between threads.
    */
   private static final Map threadCache;
   private static final Logger logger;
   private static final ResourceLocation backgroundTexture;

   /**
    * Starts at 0, and the arrow handlers keep it at or above 0 and, when a list exists, below its
    * size.
    */
   private int pageIndex;
   private Holder2 menu;
   private Expression pageInfo;

   private PageArrowButton nextButton;
   private PageArrowButton prevButton;

   static {
      try {
         // Derives the DES key for the string table from the class key.
         long l = key ^ (0x5fa79114b783e210L ^ 0x5fa7cd2057a24f73L);
         threadCache = new HashMap<>(13);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Splits the long big-endian into 8 key bytes. For j = 1 the shift by 8 and then by 56
         // keeps the second-highest byte.
         keyBytes[0] = (byte) (l >>> 56);
         for (int j = 1; j < 8; j++) {
            keyBytes[j] = (byte) (l << j * 8 >>> 56);
         }
         // Mode 2 is Cipher.DECRYPT_MODE, used with an all-zero 8-byte IV.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] table = new String[4];
         int count = 0;
         // two blocks of encrypted text; every piece after the first one of a block is preceded by its length as a char
         String[] blocks = {"", ""};
         int[] firstLengths = {40, 64};
         // Each block is cut into encrypted pieces, and the table holds 4 entries, so more than 4
         // pieces in total would overflow it.
         for (int b = 0; b < blocks.length; b++) {
            String data = blocks[b];
            int length = data.length();
            int chunk = firstLengths[b];
            int pos = -1;
            // pos starts at -1 so the first increment lands on 0. After each piece, the char at
            // pos gives the next length, and the next increment steps past it.
            do {
               pos++;
               String piece = data.substring(pos, pos + chunk);
               table[count++] = bytesToString(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
               pos += chunk;
               if (pos < length) {
                  chunk = data.charAt(pos);
               }
            } while (pos < length);
         }
         encryptedStrings = table;
         decodedStrings = new String[4];
         logger = LogManager.getLogger();
         // This must stay last in the block, because decodeSite0 reads encryptedStrings and
         // decodedStrings, which are assigned just above.
         backgroundTexture = new ResourceLocation(decodeSite0(15920, 0xaeb7d50f90573b8aL ^ 0x8e969f778c008cd3L ^ l));
      } catch (Throwable t) {
         // Rethrows the original throwable unchanged, so any failure here makes class
         // initialisation fail.
         throw sneakyThrow(t);
      }
   }

   public PagedListScreen(Context context, Holder2 menu, World world) {
      // The container is a new ChestMenu built around the holder, and the holder itself is also
      // kept in a field.
      super(new ChestMenu(context, menu, world));
      this.menu = menu;
      this.pageInfo = menu.getTitle();
   }

   public Holder2 distributeDraggedStacks() {
      return this.menu;
   }

   @Override
   protected void drawBackground(float f, int mx, int my) {
      GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
      this.client.getTextureManager().register(backgroundTexture);
      // Centres the panel, so a screen width of 320 and a panel width of 176 give x = 72.
      int i = (screenWidth - this.width) / 2;
      int j = (screenHeight - this.height) / 2;
      this.drawTexturedRect(i, j, 0, 0, width, height);
      Resolver inspection = this.menu.getResult(this.client.player);
      if(inspection != null && !inspection.isEmpty()) {
         // The index is range-checked here because the list can shrink between clicks.
         if(this.pageIndex >= 0 && this.pageIndex < inspection.size()) {
            SettingsState setting = (SettingsState)inspection.get(this.pageIndex);
            if(setting.isExhausted()) {
               this.client.getTextureManager().register(backgroundTexture);
               GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
               GlStateManager.disableLighting();
               // Covers two 28-by-21 areas with the sprite at (212, 0). These are the same areas
               // whose hover shows the exhausted tooltip in drawScreen.
               this.drawTexturedRect(this.originX + 83, this.originY + 21, 212, 0, 28, 21);
               this.drawTexturedRect(this.originX + 83, this.originY + 51, 212, 0, 28, 21);
            }

         }
      }
   }

   @Override
   protected void handleButtonClick(Button guiButton) throws IOException {
      long l = key ^ (0xa64568215cc85abcL ^ 0xa6453adc3376ca63L);
      boolean flag = false;
      if(guiButton == this.nextButton) {
         ++this.pageIndex;
         Resolver inspection = this.menu.getResult(this.client.player);
         // On an empty list the clamp gives size - 1, so pageIndex becomes -1.
         if(inspection != null && this.pageIndex >= inspection.size()) {
            this.pageIndex = inspection.size() - 1;
         }

         flag = true;
      } else if(guiButton == this.prevButton) {
         --this.pageIndex;
         // The previous arrow clamps at 0 without reading the list.
         if(this.pageIndex < 0) {
            this.pageIndex = 0;
         }

         flag = true;
      }

      // Only a click on one of the two arrows updates the container and sends a packet.
      if(flag) {
         ((ChestMenu)this.container).setSlot(this.pageIndex);
         DataStream bufferedBuffer = new DataStream(Unpooled.buffer());
         // The payload is the new index as a single 4-byte int.
         bufferedBuffer.writeInt(this.pageIndex);
         this.client.getConnection().sendPacket(new CustomPayloadPacket(decodeSite1(17181, 0x25eae66a7a2b2948L ^ 0x5d3821303b6dde83L ^ l), bufferedBuffer));
      }

   }

   @Override
   public void drawScreen(int x, int y, float partialTicks) {
      long l = key ^ (0xc1fca12f9f42908fL ^ 0xc1fcfc247c92c507L);
      // The base screen draws first, so the item stacks and tooltips below are painted on top of
      // it.
      super.drawScreen(x, y, partialTicks);

      Resolver inspection = this.menu.getResult(this.client.player);
      if(inspection != null && !inspection.isEmpty()) {
         int x1 = (screenWidth - this.width) / 2;
         int y1 = (screenHeight - this.height) / 2;
         // This reads the entry at pageIndex with no range check, unlike drawBackground.
         SettingsState setting = (SettingsState)inspection.get(this.pageIndex);
         ItemStack2 stack1 = setting.getFirst();
         ItemStack2 stack2c = setting.getLeft();
         ItemStack2 stack3 = setting.getRight();
         GlStateManager.pushMatrix();
         DrawBatch.enableGuiLighting();
         GlStateManager.disableLighting();
         GlStateManager.enableRescaleNormal();
         GlStateManager.enableColorMaterial();
         GlStateManager.enableLighting();
         // Raises the item depth so the stacks draw over the slots, and the next steps reset it to
         // 0.
         this.itemRenderer.zLevel = 100.0F;
         this.itemRenderer.renderItem(stack1, x1 + 36, y1 + 24);
         this.itemRenderer.renderItemOverlay(this.fontRenderer, stack1, x1 + 36, y1 + 24);
         if(stack2c != null) {
            this.itemRenderer.renderItem(stack2c, x1 + 62, y1 + 24);
            this.itemRenderer.renderItemOverlay(this.fontRenderer, stack2c, x1 + 62, y1 + 24);
         }

         this.itemRenderer.renderItem(stack3, x1 + 120, y1 + 24);
         this.itemRenderer.renderItemOverlay(this.fontRenderer, stack3, x1 + 120, y1 + 24);
         this.itemRenderer.zLevel = 0.0F;
         GlStateManager.disableLighting();
         // The first matching hotspot wins, so only one tooltip shows. The 16-by-16 hotspots use
         // the same offsets as the three item positions.
         if(this.isMouseInside(36, 24, 16, 16, x, y) && stack1 != null) {
            this.renderToolTip(stack1, x, y);
         } else if(stack2c != null && this.isMouseInside(62, 24, 16, 16, x, y)) {
            this.renderToolTip(stack2c, x, y);
         } else if(stack3 != null && this.isMouseInside(120, 24, 16, 16, x, y)) {
            this.renderToolTip(stack3, x, y);
         } else if(setting.isExhausted()
               && (this.isMouseInside(83, 21, 28, 21, x, y) || this.isMouseInside(83, 51, 28, 21, x, y))) {
            this.drawTooltip(StringFormatter.format(decodeSite2(23207, 0x915568d1e6cd324bL ^ 0x8d7284bc681a996fL ^ l), new Object[0]), x, y);
         }

         // Pops the matrix pushed above and turns lighting and depth back on for whatever draws
         // after this screen.
         GlStateManager.popMatrix();
         GlStateManager.enableLighting();
         GlStateManager.enableDepth();
         DrawBatch.enableStandardLighting();
      }

   }

   @Override
   protected void drawForegroundLayer(int i, int j) {
      long l = key ^ (0x41dc02efbc1abec0L ^ 0x41dc111981b02100L);
      String s = this.pageInfo.getName();
      // Centres the title, so a panel width of 176 and text 50 pixels wide give x = 88 - 25 = 63.
      this.fontRenderer.drawString(s, this.width / 2 - this.fontRenderer.getStringWidth(s) / 2, 6, 4210752);
      // The label sits 94 pixels above the bottom edge of the panel.
      this.fontRenderer.drawString(StringFormatter.format(decodeSite3(23006, 0xcaa758656e441e6dL ^ 0xadcd77943f7dfc7bL ^ l), new Object[0]), 8, this.height - 96 + 2, 4210752);
   }

   @Override
   public void initGui() {
      super.initGui();
      int mx = (screenWidth - this.width) / 2;
      int j = (screenHeight - this.height) / 2;

      // The next arrow sits 27 pixels right of the third item at x 120, and the previous arrow
      // sits 19 pixels left of the first item at x 36. Both sit one pixel above the item row.
      this.buttonList.add(this.nextButton = new PageArrowButton(1, mx + 120 + 27, j + 24 - 1, true));
      this.buttonList.add(this.prevButton = new PageArrowButton(2, mx + 36 - 19, j + 24 - 1, false));
      // Both arrows start disabled until the first update enables them from the list size.
      this.nextButton.enabled = false;
      this.prevButton.enabled = false;
   }

   @Override
   public void update() {
      super.update();
      Resolver inspection = this.menu.getResult(this.client.player);
      if(inspection != null) {
         // For example, with a list of 3 and pageIndex 2, next is disabled and previous is
         // enabled.
         this.nextButton.enabled = this.pageIndex < inspection.size() - 1;
         this.prevButton.enabled = this.pageIndex > 0;
      }

   }

   /**
    * Package-private so that PageArrowButton can bind the same texture.
    */
   static ResourceLocation getBackgroundTexture() {
      return backgroundTexture;
   }

// decrypts the string at the slot selected by the key and caches the result
private static String decodeString(int i, long k){
try {
// The slot is the XOR of i, the low 15 bits of k and a fixed mask, and it must land in 0 to 3. A
// cached slot skips decryption on every later call.
int s = i ^ (int) (k & 0x7FFFL) ^ 0x6275;
if (decodedStrings[s] == null) {
Object[] itemToken;
try {
java.lang.Long tid = java.lang.Thread.currentThread().getId();
itemToken = (Object[]) threadCache.get(tid);
// A thread's first call creates its cipher objects and stores them under its thread id.
if (itemToken == null) {
itemToken = new Object[] { Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8]) };
threadCache.put(tid, itemToken);
}
} catch (Exception e1) {
throw new RuntimeException("flashy/en", e1);
}
byte[] keyB = new byte[8];
// Builds the key bytes big-endian, in the same way as the static initialiser.
keyB[0] = (byte) (k >>> 56);
for (int j = 1; j < 8; j++) {
keyB[j] = (byte) (k << (8 * j) >>> 56);
}
DESKeySpec desKS = new DESKeySpec(keyB);
SecretKey skS = ((SecretKeyFactory) (itemToken[1])).generateSecret(desKS);
Cipher cphr = ((Cipher) (itemToken[0]));
cphr.init(2, skS, ((IvParameterSpec) (itemToken[2])));
byte[] data = encryptedStrings[s].getBytes("ISO-8859-1");
decodedStrings[s] = bytesToString(cphr.doFinal(data));
}
return decodedStrings[s];
} catch (Throwable t) {
throw sneakyThrow(t);
}
}

// bytes below 0xC0 are single chars, then two- and three-byte sequences
private static String bytesToString(byte[] data) {
char[] str = new char[data.length];
int point = 0, pos = 0;
// Bytes below 0xC0 are taken as single chars. A lead byte from 0xC0 to 0xDF takes the next byte,
// so C3 A9 gives (3 << 6) | 0x29 = 0xE9. Higher lead bytes take two more bytes only when two
// remain, and otherwise they are skipped.
while (pos < str.length) {
int b = 0xFF & data[pos];
if (b < 0xC0) {
str[point++] = (char) b;
} else if (b < 0xE0) {
str[point++] = (char) (((b & 0x1F) << 6) | (data[++pos] & 0x3F));
} else if (pos < str.length - 2) {
str[point++] = (char) (((b & 0xF) << 12) | ((data[++pos] & 0x3F) << 6) | (data[++pos] & 0x3F));
}
++pos;
}
// Multi-byte sequences yield fewer chars than bytes, so only the first point chars are kept.
return new String(str, 0, point);
}

/**
 * Runs on the first call through a site. It decrypts the string, then retargets the site to a
 * constant that drops the int and long, so later calls return the string without decrypting again.
 */
private static Object bootstrapConstant(MethodHandles.Lookup caller,
MutableCallSite site, String name, Object[] args){
String v = decodeString(((Integer) (args[0])).intValue(), ((Long) (args[1])).longValue());
MethodHandle target = MethodHandles.constant(String.class, v);
site.setTarget(MethodHandles.dropArguments(target, 0, int.class, long.class));
return v;
}

/**
 * Builds a call site of type (int, long) to String. Its first target gathers the two arguments
 * into an array and prepends caller, site and name before calling bootstrapConstant.
 * explicitCastArguments turns the Object result into the String that invokeExact needs.
 */
private static CallSite bootstrapSite(MethodHandles.Lookup caller,
String name, MethodType type){
MutableCallSite site = new MutableCallSite(type);
try {
MethodHandle cb = constantBootstrap();
MethodHandle target = cb.asCollector(Object[].class, type.parameterCount());
Object[] additionalArgs = new Object[] { caller, site, name };
MethodHandle adapted = MethodHandles.insertArguments(target, 0, additionalArgs);
MethodHandle result = MethodHandles.explicitCastArguments(adapted, type);
site.setTarget(result);
} catch (Exception e1) {
RuntimeException e = new RuntimeException("flashy/en"+" : "+name+" : " + type.toString(), e1);
throw e;
}
return site;
}

/**
 * The unchecked cast to T lets checked throwables escape without being declared. The
 * RuntimeException return type lets callers write throw.
 */
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
throw (T) thrown;
}

/**
 * Matches the (int, long) to String shape of every decodeSite method.
 */
private static MethodType decodeType(){
Class<?> p1 = int.class;
Class<?> p2 = long.class;
Class<?>[] ptypes = new Class<?>[]{p1, p2};
return MethodType.methodType(String.class, ptypes);
}

private static MethodHandle siteBootstrap(){
// Cell 1 caches either the handle or the linkage error, so after a failed lookup every later call
// throws that same error.
LinkageCell linked = LinkageCell.cells.get(1);
if (linked == null) {
try {
MethodType type = MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(PagedListScreen.class, "", type), null);
} catch (ReflectiveOperationException roe) {
linked = LinkageCell.keep(1, null, LinkageCell.failure(roe));
} catch (LinkageError le) {
linked = LinkageCell.keep(1, null, le);
}
}
return (MethodHandle) linked.get();
}

private static MethodHandle constantBootstrap(){
// Cell 2 caches the handle for bootstrapConstant in the same way as cell 1.
LinkageCell linked = LinkageCell.cells.get(2);
if (linked == null) {
try {
MethodType type = MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
linked = LinkageCell.keep(2, MethodHandles.lookup().findStatic(PagedListScreen.class, "", type), null);
} catch (ReflectiveOperationException roe) {
linked = LinkageCell.keep(2, null, LinkageCell.failure(roe));
} catch (LinkageError le) {
linked = LinkageCell.keep(2, null, le);
}
}
return (MethodHandle) linked.get();
}

private static String decodeSite0(int i, long k) {
// Each decodeSite method owns one cell: 0, 3, 4 or 5. The first call builds its call site, and
// later calls reuse it.
LinkageCell linked = LinkageCell.cells.get(0);
if (linked == null) {
try {
linked = LinkageCell.keep(0, LinkageCell.site(siteBootstrap(), MethodHandles.lookup(), "", decodeType()), null);
} catch (LinkageError le) {
linked = LinkageCell.keep(0, null, le);
}
}
try {
return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, k);
} catch (Throwable e) {
// Errors raised by the target are rethrown unchanged, not wrapped.
throw LinkageCell.pass(e);
}
}

private static String decodeSite1(int i, long k) {
LinkageCell linked = LinkageCell.cells.get(3);
if (linked == null) {
try {
linked = LinkageCell.keep(3, LinkageCell.site(siteBootstrap(), MethodHandles.lookup(), "", decodeType()), null);
} catch (LinkageError le) {
linked = LinkageCell.keep(3, null, le);
}
}
try {
return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, k);
} catch (Throwable e) {
throw LinkageCell.pass(e);
}
}

private static String decodeSite2(int i, long k) {
LinkageCell linked = LinkageCell.cells.get(4);
if (linked == null) {
try {
linked = LinkageCell.keep(4, LinkageCell.site(siteBootstrap(), MethodHandles.lookup(), "", decodeType()), null);
} catch (LinkageError le) {
linked = LinkageCell.keep(4, null, le);
}
}
try {
return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, k);
} catch (Throwable e) {
throw LinkageCell.pass(e);
}
}

private static String decodeSite3(int i, long k) {
LinkageCell linked = LinkageCell.cells.get(5);
if (linked == null) {
try {
linked = LinkageCell.keep(5, LinkageCell.site(siteBootstrap(), MethodHandles.lookup(), "", decodeType()), null);
} catch (LinkageError le) {
linked = LinkageCell.keep(5, null, le);
}
}
try {
return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, k);
} catch (Throwable e) {
throw LinkageCell.pass(e);
}
}

// holds a linked call site or handle, or the error that linking it raised
private static final class LinkageCell {

/**
 * Six slots: 1 and 2 hold bootstrap handles, and 0, 3, 4 and 5 hold the string call sites.
 */
static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(6);

final Object value;
final LinkageError error;

LinkageCell(Object val, LinkageError er) {
this.value = val;
this.error = er;
}

static LinkageCell keep(int idx, Object val, LinkageError er) {
// compareAndSet lets only the first stored cell win. A thread that loses the race gets the
// winner's cell, so every caller shares one result.
cells.compareAndSet(idx, null, new LinkageCell(val, er));
return cells.get(idx);
}

Object get() {
if (this.error != null) {
// A stored linkage failure is thrown again on every access.
throw this.error;
}
return this.value;
}

static Object site(MethodHandle bootstrap, Object... args) {
Object site;
try {
site = bootstrap.invokeWithArguments(args);
if (!(site instanceof CallSite)) {
throw new ClassCastException();
} else if (!((CallSite) site).getTarget().type().equals(args[2])) {
throw new WrongMethodTypeException();
}
} catch (Error err) {
throw err;
} catch (Throwable thr) {
throw new BootstrapMethodError(thr);
}
return site;
}

static Object constant(MethodHandle bootstrap, Object... args) {
Object cst;
try {
// Requires at least two parameters with a Lookup first, and the identity handle then casts the
// result to the class in args[2].
if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
throw new BootstrapMethodError();
}
MethodHandle identity = MethodHandles.identity((Class<?>) args[2]);
cst = identity.invoke(bootstrap.invokeWithArguments(args));
} catch (Error err) {
throw err;
} catch (Throwable thr) {
throw new BootstrapMethodError(thr);
}
return cst;
}

static LinkageError failure(ReflectiveOperationException ex) {
// A cause that is already a LinkageError is reused. Otherwise the reflective exception type picks
// the matching error, with IncompatibleClassChangeError for any other type.
if (ex.getCause() instanceof LinkageError) {
return ((LinkageError) ex.getCause());
} else {
LinkageError er = new IncompatibleClassChangeError(ex.getMessage());
if (ex instanceof IllegalAccessException) {
er = new IllegalAccessError(ex.getMessage());
}
if (ex instanceof NoSuchMethodException) {
er = new NoSuchMethodError(ex.getMessage());
}
if (ex instanceof NoSuchFieldException) {
er = new NoSuchFieldError(ex.getMessage());
}
er.initCause(ex.getCause() == null ? ex : ex.getCause());
return er;
}
}

/**
 * Works the same way as sneakyThrow, rethrowing any throwable without wrapping it.
 */
static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
throw (T) t;
}

}
}
