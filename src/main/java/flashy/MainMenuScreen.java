/*
 * Builds and runs a menu screen. initGui lays out the buttons and a clickable notice box,
 * drawScreen paints a blurred, rotating panorama with a logo, splash and version text, and
 * onButtonClicked, mouseClicked and onToggle send input to other screens or to client actions.
 * Every literal text and resource path is stored as DES-encrypted data, which the static
 * initializer loads into encryptedStrings. Each decryptN method binds a mutable call site through
 * bootstrapString and resolveString; these decrypt one slot through decryptString on first use and
 * then fix the result as a constant. The static initializer must fill its tables before any
 * decryptN call, and initGui must run before clicks so the notice rectangle is set.
 */
package flashy;

import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URI;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.Charsets;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GLContext;
import org.lwjgl.util.glu.Project;

public class MainMenuScreen extends BaseScreen implements ToggleListener {

   /**
    * Class-wide base key produced by CachedNode. Each method XORs it with its own constant to get
    * a local key, which is XORed again with a per-call constant before it reaches a decryptN
    * method. Its declaration comes before the static block in textual order, so it is ready when
    * that block runs.
    */
   private static final long cryptKey = CachedNode.combine(0xe7fde3a9d1b06639L ^ 0x6fd83ee1114c96f5L, 0x65296fbb27ccafcL ^ 0xfade54c343cdd217L, MethodHandles.lookup().lookupClass()).findNext(0x65e2b34c64fe5c8L ^ 0x65e815b292f87d1L);
   /**
    * Ciphertext for each string slot, held as one ISO-8859-1 string per slot. The static
    * initializer fills it and decryptString reads it.
    */
   private static final String[] encryptedStrings;
   /**
    * Maps a thread id to that thread's cipher, key factory and IV, so decryptString never uses one
    * Cipher instance from two threads.
    */
   private static final Map cipherCache;
   /**
    * Plain text per slot, filled lazily by decryptString; a null entry means the slot has not been
    * decrypted yet. It has 35 entries, the same count as encryptedStrings.
    */
   private static final String[] decryptedCache;
   private static final AtomicInteger instanceCount;
   private static final Logger logger;
   private static final Random random;
   private static final ResourceLocation logoTexture;
   private static final ResourceLocation overlayTexture;
   /**
    * Six face textures, indexed 0 to 5 by the face loop in renderPanorama.
    */
   private static final ResourceLocation[] panoramaFaces;
   /**
    * Built once from three decrypted pieces joined by Alignment.LEADING and Alignment.TRAILING.
    * The constructor uses it as the default footerText.
    */
   public static final String versionLabel;
   /**
    * Texture key bound to the layout texture. renderCubeMap copies the frame into it, and
    * renderBackground draws it over the screen.
    */
   private ResourceLocation backgroundTexture;
   /**
    * A 256 by 256 dynamic texture created in initGui, the same size as the viewport that
    * renderBackground renders the panorama into.
    */
   private DynamicTexture layout;
   /**
    * Second button built by addButtons. It is disabled when the profile store has no entry under
    * the looked-up name.
    */
   private Button lastButton;
   /**
    * Third column button, assigned only by addMenuButtonsRow. Its visible flag gates the id 14
    * action in onButtonClicked.
    */
   private Button extraButton;
   /**
    * Starts as versionLabel and is replaced in the constructor when the OpenGL check fails.
    * drawScreen draws it centered 12 pixels above the first button.
    */
   private String footerText;
   /**
    * Empty unless the constructor's OpenGL check fails. A non-empty value turns on the notice box
    * in drawScreen and the click test in mouseClicked.
    */
   private String titleText;
   /**
    * Chosen by the constructor from the resource lines. initGui may override it on three calendar
    * days.
    */
   private String splashText;
   /**
    * Pixel widths measured in initGui; the wider of the two sets the notice box width.
    */
   private int footerWidth;
   private int titleWidth;
   /**
    * Target handed to ConfirmDialog and opened through reflection in onToggle. It is set only
    * together with a non-empty titleText.
    */
   private String linkUrl;
   private boolean visible = (int) ((long) 1601873360 ^ 1601873361) != 0;
   /**
    * Guards the width and clip fields that initGui writes and mouseClicked reads.
    */
   private final Object lock = new Object();
   /**
    * Counts tick calls. renderPanorama adds partialTicks to it to get a smooth time value for its
    * rotations.
    */
   private int tickCount;
   /**
    * Random value in [0, 1), fixed for each screen instance. Below 0.0001, drawScreen takes the
    * alternate multi-piece logo path, about one instance in ten thousand.
    */
   private float phase;
   /**
    * Notice rectangle in screen pixels, set in initGui. The left edge centers the wider of title
    * and footer, the top sits 24 pixels above the first button, and the box is 24 pixels tall.
    */
   private int clipLeft;
   private int clipTop;
   private int clipRight;
   private int clipBottom;

   /**
    * Lays out the two-button column used in demo mode: a Rect with id 11 at top, and a Button with
    * id 12 one spacing lower. Both start 100 pixels left of center. onButtonClicked maps id 11 to
    * launchServer and id 12 to loading the stored profile entry.
    */
   private void addButtons(int top, int spacing) {
      long key = cryptKey ^ (0xd5ec1e5741cc4bbeL ^ 0xd5ec273d871ebdcdL);
      this.buttons.add(new Rect((int) ((long) 1372601150 ^ 1372601141), this.width / (int) ((long) -1864412497 ^ -1864412499) - (int) ((long) -853741381 ^ -853741345),
              top, StringFormatter.format(decrypt11((int) ((long) 501200053 ^ 501213496), 0xc5a5c2f6e9ba58c8L ^ 0xd1a1cd71e7e14de1L ^ key),
                      new Object[(int) ((long) 1281059519 ^ 1281059519)])));
      this.lastButton = new Button((int) ((long) 1693578649 ^ 1693578645), this.width / (int) ((long) 1542370714 ^ 1542370712) - (int) ((long) -999223103 ^ -999223131),
              top + spacing * (int) ((long) -799080644 ^ -799080643),
              StringFormatter.format(decrypt12((int) ((long) -69883816 ^ -69876275), 0x892879bf1a7c2af6L ^ 0xcd895bb9c2d68fdeL ^ key),
                      new Object[(int) ((long) 1661329059 ^ 1661329059)]));
      this.buttons.add(this.lastButton);
      // The button keeps its enabled state only when the store returns an entry for the decrypted
      // name; the early return skips the disabling step below.
      CacheEntry entry = this.client.getProfileStore().loadEntry(decrypt13((int) ((long) -1630613757 ^ -1630612180), 0xf9992c4d849c6f2dL ^ 0xdc2796dc0bd53da3L ^ key));
      if (entry != null) {
         return;
      }
      // Reached only when no entry exists, so the button is shown but cannot be pressed.
      this.lastButton.enabled = (int) ((long) 730153234 ^ 730153234) != 0;
   }

   /**
    * Draws the six textured faces of a cube around the viewer into the viewport set by
    * renderBackground. It repeats this 64 times with small jitter and falling alpha. Matrices
    * pushed at the start are popped at the end, and depth writes, culling and depth test are
    * turned back on, so callers get that state back afterward.
    */
   private void renderPanorama(int mouseX, int mouseY, float partialTicks) {
      RenderManager renderManager = RenderManager.getInstance();
      VertexBuilder builder = renderManager.getState();
      GlStateManager.matrixMode((int) ((long) -1599619674 ^ -1599624537));
      GlStateManager.pushMatrix();
      GlStateManager.loadIdentity();
      // Wide 120-degree perspective with aspect 1, matching the square 256 by 256 viewport used by
      // renderBackground.
      Project.gluPerspective(120.0F, 1.0F, 0.05F, 10.0F);
      GlStateManager.matrixMode((int) ((long) -33650322 ^ -33644946));
      GlStateManager.pushMatrix();
      GlStateManager.loadIdentity();
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      GlStateManager.rotate(180.0F, 1.0F, 0.0F, 0.0F);
      GlStateManager.rotate(90.0F, 0.0F, 0.0F, 1.0F);
      GlStateManager.enableBlend();
      GlStateManager.disableAlpha();
      GlStateManager.disableCull();
      // Depth writes are off so that each pass blends over the previous one instead of failing the
      // depth test. The end of the method turns them back on.
      GlStateManager.depthMask((int) ((long) -375765417 ^ -375765417) != 0);
      GlStateManager.blendFuncSeparate((int) ((long) 2029786494 ^ 2029786748), (int) ((long) 1813531954 ^ 1813532209),
              (int) ((long) 1124560231 ^ 1124560230), (int) ((long) 1087235144 ^ 1087235144));
      // An eight by eight grid of jitter offsets, so the outer loop runs 64 passes.
      int gridSize = (int) ((long) 407524622 ^ 407524614);

      // Draws the cube several times with small offsets to blur it
      for (int pass = (int) ((long) 1505770483 ^ 1505770483); pass < gridSize * gridSize; ++pass) {
         GlStateManager.pushMatrix();
         // The pass's column and row in the grid become an offset in [-0.5, 0.5), scaled by 1/64.
         // Example: pass 9 is column 1, row 1, which gives (1/8 - 0.5)/64 ≈ -0.0059 on both axes.
         GlStateManager.translate(((float) (pass % gridSize) / gridSize - 0.5F) / 64.0F, ((float) (pass / gridSize) / gridSize - 0.5F) / 64.0F, 0.0F);
         // The tilt swings between -5 and 45 degrees on a slow sine of time. The next line spins
         // the cube 0.1 degree per tick around Y.
         GlStateManager.rotate(FastMath.fastSin((this.tickCount + partialTicks) / 400.0F) * 25.0F + 20.0F, 1.0F, 0.0F, 0.0F);
         GlStateManager.rotate(-(this.tickCount + partialTicks) * 0.1F, 0.0F, 1.0F, 0.0F);

         // Face 0 keeps the base orientation. Faces 1 to 3 turn 90, 180 and -90 degrees about Y,
         // and faces 4 and 5 turn +90 and -90 about X, which covers all six sides of the cube.
         for (int face = (int) ((long) -46365428 ^ -46365428); face < (int) ((long) 505012581 ^ 505012579); ++face) {
            GlStateManager.pushMatrix();
            if (face == (int) ((long) 1377921801 ^ 1377921800)) {
               GlStateManager.rotate(90.0F, 0.0F, 1.0F, 0.0F);
            }

            if (face == (int) ((long) -770739147 ^ -770739145)) {
               GlStateManager.rotate(180.0F, 0.0F, 1.0F, 0.0F);
            }

            if (face == (int) ((long) 761120281 ^ 761120282)) {
               GlStateManager.rotate(-90.0F, 0.0F, 1.0F, 0.0F);
            }

            if (face == (int) ((long) 1116272015 ^ 1116272011)) {
               GlStateManager.rotate(90.0F, 1.0F, 0.0F, 0.0F);
            }

            if (face == (int) ((long) -1632327756 ^ -1632327759)) {
               GlStateManager.rotate(-90.0F, 1.0F, 0.0F, 0.0F);
            }

            // Binds this face's texture before its four vertices are queued; panoramaFaces and the
            // face index use the same 0 to 5 order.
            this.client.getTextureManager().register(panoramaFaces[face]);
            builder.initialize((int) ((long) 1790221142 ^ 1790221137), VertexFormats.POSITION_TEX_COLOR);
            // Alpha is 255/(pass+1): 255 on the first pass, 127 on the second and 3 on the last.
            // The early passes dominate and the later ones only soften the edges.
            int alpha = (int) ((long) -1160835987 ^ -1160835950) / (pass + (int) ((long) -1635037673 ^ -1635037674));
            float texOffset = 0.0F;
            // Every vertex is white with the pass alpha, so all colour comes from the texture. The
            // quad spans ±1 on the z = 1 plane before the face rotation turns it into place.
            builder.putPosition(-1.0D, -1.0D, 1.0D).putScaledTexCoords(0.0D, 0.0D).putColor((int) ((long) -746778389 ^ -746778604), (int) ((long) -219769352 ^ -219769593), (int) ((long) 257722892 ^ 257723123), alpha).nextVertex();

            builder.putPosition(1.0D, -1.0D, 1.0D).putScaledTexCoords(1.0D, 0.0D).putColor((int) ((long) 2007223647 ^ 2007223712), (int) ((long) -416677662 ^ -416677859), (int) ((long) -1707662275 ^ -1707662142), alpha).nextVertex();

            builder.putPosition(1.0D, 1.0D, 1.0D).putScaledTexCoords(1.0D, 1.0D).putColor((int) ((long) 1858569576 ^ 1858569623), (int) ((long) 1736736112 ^ 1736736143), (int) ((long) 991465338 ^ 991465349), alpha).nextVertex();

            builder.putPosition(-1.0D, 1.0D, 1.0D).putScaledTexCoords(0.0D, 1.0D).putColor((int) ((long) -2036961357 ^ -2036961460), (int) ((long) -823450814 ^ -823450691), (int) ((long) 872450643 ^ 872450732), alpha).nextVertex();

            // Each face is flushed as its own batch because the bound texture changes from face to
            // face.
            renderManager.renderFrame();
            GlStateManager.popMatrix();
         }

         GlStateManager.popMatrix();
         // After the first pass, writes to the alpha channel are off. Later passes change only
         // colour, and the alpha written first stays.
         GlStateManager.colorMask((int) ((long) -1113173427 ^ -1113173428) != 0,
                 (int) ((long) 423741309 ^ 423741308) != 0,
                 (int) ((long) -2071580984 ^ -2071580983) != 0,
                 (int) ((long) 222708726 ^ 222708726) != 0);
      }

      // Clears any translation left on the builder shared through RenderManager.
      builder.setOffset(0.0D, 0.0D, 0.0D);
      // Restores writes to all four channels, then pops both matrix stacks in the reverse order of
      // the pushes at the start.
      GlStateManager.colorMask((int) ((long) -1600157435 ^ -1600157436) != 0, (int) ((long) -945495205 ^ -945495206) != 0,
              (int) ((long) 75095900 ^ 75095901) != 0, (int) ((long) 796288527 ^ 796288526) != 0);
      GlStateManager.matrixMode((int) ((long) -847644766 ^ -847650653));
      GlStateManager.popMatrix();
      GlStateManager.matrixMode((int) ((long) 962211174 ^ 962214502));
      GlStateManager.popMatrix();
      GlStateManager.depthMask((int) ((long) -1601863792 ^ -1601863791) != 0);
      GlStateManager.enableCull();
      GlStateManager.enableDepth();
   }

   /**
    * Dispatches on button index. Ids 0, 1, 2 and 5 open other screens, 14 opens the next screen
    * only while extraButton is visible, 4 shuts the client down, 11 launches a server with two
    * decrypted strings and default settings, and 12 reloads the stored profile entry and shows it.
    * The compared ids are all different, so at most one branch runs per click.
    */
   @Override
   protected void onButtonClicked(Button button) throws IOException {
      long key = cryptKey ^ (0xf2daf8cfd42f4e82L ^ 0xf2da95e347e6b0f4L);
      if (button.index == 0) {
         this.client.displayScreen(new NetStateHandler(this, this.client.settings));
      }

      if (button.index == (int) ((long) 1779676991 ^ 1779676986)) {
         this.client.displayScreen(new ServerSelectScreen(this, this.client.settings, this.client.getLanguageManager()));
      }

      if (button.index == (int) ((long) 771428642 ^ 771428643)) {
         this.client.displayScreen(new SaveListScreen(this));
      }

      if (button.index == (int) ((long) 1601083959 ^ 1601083957)) {
         this.client.displayScreen(new MenuScreen(this));
      }

      // Without the visible check, a hidden extra button would still trigger openNextScreen.
      if (button.index == (int) ((long) -1333457417 ^ -1333457415) && this.extraButton.visible) {
         this.openNextScreen();
      }

      if (button.index == (int) ((long) -1047677855 ^ -1047677851)) {
         this.client.shutdown();
      }

      if (button.index == (int) ((long) -344169176 ^ -344169181)) {
         this.client.launchServer(decrypt14((int) ((long) -52275892 ^ -52272220), 0x515758ca3d75cfdL ^ 0x1497fb5694b52a80L ^ key),
                 decrypt15((int) ((long) 211686784 ^ 211685295), 0x284260689a44375bL ^ 0xdfc8ebf40166dd0L ^ key),
                 DecodedConfigGenerator.defaults);
      }

      if (button.index == (int) ((long) -1366999380 ^ -1366999392)) {
         // Looks up the same kind of profile entry that addButtons checked. A null result leaves
         // the menu as it is.
         CacheEntry entry = this.client.getProfileStore()
                 .loadEntry(decrypt16((int) ((long) -2033785284 ^ -2033779693), 0xefeece0be4c4e146L ^ 0xca5020dc3e96bbcdL ^ key));
         if (entry != null) {
            // Passes 12, the same number as this button's id, to createEntry along with the
            // entry's name.
            ItemListView view = SaveListScreen.createEntry(this, entry.getName(), (int) ((long) 17307391 ^ 17307379));
            this.client.displayScreen(view);
         }
      }

   }

   static {
      // Runs before any instance exists. It builds a DES/CBC decrypting cipher from cryptKey and
      // fills encryptedStrings. Only then does it create decryptedCache and call the decryptN
      // methods, which need both tables. Any failure is rethrown unchecked, so class
      // initialization fails outright and no half-set static field is left behind.
      try {
         long key = cryptKey ^ (0x60dc63bc96456cb9L ^ 0x60dc5ce7d5e65ab3L);
         // Created first because decryptString reads it on every call, including those later in
         // this block.
         cipherCache = new HashMap((int) ((long) -1645971293 ^ -1645971282));
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // Mode 2 is Cipher.DECRYPT_MODE.
         int mode = (int) ((long) 1498356669 ^ 1498356671);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // Eight-byte DES key taken from the local key. Byte 0 is the top eight bits (a shift of
         // 56). The loop fills bytes 1 to 7 by shifting left one more byte each time and keeping
         // the top eight bits, so the array holds the long's bytes from most to least significant.
         byte[] keyBytes = new byte[(int) ((long) 462103733 ^ 462103741)];
         keyBytes[(int) ((long) -2141300822 ^ -2141300822)] = (byte) ((int) (key >>> (int) ((long) 297378565 ^ 297378621)));

         for (int index = (int) ((long) -1691288675 ^ -1691288676); index < (int) ((long) 1440163195 ^ 1440163187); ++index) {
            keyBytes[index] = (byte) ((int) ((key << index * (int) ((long) 854086246 ^ 854086254)) >>> (int) ((long) -1558484929 ^ -1558484985)));
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                 new IvParameterSpec(new byte[(int) ((long) -1632060853 ^ -1632060861)]));
         // 35 slots; decryptString indexes the same range.
         String[] strings = new String[(int) ((long) -797362814 ^ -797362783)];
         int count = (int) ((long) -188650637 ^ -188650637);
         String data = "";
         int length = "".length();
         int chunkLength = (int) ((long) -1127498755 ^ -1127498787);
         // Starts at -1 so the increment at the top of the loop lands on position 0. The second
         // part resets to -1 for the same reason.
         int offset = (int) ((long) 1846275616 ^ -1846275617);
         boolean lastPart = false;

         // The table is stored in two parts; each following chunk is prefixed by its length
         while (true) {
            ++offset;
            // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the chunk becomes
            // the raw ciphertext. PKCS5 padding needs a length that is a multiple of eight, as the
            // preset lengths of 32 and 24 are. intern lets equal strings share one instance.
            String chunk = data.substring(offset, offset + chunkLength);
            strings[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            // After each chunk, the next char, if there is one, is read as the following chunk's
            // length. The increment at the top of the loop then steps over that length char.
            if ((offset += chunkLength) < length) {
               chunkLength = data.charAt(offset);
               continue;
            }

            // Exits once the second part runs out. After the first part, the code below switches
            // to the second part and sets lastPart.
            if (lastPart) {
               break;
            }

            data = "";
            length = "".length();
            chunkLength = (int) ((long) -1462271942 ^ -1462271966);
            offset = (int) ((long) -1576748738 ^ 1576748737);
            lastPart = true;
         }

         encryptedStrings = strings;
         // Created after the ciphertext table and before the first decryptN call below, which
         // stores into it.
         decryptedCache = new String[(int) ((long) 878905719 ^ 878905684)];
         instanceCount = new AtomicInteger((int) ((long) 704792707 ^ 704792707));
         logger = LogManager.getLogger();
         random = new Random();
         // From here on, each resource path and text is fetched through its own decryptN method. A
         // failure in any one of them aborts class initialization through rethrow.
         logoTexture = new ResourceLocation(decrypt0((int) ((long) -470534271 ^ -470522651),
                 0xca09448e47d3e7aeL ^ 0x8c21897fadecbc19L ^ key));
         overlayTexture = new ResourceLocation(decrypt1((int) ((long) 1913192111 ^ 1913178015),
                 0x799469f8ee76e7bcL ^ 0x62be9fad45365649L ^ key));
         // Six entries, one for each cube face drawn in renderPanorama.
         ResourceLocation[] faces = new ResourceLocation[(int) ((long) -1650698054 ^ -1650698052)];
         faces[(int) ((long) -480957595 ^ -480957595)] = new ResourceLocation(decrypt2((int) ((long) 451727021 ^ 451732377),
                 0xf62a6b6730f974faL ^ 0xab261f1ac422d105L ^ key));
         faces[(int) ((long) 1735662766 ^ 1735662767)] = new ResourceLocation(decrypt3((int) ((long) -56778122 ^ -56762501),
                 0x96cb0ea408abd275L ^ 0xdd3454cfe7e827b1L ^ key));
         faces[(int) ((long) 1509687411 ^ 1509687409)] = new ResourceLocation(decrypt4((int) ((long) 1418027141 ^ 1418023246),
                 0xdd38a0a41d2585a1L ^ 0xf3292281d81bbca8L ^ key));
         faces[(int) ((long) 1706364146 ^ 1706364145)] = new ResourceLocation(decrypt5((int) ((long) -2113057418 ^ -2113068587),
                 0x28a333fc4c174deL ^ 0x8f21ffa740310b0L ^ key));
         faces[(int) ((long) -2000481681 ^ -2000481685)] = new ResourceLocation(decrypt6((int) ((long) 790750862 ^ 790753223),
                 0x8e6163f77d684890L ^ 0x9402eb8e9e70c905L ^ key));
         faces[(int) ((long) 409235763 ^ 409235766)] = new ResourceLocation(decrypt7((int) ((long) 2082817114 ^ 2082818717),
                 0xbdd50eb285a0964bL ^ 0xae3f0385f3bb904dL ^ key));
         panoramaFaces = faces;
         // The pieces are joined in the order decrypt10, decrypt9, decrypt8, with the two
         // Alignment values between them.
         versionLabel = new StringBuilder(decrypt10((int) ((long) -1484390322 ^ -1484362085),
                 0x581c448faa53f40dL ^ 0x787f6b80cdbd1202L ^ key)).append(Alignment.LEADING)
                 .append(decrypt9((int) ((long) -438469786 ^ -438486518),
                 0x8343338cf80be71fL ^ 0xa4ff7cb8fc51aeb9L ^ key)).append(Alignment.TRAILING)
                 .append(decrypt8((int) ((long) -1159628650 ^ -1159650520),
                 0x6e53860d94883693L ^ 0x783b2b8169dae5f6L ^ key)).toString();
      } catch (Throwable thrown) {
         // rethrow passes checked exceptions on without wrapping them. The throw in front only
         // tells the compiler that the block ends here.
         throw rethrow(thrown);
      }
   }

   /**
    * Callback from confirmation dialogs. For id 12, when confirmed, it flushes the profile store,
    * calls isValid with a decrypted name, and shows this screen again. Id 13 is the dialog that
    * mouseClicked opens for linkUrl; a confirmed answer opens that link by reflection. Either
    * answer to id 13 returns to this screen. An unconfirmed id 12, or any other id, does nothing.
    */
   @Override
   public void onToggle(boolean confirmed, int id) {
      long key = cryptKey ^ (0xa261d31e2c9bbe61L ^ 0xa261840aebbb935eL);
      if (confirmed && id == (int) ((long) 1342414758 ^ 1342414762)) {
         ProfileStore store = this.client.getProfileStore();
         store.flush();
         store.isValid(decrypt17((int) ((long) -1476252310 ^ -1476249787), 0x5ef77ed814524995L ^ 0x7b49aa379ae9c057L ^ key));
         this.client.displayScreen(this);
      } else if (id == (int) ((long) -87657251 ^ -87657264)) {
         if (confirmed) {
            try {
               // The class name and both method names are decrypted at runtime and resolved by
               // reflection. A static method with no arguments supplies an instance, and a
               // one-argument URI method on that instance receives linkUrl.
               Class desktopClass = Class.forName(decrypt18((int) ((long) 1006984365 ^ 1006970391),
                       0xca945e726f460830L ^ 0xc7621066dda1e16eL ^ key));
               Object desktop = desktopClass.getMethod(decrypt19((int) ((long) 2001075595 ^ 2001048249),
                       0x8bd7e986ca04836fL ^ 0x96978d8ee90fffbdL ^ key),
                       new Class[(int) ((long) -1809655639 ^ -1809655639)]).invoke(null,
                       new Object[(int) ((long) 1500102361 ^ 1500102361)]);
               desktopClass.getMethod(decrypt20((int) ((long) 40594281 ^ 40583852),
                       0x7a3e70012edb50c3L ^ 0x5b7f1b7cac98eae5L ^ key),
                       new Class[] { URI.class }).invoke(desktop, new Object[] { new URI(this.linkUrl) });
            } catch (Throwable thrown) {
               // Any failure, from class lookup to a malformed linkUrl, is logged instead of
               // thrown, so the menu is still shown again below.
               logger.error(decrypt21((int) ((long) 496348698 ^ 496357000),
                       0x63224708b5d7813dL ^ 0x41903af424fe7256L ^ key), thrown);
            }
         }

         this.client.displayScreen(this);
      }

   }

   /**
    * Sets the defaults: the footer from versionLabel, a decrypted fallback splash, then a random
    * line from the text resource at logoTexture, and a random phase. When OpenGL 2.0 and
    * Options.isSupported are both unavailable, it also sets a notice title, footer and link.
    * initGui later measures these strings, and may still replace splashText depending on the date.
    */
   public MainMenuScreen() {
      super();
      long key = cryptKey ^ (0x5f24deb7fcc118caL ^ 0x5f24b27535657286L);
      this.footerText = versionLabel;
      this.splashText = decrypt22((int) ((long) 1693467188 ^ 1693466786), 0x763daffb553ddbf0L ^ 0x6a33882d4480df4L ^ key);
      BufferedReader reader = null;

      try {
         List lines = Lists.newArrayList();
         // Reads the resource as UTF-8 text, one line at a time. Lines that are blank after
         // trimming are dropped.
         reader = new BufferedReader(new InputStreamReader(Client.getInstance().getResourceManager().getResource(logoTexture).getInputStream(), Charsets.UTF_8));

         String line;
         while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (!line.isEmpty()) {
               lines.add(line);
            }
         }

         // An empty resource keeps the fallback splash. Otherwise a random line is drawn, and
         // drawn again while its hash equals one fixed value, so that one line is never shown.
         if (!lines.isEmpty()) {
            do {
               this.splashText = (String) lines.get(random.nextInt(lines.size()));
            } while (this.splashText.hashCode() == (int) ((long) 181832383 ^ 229230992));
         }
      } catch (IOException ignored) {
      } finally {
         // Closes the reader on every path. A read failure above keeps whatever splash was set so
         // far, and a failure while closing is ignored too.
         if (reader != null) {
            try {
               reader.close();
            } catch (IOException ignored) {
            }
         }
      }

      // Drawn once per instance, so the rare logo path in drawScreen stays the same for the life
      // of this screen.
      this.phase = random.nextFloat();
      this.titleText = "";
      // The notice appears only when OpenGL 2.0 and Options.isSupported are both missing.
      // Otherwise titleText stays empty and the click box does nothing.
      if (!GLContext.getCapabilities().OpenGL20 && !Options.isSupported()) {
         this.titleText = StringFormatter.format(decrypt23((int) ((long) 205317655 ^ 205299451),
                 0x10823ff8e90fecbaL ^ 0x2a5c3d895d86c0d7L ^ key), new Object[(int) ((long) -866181764 ^ -866181764)]);
         this.footerText = StringFormatter.format(decrypt24((int) ((long) 1784533806 ^ 1784528256),
                 0x8069ac7f0b5fc1b5L ^ 0xe49f8e98ea35fb93L ^ key),
                 new Object[(int) ((long) -154224469 ^ -154224469)]);
         this.linkUrl = decrypt25((int) ((long) -947171641 ^ -947164685),
                 0x9639ed4b0c342ecaL ^ 0x95e75a3d8979dd61L ^ key);
      }

   }

   @Override
   public void drawScreen(int mouseX, int mouseY, float partialTicks) {
      long key = cryptKey ^ (0x6bf5c1b574da706eL ^ 0x6bf5a36f6b7d4b4fL);
      // Alpha testing is off while the background draws, so its low-alpha blur passes are not cut
      // away; it is turned back on right after.
      GlStateManager.disableAlpha();
      this.renderBackground(mouseX, mouseY, partialTicks);
      GlStateManager.enableAlpha();
      boolean active = Flags.isActive();
      RenderManager renderManager = RenderManager.getInstance();
      renderManager.getState();
      // The logo is 274 pixels wide, so logoX = width/2 - 137 centers it; logoY is 30.
      int logoX = this.width / (int) ((long) -1369147116 ^ -1369147114)
              - (int) ((long) 2022519273 ^ 2022519035) / (int) ((long) 993517898 ^ 993517896);
      int logoY = (int) ((long) 587785304 ^ 587785286);
      this.drawGradientRect((int) ((long) -313911122 ^ -313911122),
              (int) ((long) -85437691 ^ -85437691),
              this.width, this.height, (int) ((long) -426457995 ^ 1718303626),
              (int) ((long) 1070158184 ^ 1060548247));
      this.drawGradientRect((int) ((long) 260198739 ^ 260198739),
              (int) ((long) 1981669561 ^ 1981669561), this.width,
              this.height, (int) ((long) 1752929668 ^ 1752929668),
              (int) ((long) -973072007 ^ 1174411641));
      this.client.getTextureManager().register(overlayTexture);
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      // Rare alternate path, taken only when not active: the logo is drawn in five textured pieces
      // instead of two.
      if (!active && this.phase < 0.0001) {
         this.drawTexturedRect(logoX + (int) ((long) 1314022636 ^ 1314022636),
                 logoY + (int) ((long) -1672376005 ^ -1672376005),
                 (int) ((long) -890945262 ^ -890945262),
                 (int) ((long) 867655307 ^ 867655307),
                 (int) ((long) -144138195 ^ -144138162),
                 (int) ((long) -1472144599 ^ -1472144635));
         this.drawTexturedRect(logoX + (int) ((long) -432688741 ^ -432688648),
                 logoY + (int) ((long) 143204351 ^ 143204351),
                 (int) ((long) 642210899 ^ 642211026),
                 (int) ((long) 1029254356 ^ 1029254356),
                 (int) ((long) -982569966 ^ -982569975),
                 (int) ((long) 680277586 ^ 680277630));
         this.drawTexturedRect(logoX + (int) ((long) 2136909053 ^ 2136908958) + (int) ((long) 357036880 ^ 357036874),
                 logoY + (int) ((long) 514579427 ^ 514579427),
                 (int) ((long) -1137522540 ^ -1137522454),
                 (int) ((long) 2120733380 ^ 2120733380),
                 (int) ((long) -100573316 ^ -100573313),
                 (int) ((long) 117881401 ^ 117881365));
         this.drawTexturedRect(logoX + (int) ((long) 648102182 ^ 648102213) + (int) ((long) -1965005917 ^ -1965005895) + (int) ((long) -573787949 ^ -573787952), logoY + (int) ((long) 1977348890 ^ 1977348890), (int) ((long) 640975445 ^ 640975414), (int) ((long) -427816443 ^ -427816443), (int) ((long) 1912267988 ^ 1912267982), (int) ((long) 408017142 ^ 408017114));
         this.drawTexturedRect(logoX + (int) ((long) -398917990 ^ -398918143), logoY + (int) ((long) -452452938 ^ -452452938), (int) ((long) 1083140164 ^ 1083140164), (int) ((long) 832793873 ^ 832793916), (int) ((long) 1536915452 ^ 1536915303), (int) ((long) 1071261899 ^ 1071261927));
      } else {
         // Normal path. The left part is skipped when active; the right part is always drawn.
         if (!active) {
            this.drawTexturedRect(logoX + (int) ((long) -963314546 ^ -963314546), logoY + (int) ((long) -2040340031 ^ -2040340031), (int) ((long) 461735128 ^ 461735128), (int) ((long) -1189516065 ^ -1189516065), (int) ((long) -357894098 ^ -357893963), (int) ((long) 807163484 ^ 807163504));
         }

         this.drawTexturedRect(logoX + (int) ((long) -614129242 ^ -614129347), logoY + (int) ((long) -1058439614 ^ -1058439614), (int) ((long) -1137745980 ^ -1137745980), (int) ((long) -946206972 ^ -946206935), (int) ((long) -56302478 ^ -56302359), (int) ((long) -2075617771 ^ -2075617735));
      }

      GlStateManager.pushMatrix();
      // The splash is anchored 90 pixels right of center and 70 down, then turned -20 degrees, so
      // the scale below grows around that point.
      GlStateManager.translate((float) (this.width / (int) ((long) 1169981713 ^ 1169981715) + (int) ((long) 1417129192 ^ 1417129138)), 70.0F, 0.0F);
      GlStateManager.rotate(-20.0F, 0.0F, 0.0F, 1.0F);
      // The pulse period is 1000 ms: time modulo 1000 becomes one full sine cycle, so the factor
      // swings between 1.7 and 1.8. Dividing by the text width plus 32 shrinks long splashes.
      // Example: a width of 68 divides by 100, giving a scale of 1.7 to 1.8.
      float splashScale = (1.8F - FastMath.absFloat(FastMath.fastSin(Client.getSystemTime() % (0xce997613e26c62fL ^ 0xce997613e26c5c7L) / 1000.0F * 3.1415927F * 2.0F) * 0.1F)) * 100.0F
              / (this.font.getWidth(this.splashText) + (int) ((long) -383058231 ^ -383058199));
      GlStateManager.scale(splashScale, splashScale, splashScale);
      this.drawCenteredString(this.font, this.splashText, 0.0F, (int) ((long) 931713144 ^ -931713152), (int) ((long) 1584949612 ^ -1584949652));
      GlStateManager.popMatrix();
      String versionText = decrypt26((int) ((long) 649393784 ^ 649381875), 0x9590fbfcc642096cL ^ 0x9fc880c5b658bd04L ^ key);
      // The demo suffix is appended only when not active and the client reports demo mode.
      if (!active && this.client.isDemo()) {
         versionText = versionText + decrypt27((int) ((long) -597948715 ^ -597930212), 0xe731ba240798be4eL ^ 0xc2c0c80455a6f27cL ^ key);
      }

      this.drawString(this.font, versionText, (int) ((long) -1996328239 ^ -1996328237), this.height - (int) ((long) 1587607788 ^ 1587607782), (int) ((long) 964912680 ^ -964912681));
      String copyrightText = decrypt28((int) ((long) 206358131 ^ 206343572), 0x5117721383788a7L ^ 0x722406563f1a46a4L ^ key);
      this.drawString(this.font, copyrightText, this.width - this.font.getWidth(copyrightText) - (int) ((long) -395614696 ^ -395614694), this.height - (int) ((long) 1879452188 ^ 1879452182), (int) ((long) -1208646285 ^ 1208646284));
      // Notice box. The background runs from clipLeft-2, clipTop-2 to clipRight+2, clipBottom-1.
      // The title sits at clipTop and the footer 12 pixels above the first button, so both lines
      // fall inside the 24-pixel box that mouseClicked tests.
      if (!active && this.titleText != null && this.titleText.length() > 0) {
         this.drawRect(this.clipLeft - (int) ((long) 1573968862 ^ 1573968860), this.clipTop - (int) ((long) -1533654681 ^ -1533654683), this.clipRight + (int) ((long) 81323991 ^ 81323989), this.clipBottom - (int) ((long) -1847859281 ^ -1847859282), (int) ((long) 1443064757 ^ 52652981));
         this.drawString(this.font, this.titleText, this.clipLeft, this.clipTop, (int) ((long) 878613243 ^ -878613244));
         this.drawString(this.font, this.footerText, (this.width - this.footerWidth) / (int) ((long) 1414883255 ^ 1414883253), ((Button) this.buttons.get((int) ((long) -1747117568 ^ -1747117568))).y - (int) ((long) -50866360 ^ -50866364), (int) ((long) -1053371897 ^ 1053371896));
      }

      // Buttons are drawn last so they sit above everything painted here.
      super.drawScreen(mouseX, mouseY, partialTicks);
   }

   /**
    * Lets the superclass handle buttons first. Then, if a notice is showing and the click falls
    * inside the clip rectangle (edges included), it opens a confirming ConfirmDialog for linkUrl
    * with id 13, which onToggle handles.
    */
   @Override
   protected void mouseClicked(int mouseX, int mouseY, int mouseButton) throws IOException {
      long key = cryptKey ^ (0x888c09e8448632dcL ^ 0x888c33e0f6dcd3a9L);
      super.mouseClicked(mouseX, mouseY, mouseButton);
      // Same lock that initGui holds while it writes the rectangle, so a click never sees a
      // half-updated set of edges.
      synchronized (this.lock) {
         if (this.titleText.length() > 0 && mouseX >= this.clipLeft && mouseX <= this.clipRight && mouseY >= this.clipTop && mouseY <= this.clipBottom) {
            ConfirmDialog dialog = new ConfirmDialog(this, this.linkUrl, (int) ((long) -1127779805 ^ -1127779794),
                    (int) ((long) 636191451 ^ 636191450) != 0);
            dialog.prepare();
            this.client.displayScreen(dialog);
         }
      }
   }

   /**
    * Creates the call site for one decryptN method. The site's first target is the handle from
    * bootstrapConstantHandle, with its trailing arguments gathered into an Object[] and its
    * lookup, site and name bound in advance. explicitCastArguments adapts the result to the
    * requested (int, long) to String type. Calling that target runs resolveString, which replaces
    * it. Any setup exception becomes a RuntimeException naming the site and type.
    */
   private static CallSite bootstrapString(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         // asCollector packs the call's int and long into the Object[] that resolveString takes as
         // its last parameter.
         MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[(int) ((long) 1152959723 ^ 1152959720)];
         arguments[(int) ((long) -1341425314 ^ -1341425314)] = lookup;
         arguments[(int) ((long) 1156922051 ^ 1156922050)] = site;
         arguments[(int) ((long) -491542200 ^ -491542198)] = name;
         // insertArguments at position 0 binds lookup, site and name in that order, leaving only
         // the collected array open.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                 (int) ((long) 1380185089 ^ 1380185089), arguments), type));
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("flashy/el").append(" : ").append(name).append(" : ")
                 .append(type.toString()).toString(), e);
      }
      return site;
   }

   /**
    * Runs on the first call through a site. It unboxes the int and long, decrypts through
    * decryptString, and then retargets the site to a constant that ignores both arguments. From
    * then on the site returns this first result whatever values are passed. Each decryptN caller
    * passes a pair built only from constants and cryptKey, so its pair never changes.
    */
   private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString(((Integer) arguments[(int) ((long) 1269238391 ^ 1269238391)]).intValue(),
              ((Long) arguments[(int) ((long) 1086009705 ^ 1086009704)]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // The dropped parameter types match the site's (int, long) signature, so the new target
      // keeps the exact type that invokeExact in decryptN requires.
      Class[] parameterTypes = new Class[(int) ((long) 988155705 ^ 988155707)];
      parameterTypes[(int) ((long) 1879414937 ^ 1879414937)] = int.class;
      parameterTypes[(int) ((long) 550638368 ^ 550638369)] = long.class;
      // Later calls return the decrypted string directly
      site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 634851485 ^ 634851485), parameterTypes));
      return value;
   }

   /**
    * The empty body means typed keys have no effect on this screen.
    */
   @Override
   protected void keyTyped(char typedChar, int keyCode) throws IOException {
   }

   @Override
   public boolean isPauseScreen() {
      return (int) ((long) 1121626310 ^ 1121626310) != 0;
   }

   /**
    * Runs on each layout. It creates the 256-pixel background texture, applies date-based splash
    * overrides, and adds the main column (demo or normal) plus a bottom row. It then measures the
    * notice strings under the lock to set the click rectangle, and marks the client as not
    * connected. The rectangle uses buttons.get(0), so the column must be added first.
    */
   @Override
   public void initGui() {
      long key = cryptKey ^ (0x384345aa156a5b23L ^ 0x38431df441011e4fL);
      // 256 by 256 pixels, matching the framebuffer region that renderCubeMap copies and the
      // viewport that renderBackground draws into.
      this.layout = new DynamicTexture((int) ((long) -1999066792 ^ -1999067048), (int) ((long) -1855816066 ^ -1855815810));
      this.backgroundTexture = this.client.getTextureManager().createKey(decrypt29((int) ((long) 131592661 ^ 131582126), 0x9d6b915b040b4db2L ^ 0x8b9efe7c18308f47L ^ key), this.layout);
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date());
      // Calendar fields 2 and 5 are MONTH, which is zero-based (hence the added one), and
      // DAY_OF_MONTH. The three checks are tried in order, and at most one override applies.
      if (calendar.get((int) ((long) -1137404738 ^ -1137404740)) + (int) ((long) -1933938096 ^ -1933938095) == (int) ((long) -69017944 ^ -69017948) && calendar.get((int) ((long) -1968091052 ^ -1968091055)) == (int) ((long) 1188692866 ^ 1188692890)) {
         this.splashText = decrypt30((int) ((long) 1472148897 ^ 1472150347), 0x5a78a094e687c1eL ^ 0x4ad7bceaa526894dL ^ key);
      } else if (calendar.get((int) ((long) -1005149068 ^ -1005149066)) + (int) ((long) -918358657 ^ -918358658) == (int) ((long) 658408900 ^ 658408901) && calendar.get((int) ((long) 1988643682 ^ 1988643687)) == (int) ((long) -1861512210 ^ -1861512209)) {
         this.splashText = decrypt31((int) ((long) -1412367711 ^ -1412373716), 0xfed706af96081e01L ^ 0xbb50aad09ca97c34L ^ key);
      } else if (calendar.get((int) ((long) -1079356707 ^ -1079356705)) + (int) ((long) -1284258848 ^ -1284258847) == (int) ((long) -1712142702 ^ -1712142696) && calendar.get((int) ((long) 1005246518 ^ 1005246515)) == (int) ((long) 1437817347 ^ 1437817372)) {
         this.splashText = decrypt32((int) ((long) 981304740 ^ 981316878), 0x4b5df065a63ed13dL ^ 0x50ed6c5c0b4d1a31L ^ key);
      }

      int spacing = (int) ((long) 2125613381 ^ 2125613405);
      // The column starts a quarter of the way down plus 48. Example: a height of 240 gives top
      // 108, with rows at 108, 132 and 156 for the spacing of 24 passed below.
      int top = this.height / (int) ((long) -1933571879 ^ -1933571875) + (int) ((long) -590747055 ^ -590747039);
      // Demo mode gets the two-button column from addButtons; otherwise addMenuButtonsRow adds
      // three buttons, including extraButton.
      if (this.client.isDemo()) {
         this.addButtons(top, (int) ((long) -1004597777 ^ -1004597769));
      } else {
         this.addMenuButtonsRow(top, (int) ((long) 1968763914 ^ 1968763922));
      }

      // Bottom row, 84 pixels below top. A 98-wide, 20-high Rect with id 0 starts 100 pixels left
      // of center, and the next Rect, id 4, starts 2 right of center, leaving a 4-pixel gap.
      // onButtonClicked maps id 0 to NetStateHandler and id 4 to shutdown.
      this.buttons.add(new Rect((int) ((long) -2011927675 ^ -2011927675), this.width / (int) ((long) 835386469 ^ 835386471) - (int) ((long) -2035895542 ^ -2035895442), top + (int) ((long) 724717407 ^ 724717335) + (int) ((long) -133825186 ^ -133825198), (int) ((long) -1171591168 ^ -1171591070), (int) ((long) 1772168460 ^ 1772168472), StringFormatter.format(decrypt33((int) ((long) -1503640970 ^ -1503628738), 0x86e42387704c5165L ^ 0x96e8658f4ab21aa1L ^ key), new Object[(int) ((long) -1090414700 ^ -1090414700)])));
      this.buttons.add(new Rect((int) ((long) 1996284423 ^ 1996284419), this.width / (int) ((long) 516262248 ^ 516262250) + (int) ((long) -1234485539 ^ -1234485537), top + (int) ((long) 179902060 ^ 179901988) + (int) ((long) -326917666 ^ -326917678), (int) ((long) 1222648836 ^ 1222648934), (int) ((long) -1284364961 ^ -1284364981), StringFormatter.format(decrypt34((int) ((long) 323618536 ^ 323627709), 0xda1622e627c053e7L ^ 0xd3c6bd61dd6f8412L ^ key), new Object[(int) ((long) -936414299 ^ -936414299)])));
      // A TiledBackground with id 5 sits 124 pixels left of center on the same row. Id 5 opens
      // ServerSelectScreen with the language manager.
      this.buttons.add(new TiledBackground((int) ((long) 227806606 ^ 227806603), this.width / (int) ((long) -1701284193 ^ -1701284195) - (int) ((long) 275431603 ^ 275431631), top + (int) ((long) 514100717 ^ 514100645) + (int) ((long) 581979930 ^ 581979926)));
      synchronized (this.lock) {
         this.titleWidth = this.font.getWidth(this.titleText);
         this.footerWidth = this.font.getWidth(this.footerText);
         int maxWidth = Math.max(this.titleWidth, this.footerWidth);
         // Example: for width 320, a title 200 pixels wide and a footer 150 wide give maxWidth
         // 200, clipLeft 60 and clipRight 260.
         this.clipLeft = (this.width - maxWidth) / (int) ((long) 1005846192 ^ 1005846194);
         this.clipTop = ((Button) this.buttons.get((int) ((long) -1972910125 ^ -1972910125))).y - (int) ((long) -1891052746 ^ -1891052754);
         this.clipRight = this.clipLeft + maxWidth;
         this.clipBottom = this.clipTop + (int) ((long) -457585856 ^ -457585832);
      }

      // Called with false on every layout.
      this.client.setConnected((int) ((long) -1243735709 ^ -1243735709) != 0);
   }

   /**
    * Normal-mode column, all 100 pixels left of center: Rect id 1 at top, Rect id 2 one spacing
    * lower, and extraButton with id 14 two spacings lower. These ids match the SaveListScreen,
    * MenuScreen and openNextScreen branches of onButtonClicked.
    */
   private void addMenuButtonsRow(int top, int spacing) {
      long key = cryptKey ^ (0x7524149fbfc92aaL ^ 0x75238bf94f444f6L);
      this.buttons.add(new Rect((int) ((long) 402154509 ^ 402154508), this.width / (int) ((long) 68669843 ^ 68669841) - (int) ((long) 532187161 ^ 532187261), top, StringFormatter.format(decrypt35((int) ((long) -733588371 ^ -733582781), 0x40a3cd9ebbb535ceL ^ 0x495f3c211479e361L ^ key), new Object[(int) ((long) -2030158458 ^ -2030158458)])));
      this.buttons.add(new Rect((int) ((long) 496178176 ^ 496178178), this.width / (int) ((long) 2086946113 ^ 2086946115) - (int) ((long) 42552015 ^ 42551979), top + spacing * (int) ((long) 1126501173 ^ 1126501172), StringFormatter.format(decrypt36((int) ((long) 822083159 ^ 822052198), 0xd6bf3dec98edd48cL ^ 0xea89b8ea4ffd4739L ^ key), new Object[(int) ((long) 1320610990 ^ 1320610990)])));
      this.buttons.add(this.extraButton = new Button((int) ((long) -1078307993 ^ -1078307991), this.width / (int) ((long) 578485734 ^ 578485732) - (int) ((long) -1299295167 ^ -1299295195), top + spacing * (int) ((long) 1225863024 ^ 1225863026), StringFormatter.format(decrypt37((int) ((long) -582833738 ^ -582841564), 0xff9ba13be5b625c4L ^ 0x954cea93789defc3L ^ key), new Object[(int) ((long) -1217318644 ^ -1217318644)])));
   }

   // Decodes modified UTF-8 style bytes into a string
   private static String decodeBytes(byte[] bytes) {
      // Each byte is read as 0 to 255. Values below 0xC0 become one char. From 0xC0 to 0xDF, a
      // two-byte char is built from the low five bits shifted by six plus the next byte's low six
      // bits. A lead byte of 0xE0 or above starts a three-byte char (four bits shifted by 12, then
      // six and six) when two more bytes remain, and is dropped otherwise. Example: 0xC3 0xA9
      // gives (0x03 << 6) | 0x29 = 0xE9.
      int count = (int) ((long) 73858543 ^ 73858543);
      int length = bytes.length;
      // Sized for the worst case of one char per byte; the returned string uses only the count
      // chars actually written.
      char[] chars = new char[length];

      for (int index = (int) ((long) -1582031667 ^ -1582031667); index < length; ++index) {
         int value = (int) ((long) -599039961 ^ -599039784) & bytes[index];
         if (value < (int) ((long) 572437208 ^ 572437016)) {
            chars[count++] = (char) value;
         } else if (value < (int) ((long) -950488561 ^ -950488337)) {
            char high = (char) ((char) (value & (int) ((long) 1608990648 ^ 1608990631))
                    << (int) ((long) 317326869 ^ 317326867));
            ++index;
            chars[count++] = (char) (high | (char) (bytes[index] & (int) ((long) -1479360522 ^ -1479360567)));
         } else if (index < length - (int) ((long) -774754873 ^ -774754875)) {
            char high = (char) ((char) (value & (int) ((long) 1622531855 ^ 1622531840))
                    << (int) ((long) -1456477447 ^ -1456477451));
            ++index;
            char middle = (char) (high | (char) (bytes[index] & (int) ((long) 241043459 ^ 241043516))
                    << (int) ((long) 1869675291 ^ 1869675293));
            ++index;
            chars[count++] = (char) (middle | (char) (bytes[index] & (int) ((long) -1028517740 ^ -1028517717)));
         }
      }

      return new String(chars, (int) ((long) -1190329267 ^ -1190329267), count);
   }

   /**
    * One blur step. It copies the 256 by 256 corner of the current framebuffer into
    * backgroundTexture, then draws that texture back over the screen three times. Each pass shifts
    * the first texture coordinate by -1/256, 0 or +1/256, with alpha 1, 1/2 and 1/3, and writes to
    * the alpha channel stay off. Each call blurs what the previous call left.
    */
   private void renderCubeMap(float partialTicks) {
      this.client.getTextureManager().register(this.backgroundTexture);
      GL11.glTexParameteri((int) ((long) -757221893 ^ -757221350), (int) ((long) 1548792132 ^ 1548785989), (int) ((long) -789427111 ^ -789419432));
      GL11.glTexParameteri((int) ((long) 1564644373 ^ 1564645876), (int) ((long) -2017643402 ^ -2017649546), (int) ((long) 206663665 ^ 206653936));
      // Copies into level 0 of the bound texture, starting at offset 0,0, from framebuffer origin
      // 0,0. The region is 256 by 256, the same area that renderBackground's viewport renders
      // into.
      GL11.glCopyTexSubImage2D((int) ((long) -2103226395 ^ -2103229948), (int) ((long) 623926753 ^ 623926753), (int) ((long) 211695417 ^ 211695417), (int) ((long) 886539976 ^ 886539976), (int) ((long) -2115587188 ^ -2115587188), (int) ((long) 1574134176 ^ 1574134176), (int) ((long) 1024566236 ^ 1024565980), (int) ((long) -1470731447 ^ -1470731703));
      GlStateManager.enableBlend();
      GlStateManager.blendFuncSeparate((int) ((long) 111210072 ^ 111209818), (int) ((long) -369021201 ^ -369021460), (int) ((long) 976167974 ^ 976167975), (int) ((long) -401244523 ^ -401244523));
      // Alpha writes stay off during the passes so the stacked translucent quads change only
      // colour; the end of the method turns them back on.
      GlStateManager.colorMask((int) ((long) 996745391 ^ 996745390) != 0, (int) ((long) 868732400 ^ 868732401) != 0,
              (int) ((long) -336057143 ^ -336057144) != 0, (int) ((long) 807250449 ^ 807250449) != 0);
      RenderManager renderManager = RenderManager.getInstance();
      VertexBuilder builder = renderManager.getState();
      // Initialized once, outside the loop, so all three passes go into one batch drawn by the
      // single renderFrame after it.
      builder.initialize((int) ((long) -100398439 ^ -100398434), VertexFormats.POSITION_TEX_COLOR);
      GlStateManager.disableAlpha();
      int passes = (int) ((long) 1704001968 ^ 1704001971);

      for (int pass = (int) ((long) -1206129746 ^ -1206129746); pass < passes; ++pass) {
         float alpha = 1.0F / (pass + (int) ((long) 1130086225 ^ 1130086224));
         int screenWidth = this.width;
         int screenHeight = this.height;
         // passes/2 is 1 by integer division, so shift is (pass - 1)/256: -1/256, 0 and +1/256 for
         // the three passes.
         float shift = (pass - passes / (int) ((long) 1354225576 ^ 1354225578)) / 256.0F;
         builder.putPosition((double) screenWidth, (double) screenHeight, (double) this.zLevel).putScaledTexCoords(0.0F + shift, 1.0D).putColorRgba(1.0F, 1.0F, 1.0F, alpha).nextVertex();

         builder.putPosition(screenWidth, 0.0D, this.zLevel).putScaledTexCoords(1.0F + shift, 1.0D).putColorRgba(1.0F, 1.0F, 1.0F, alpha).nextVertex();

         builder.putPosition(0.0D, 0.0D, this.zLevel).putScaledTexCoords(1.0F + shift, 0.0D).putColorRgba(1.0F, 1.0F, 1.0F, alpha).nextVertex();

         builder.putPosition(0.0D, screenHeight, this.zLevel).putScaledTexCoords(0.0F + shift, 0.0D).putColorRgba(1.0F, 1.0F, 1.0F, alpha).nextVertex();
      }

      renderManager.renderFrame();
      GlStateManager.enableAlpha();
      GlStateManager.colorMask((int) ((long) -170288943 ^ -170288944) != 0, (int) ((long) 482272660 ^ 482272661) != 0,
              (int) ((long) 42497707 ^ 42497706) != 0, (int) ((long) 281101568 ^ 281101569) != 0);
   }

   private static Throwable unwrap(Throwable thrown) {
      return thrown;
   }

   /**
    * Unbinds any framebuffer object (binding 0) when framebuffers are supported, and renders the
    * panorama into a 256 by 256 viewport. It blurs the result with seven renderCubeMap calls,
    * restores the full display viewport, and draws the texture over the whole screen. The texture
    * coordinates are cropped around its center so the aspect ratio is kept.
    */
   private void renderBackground(int mouseX, int mouseY, float partialTicks) {
      if (Options.isFramebufferSupported()) Options.bindFramebuffer(Options.FRAMEBUFFER, 0);
      GlStateManager.viewport((int) ((long) 1933030176 ^ 1933030176), (int) ((long) -519312402 ^ -519312402), (int) ((long) -281163313 ^ -281163569), (int) ((long) -1642568111 ^ -1642567855));
      this.renderPanorama(mouseX, mouseY, partialTicks);
      // Seven calls in a row; each copies what the one before it drew, so the blur builds up. The
      // number of calls sets the blur strength.
      this.renderCubeMap(partialTicks);
      this.renderCubeMap(partialTicks);
      this.renderCubeMap(partialTicks);
      this.renderCubeMap(partialTicks);
      this.renderCubeMap(partialTicks);
      this.renderCubeMap(partialTicks);
      this.renderCubeMap(partialTicks);
      this.client.getFramebuffer().bindTexture((int) ((long) -473243450 ^ -473243449) != 0);
      GlStateManager.viewport((int) ((long) 489654477 ^ 489654477), (int) ((long) 2019756479 ^ 2019756479), this.client.displayWidth, this.client.displayHeight);
      // The scale divides 120 by the larger screen side, so at most 120/256 of the texture shows
      // on each side of center. Example: 480 by 270 gives scale 0.25, heightScale 67.5/256 ≈ 0.26
      // and widthScale 120/256 ≈ 0.47.
      float scale = this.width > this.height ? 120.0F / this.width : 120.0F / this.height;
      float heightScale = this.height * scale / 256.0F;
      float widthScale = this.width * scale / 256.0F;
      int screenWidth = this.width;
      int screenHeight = this.height;
      RenderManager renderManager = RenderManager.getInstance();
      VertexBuilder builder = renderManager.getState();
      builder.initialize((int) ((long) 627712276 ^ 627712275), VertexFormats.POSITION_TEX_COLOR);
      // Texture axes are swapped against the screen. Screen height runs along the first texture
      // coordinate and screen width along the second, and both coordinates shrink as x and y grow.
      builder.putPosition(0.0D, screenHeight, this.zLevel).putScaledTexCoords(0.5F - heightScale, 0.5F + widthScale).putColorRgba(1.0F, 1.0F, 1.0F, 1.0F).nextVertex();

      builder.putPosition((double) screenWidth, (double) screenHeight, (double) this.zLevel).putScaledTexCoords(0.5F - heightScale, 0.5F - widthScale).putColorRgba(1.0F, 1.0F, 1.0F, 1.0F).nextVertex();

      builder.putPosition(screenWidth, 0.0D, this.zLevel).putScaledTexCoords(0.5F + heightScale, 0.5F - widthScale).putColorRgba(1.0F, 1.0F, 1.0F, 1.0F).nextVertex();

      builder.putPosition(0.0D, 0.0D, this.zLevel).putScaledTexCoords(0.5F + heightScale, 0.5F + widthScale).putColorRgba(1.0F, 1.0F, 1.0F, 1.0F).nextVertex();

      renderManager.renderFrame();
   }

   @Override
   public void tick() {
      // Adds one per call; renderPanorama turns this count into rotation angles.
      this.tickCount += (int) ((long) -1533440442 ^ -1533440441);
   }

   private void openNextScreen() {
      // Reached only from the id 14 branch of onButtonClicked, while extraButton is visible.
      new ScreenOpener().open(this);
   }

   /**
    * Maps index and key to a slot, decrypts that slot once, and returns the cached text on later
    * calls. Each thread keeps its own cipher, key factory and IV in cipherCache, created on first
    * use. A slot outside 0 to 34 throws ArrayIndexOutOfBoundsException, and every failure is
    * rethrown unchecked.
    */
   private static String decryptString(int index, long key) {
      try {
         // The mask is 0x7FFF, so only the key's low 15 bits join the index and the fixed constant
         // in the XOR.
         int slot = index ^ (int) (key & (0xe64d8b5b163a2293L ^ 0xe64d8b5b163a5d6cL))
                 ^ (int) ((long) -627457464 ^ -627452834);
         // Two threads may both find the slot empty and decrypt it. The same input gives the same
         // text, so either store leaves an equal result.
         if (decryptedCache[slot] == null) {
            Object[] cipherParts;

            try {
               // Keying by thread id gives each thread its own Cipher, since one Cipher instance
               // cannot serve two threads at once.
               Long threadId = Thread.currentThread().getId();
               cipherParts = (Object[]) cipherCache.get(threadId);
               if (cipherParts == null) {
                  cipherParts = new Object[(int) ((long) -30224281 ^ -30224284)];
                  cipherParts[(int) ((long) 525153209 ^ 525153209)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherParts[(int) ((long) 559739920 ^ 559739921)] = SecretKeyFactory.getInstance("DES");
                  cipherParts[(int) ((long) 353780370 ^ 353780368)] = new IvParameterSpec(new byte[(int) ((long) -336444206 ^ -336444198)]);
                  cipherCache.put(threadId, cipherParts);
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/el", e);
            }

            // Same byte layout as in the static initializer: the long's eight bytes, most
            // significant first.
            byte[] keyBytes = new byte[(int) ((long) 1672294364 ^ 1672294356)];
            keyBytes[(int) ((long) 114912932 ^ 114912932)] = (byte) ((int) (key >>> (int) ((long) -560203209 ^ -560203249)));

            for (int position = (int) ((long) 1572691349 ^ 1572691348); position < (int) ((long) -1992607578 ^ -1992607570); ++position) {
               keyBytes[position] = (byte) ((int) ((key << position * (int) ((long) -1490713885 ^ -1490713877)) >>> (int) ((long) 2012147950 ^ 2012147926)));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) cipherParts[(int) ((long) -1942219361 ^ -1942219362)]).generateSecret(spec);
            ((Cipher) cipherParts[(int) ((long) 460245921 ^ 460245921)]).init((int) ((long) -697070576 ^ -697070574), secretKey, (IvParameterSpec) cipherParts[(int) ((long) 2009908853 ^ 2009908855)]);
            // ISO-8859-1 turns each stored char back into exactly one ciphertext byte.
            byte[] encrypted = encryptedStrings[slot].getBytes("ISO-8859-1");
            decryptedCache[slot] = decodeBytes(((Cipher) cipherParts[(int) ((long) 462822515 ^ 462822515)]).doFinal(encrypted));
         }

         return decryptedCache[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * The unchecked cast to T is erased, so any Throwable, checked or not, is thrown as it is,
    * without wrapping. The RuntimeException return type lets callers write throw rethrow(e) so the
    * compiler sees the path end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
      throw (T) throwable;
   }

   /**
    * Cell 0 holds the call site used for the logoTexture path. The first caller links it through
    * CallSiteLinkage.site with the handle from bootstrapSiteHandle and the (int, long) to String
    * type. keep stores the first result by compareAndSet, so threads racing here end up sharing
    * one site. A LinkageError is stored too, and get rethrows it on this and every later call.
    */
   private static String decrypt0(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs the static types to match the site type exactly, int and long in and
         // String out, which the cast to String supplies.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         // pass rethrows without wrapping, so exceptions from decryption reach the caller
         // unchanged.
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 1 caches a handle to a static method of this class, looked up with the (Lookup, String,
    * MethodType) to CallSite type, the same type as bootstrapString. failure turns a
    * ReflectiveOperationException into the matching LinkageError. That error is stored, so every
    * later call rethrows it.
    */
   private static MethodHandle bootstrapSiteHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(MainMenuScreen.class, "", bootstrapSiteType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * The shape that CallSiteLinkage.site expects of a bootstrap: lookup, name and type in,
    * CallSite out.
    */
   private static MethodType bootstrapSiteType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Type of every decryptN site. CallSiteLinkage.site checks the linked target against it, and
    * invokeExact in each decryptN depends on it.
    */
   private static MethodType stringSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 2; the same lazy link-then-invoke pattern as decrypt0, used for the overlayTexture path.
    */
   private static String decrypt1(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 3; gives the path for panorama face 0, the face drawn without any extra rotation.
    */
   private static String decrypt2(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 4; gives the path for panorama face 1, turned 90 degrees about Y.
    */
   private static String decrypt3(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 5; gives the path for panorama face 2, turned 180 degrees about Y.
    */
   private static String decrypt4(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 6; gives the path for panorama face 3, turned -90 degrees about Y.
    */
   private static String decrypt5(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 7; gives the path for panorama face 4, turned 90 degrees about X.
    */
   private static String decrypt6(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 8; gives the path for panorama face 5, turned -90 degrees about X.
    */
   private static String decrypt7(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 9; supplies the last of the three versionLabel pieces, appended after
    * Alignment.TRAILING.
    */
   private static String decrypt8(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(9, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 10; supplies the middle versionLabel piece, between the two Alignment values.
    */
   private static String decrypt9(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(10, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 11; supplies the first versionLabel piece, the text the StringBuilder starts with.
    */
   private static String decrypt10(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(11, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 12; supplies the format text for the id 11 Rect that addButtons places at top.
    */
   private static String decrypt11(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(12, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 13; supplies the format text for lastButton, the id 12 button in addButtons.
    */
   private static String decrypt12(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(13, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 14; supplies the profile entry name that addButtons looks up to decide whether
    * lastButton stays enabled.
    */
   private static String decrypt13(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(14, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 15; supplies the first string argument that the id 11 branch passes to launchServer.
    */
   private static String decrypt14(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(15, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 16; supplies the second string argument of that launchServer call.
    */
   private static String decrypt15(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(16, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 17; supplies the entry name that the id 12 branch of onButtonClicked loads from the
    * profile store.
    */
   private static String decrypt16(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(17, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 18; supplies the name given to isValid after a confirmed id 12 dialog in onToggle.
    */
   private static String decrypt17(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(18, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 19; supplies the class name that onToggle resolves with Class.forName before opening
    * linkUrl.
    */
   private static String decrypt18(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(19, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 20; supplies the name of the no-argument static method that yields the instance onToggle
    * calls next.
    */
   private static String decrypt19(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(20, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 21; supplies the name of the URI-taking method that onToggle invokes with linkUrl.
    */
   private static String decrypt20(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(21, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 22; supplies the message logged when opening linkUrl fails in onToggle.
    */
   private static String decrypt21(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(22, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 23; supplies the fallback splash that the constructor sets before reading the resource
    * lines.
    */
   private static String decrypt22(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(23, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 24; supplies the format text that becomes titleText when the OpenGL check fails.
    */
   private static String decrypt23(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(24, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 25; supplies the format text that becomes footerText in the same case.
    */
   private static String decrypt24(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(25, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 26; supplies linkUrl, set only together with the notice title and footer.
    */
   private static String decrypt25(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(26, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 27; supplies the base version text drawn at the bottom left by drawScreen.
    */
   private static String decrypt26(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(27, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 28; supplies the suffix appended to that version text in demo mode when not active.
    */
   private static String decrypt27(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(28, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decrypt28(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(29, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 30 caches a handle with resolveString's shape, (Lookup, MutableCallSite, String,
    * Object[]) to Object. bootstrapString binds its first three arguments. Reflective failures are
    * stored as LinkageErrors, as in bootstrapSiteHandle.
    */
   private static MethodHandle bootstrapConstantHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(30, MethodHandles.lookup().findStatic(MainMenuScreen.class, "", constantSiteType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(30, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(30, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Must match resolveString's parameters exactly, since the lookup above is by name and this
    * type.
    */
   private static MethodType constantSiteType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 31; supplies the name under which initGui registers the layout texture as
    * backgroundTexture.
    */
   private static String decrypt29(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(31, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(31, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 32; supplies the splash used when the first calendar check in initGui matches.
    */
   private static String decrypt30(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(32, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(32, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 33; supplies the splash for the second calendar check, tried only if the first fails.
    */
   private static String decrypt31(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(33, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(33, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 34; supplies the splash for the third calendar check, tried only if the first two fail.
    */
   private static String decrypt32(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(34, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(34, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 35; supplies the format text for the id 0 Rect on the bottom row.
    */
   private static String decrypt33(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(35, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(35, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 36; supplies the format text for the id 4 Rect on the bottom row.
    */
   private static String decrypt34(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(36, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(36, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 37; supplies the format text for the id 1 Rect at the top of the normal column.
    */
   private static String decrypt35(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(37, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(37, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 38; supplies the format text for the id 2 Rect one spacing below it.
    */
   private static String decrypt36(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(38, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(38, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 39, the last of the 40 cells; supplies the format text for extraButton, id 14.
    */
   private static String decrypt37(int value, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(39, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(39, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Holds one lazily linked value per cell: 40 cells, covering the 38 decryptN sites and the two
    * bootstrap handles. Once a cell is set it never changes. keep writes only into an empty cell
    * and returns whatever the cell holds, and get either returns the value or rethrows the stored
    * error.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(40);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet only replaces null, so when two threads link the same cell, the loser's
         // result is thrown away and both return the winner's.
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         // A stored error is rethrown on every call, so a site that failed to link keeps failing
         // the same way instead of retrying.
         if (error != null) throw error;
         return value;
      }

      /**
       * Runs the bootstrap with (lookup, name, type). It rejects a result that is not a CallSite,
       * and a target whose type differs from arguments[2], the requested type. Errors pass through
       * as they are; any other throwable is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) throw new ClassCastException();
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Converts a reflective failure into the nearest LinkageError. A LinkageError cause is
       * returned as it is. Otherwise the exception type picks IllegalAccessError,
       * NoSuchMethodError or NoSuchFieldError, with IncompatibleClassChangeError for anything
       * else. The original cause, or the exception itself, is attached.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
         if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
         if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same erased-cast rethrow as the outer rethrow, letting linked calls raise checked
       * exceptions without wrapping.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
