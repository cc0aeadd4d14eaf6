/*
 * Builds and drives a chain of offscreen render passes from a JSON resource. The constructor
 * captures the target frame's size, builds an orthographic projection and calls load, which first
 * creates named frames from one array and then, from a second array, creates layers that join
 * input and output frames and set values on each layer's program. scroll folds successive scroll
 * positions into an offset kept at or below 20 and renders every layer in list order with that
 * offset divided by 20. resize rebuilds the projection and resizes the full-size frames, and
 * dispose calls dispose on the map's frames and empties the layer list. The strings handed to
 * JsonUtil and used in error messages come from decryptStringN helpers, which link a call site
 * once, cache it in CallSiteLinkage.cells and resolve text from a DES-encrypted static table, with
 * ConfigException collecting the array index and resource path as errors travel outward.
 */
package flashy;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.IOUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Matrix4f;

public class ParallaxBackground
{
   /**
    * Current frame height: the default height for frames declared in the config and, together with
    * width, the size a frame must have to join visibleTextures. The constructor sets it from the
    * target's viewHeight and resize from its textureHeight.
    */
   private int height;
   /**
    * Orthographic matrix rebuilt by updateProjection from the target's texture size and handed to
    * every layer in resize.
    */
   private Matrix4f projection;
   /**
    * Target frame passed to the constructor. findTexture returns it for one reserved name, and it
    * is not stored in textures, so dispose does not call dispose on it.
    */
   private Frame texture;
   /**
    * Class-wide base value that each method XORs with its own constant to form the local long it
    * passes as the second argument to decryptStringN.
    */
   private static final long key = KeyDerivation.create(0xed79e17980d5df56L ^ 0x7ce641c87ea6392bL,
         0x10a83273f9eb46cL ^ 0x2a66935a6fa76db3L, MethodHandles.lookup().lookupClass())
         .derive(0xb9566b6fde4d70f5L ^ 0xb956ffade0875832L);
   /**
    * Encrypted string table filled once by the static initializer; decrypt reads an entry by index
    * and decrypts it on first use.
    */
   private static final String[] encodedStrings;
   /**
    * Per-index cache of decrypted text. A slot stays null until decrypt fills it, and later calls
    * return the cached string.
    */
   private static final String[] decodedStrings;
   /**
    * Current frame width, the default width for config frames and one half of the full-size test
    * in addTexture.
    */
   private int width;
   /**
    * Frames whose size equalled width and height when addTexture made them; resize sets these, and
    * only these, to the new size.
    */
   private final List<Frame> visibleTextures;
   /**
    * Scroll accumulated across scroll calls and reduced in steps of 20 so it stays at or below 20;
    * layers receive it divided by 20.
    */
   private float scrollOffset;
   /**
    * Scroll value from the previous call, used to tell forward motion from a wrap back past 1.0.
    */
   private float lastScroll;
   /**
    * Source of the JSON config and of the optional image resources a layer entry may name.
    */
   private ResourceManager3 resourceManager;
   /**
    * Frames by config name, filled by addTexture and read by findTexture and getTexture; a second
    * frame under the same name replaces the first here.
    */
   private final Map<String, Frame> textures;
   private static boolean assertionsOff;
   /**
    * Cipher objects for decrypt, keyed by the calling thread's id so each thread builds its own
    * Cipher, key factory and IV once.
    */
   private static final Map<Long, Object[]> cipherCache = new HashMap<>((int) ((long) -471386139 ^ -471386136));
   /**
    * Layers in the order the config declares them; addLayer appends, applySprite always works on
    * the last one, and scroll renders them front to back.
    */
   private final List<Layer3> layers = Lists.newArrayList();
   /**
    * String form of the config's resource location, captured at construction and returned by
    * getSource.
    */
   private String source;

   // Decrypts the packed string table.
   static
   {
      try
      {
         // The table's DES key comes from the class key XORed with a fixed constant, so it changes
         // whenever key does.
         long keyBits = key ^ (0x10d6b79d35189fb7L ^ 0x10d6876034fdcecbL);
         // CBC with PKCS5 padding matches the Cipher that decrypt builds for single entries, so
         // both paths read the same ciphertext format.
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int) ((long) 1459929971 ^ 1459929969);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // Builds the DES key bytes from keyBits: the first byte comes from a right shift, each
         // later byte from shifting keyBits left by a multiple of its index and then right, so
         // each byte takes a different slice of the long.
         byte[] bytes = new byte[(int) ((long) -844271256 ^ -844271264)];
         bytes[(int) ((long) -1817269687 ^ -1817269687)] = (byte) (keyBits
               >>> (int) ((long) -1250423417 ^ -1250423361));
         int k = (int) ((long) -1593360153 ^ -1593360154);
         while (k < (int) ((long) 440602504 ^ 440602496))
         {
            bytes[k] = (byte) (keyBits << k * (int) ((long) -1710649485 ^ -1710649477)
                  >>> (int) ((long) -1936249483 ^ -1936249523));
            ++k;
            if (assertionsOff) throw null;
         }
         // The IV array is freshly allocated, so both this block and decrypt start CBC from the
         // same IV.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(bytes)),
               new IvParameterSpec(new byte[(int) ((long) -1238162680 ^ -1238162688)]));
         // Output table; count walks it as chunks are decoded, one entry per chunk.
         String[] strings = new String[(int) ((long) -1515827479 ^ -1515827508)];
         int count = (int) ((long) 945162865 ^ 945162865);
         String data = "";
         int length = "".length();
         int chunkLength = (int) ((long) -117863073 ^ -117863041);
         int offset = (int) ((long) 1912154324 ^ -1912154325);
         decode:
         while (true)
         {
            offset++;
            // Chunks are laid out back to back, each followed by one char that holds the length of
            // the next chunk, which is read at the chunkLength assignments below.
            String chunk = data.substring(offset, offset + chunkLength);
            int stage = (int) ((long) 369313649 ^ -369313650);
            if (assertionsOff) throw null;
            do
            {
               // ISO-8859-1 turns each char into exactly one byte, keeping the ciphertext bytes
               // intact, and intern lets equal decoded strings share one instance.
               String decoded = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               // The default branch handles the first data segment: after its last chunk it loads
               // the next segment's data, length, chunk length and offset, and stage becomes 0;
               // case 0 ends the whole decode after the last chunk of its segment.
               switch (stage)
               {
                  case 0:
                     strings[count++] = decoded;
                     if ((offset += chunkLength) < length)
                     {
                        // The char right after a chunk gives the next chunk's length; offset then
                        // moves past it through the increment at the top of the next round.
                        chunkLength = data.charAt(offset);
                        if (assertionsOff) throw null;
                        break;
                     }
                     if (assertionsOff) throw null;
                     break decode;
                  default:
                     strings[count++] = decoded;
                     if ((offset += chunkLength) < length)
                     {
                        chunkLength = data.charAt(offset);
                        if (assertionsOff) throw null;
                        continue decode;
                     }
                     data = "";
                     length = "".length();
                     chunkLength = (int) ((long) -1732468550 ^ -1732468582);
                     offset = (int) ((long) -1484457029 ^ 1484457028);
                     break;
               }
               offset++;
               chunk = data.substring(offset, offset + chunkLength);
               stage = (int) ((long) 1615869468 ^ 1615869468);
            } while (!assertionsOff);
            throw null;
         }
         // Published only after every chunk decoded, so a failure leaves the class unloadable
         // rather than half-filled.
         encodedStrings = strings;
         decodedStrings = new String[(int) ((long) 1815346012 ^ 1815346041)];
      } catch (Throwable t)
      {
         // Any failure, checked or not, leaves the static initializer unchanged through rethrow,
         // which the JVM reports as an initialization error for the class.
         throw rethrow(t);
      }
   }

   /**
    * Rebuilds the projection from the target's texture size, gives it to each layer in order, then
    * sets each full-size frame in visibleTextures to w by h. Layers get the matrix before frames
    * are resized; frames made at another size in the config keep their size.
    */
   public void resize(int w, int h)
   {
      try
      {
         // width and height come from the target's texture size here, not from w and h, so later
         // config-sized checks in addTexture compare against the target.
         this.width = this.texture.textureWidth;
         this.height = this.texture.textureHeight;
         // Must run before the layer loop, because each layer receives the new matrix object, not
         // a reference to the field.
         this.updateProjection();
         Iterator<Layer3> iterator = this.layers.iterator();
         if (assertionsOff) throw null;
         while (iterator.hasNext())
         {
            Layer3 layer = iterator.next();
            layer.setTransform(this.projection);
         }
         // Every frame in this list is resized; frames listed only in textures are left alone.
         Iterator<Frame> textureIterator = this.visibleTextures.iterator();
         if (assertionsOff) throw null;
         while (true)
         {
            try
            {
               if (!textureIterator.hasNext())
               {
                  return;
               }
            } catch (JsonSyntaxException jsonSyntaxException)
            {
               throw passThrough(jsonSyntaxException);
            }
            Frame texture = textureIterator.next();
            texture.setSize(w, h);
         }
      } catch (Throwable t)
      {
         throw rethrow(t);
      }
   }

   /**
    * Makes a MutableCallSite of the requested type whose target calls the handle from
    * bootstrapHandle with the lookup, the site itself and the name bound in front and the call's
    * own arguments gathered into an Object[]. Passing the site lets the called method replace its
    * own target later. Any failure in building the chain becomes a RuntimeException naming the
    * site's name and type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
   {
      MutableCallSite callSite = new MutableCallSite(type);
      try
      {
         // asCollector packs the call's arguments, as many as the site type has, into the trailing
         // Object[] parameter of bootstrapType().
         MethodHandle methodHandle = bootstrapHandle()
               .asCollector(Object[].class, type.parameterCount());
         // Holds the three leading values, lookup, call site and name, that insertArguments binds
         // ahead of the collected array.
         Object[] objects = new Object[(int) ((long) -881890791 ^ -881890790)];
         objects[(int) ((long) -1662503282 ^ -1662503282)] = lookup;
         objects[(int) ((long) 511647003 ^ 511647002)] = callSite;
         objects[(int) ((long) 1516181879 ^ 1516181877)] = name;
         MethodHandle boundHandle = MethodHandles.insertArguments(methodHandle,
               (int) ((long) 808204626 ^ 808204626), objects);
         // explicitCastArguments converts the Object result and the boxed arguments to the exact
         // type the site was created with, which setTarget requires.
         MethodHandle castHandle = MethodHandles.explicitCastArguments(boundHandle, type);
         callSite.setTarget(castHandle);
      } catch (Exception e)
      {
         // The message carries the site name and type so a failed link can be matched to its call.
         String message = "flashy/mp" + " : " + name + " : " + type.toString();
         throw new RuntimeException(message, e);
      }
      if (assertionsOff) throw null;
      return callSite;
   }

   /**
    * Decrypts the string for the slot and seed in args, then points the call site at a constant
    * handle for that string, so every later call through the site returns the cached text without
    * touching the cipher. The first call returns the value directly.
    */
   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite callSite, String name,
         Object[] args)
   {
      // The two collected arguments arrive boxed: an Integer slot first, then a Long seed,
      // matching decryptType's int and long.
      String value = decrypt(((Integer) args[(int) ((long) -335814036 ^ -335814036)]).intValue(),
            ((Long) args[(int) ((long) 1689422796 ^ 1689422797)]).longValue());
      MethodHandle methodHandle = MethodHandles.constant(String.class, value);
      Class[] parameterTypes = new Class[(int) ((long) 820674924 ^ 820674926)];
      parameterTypes[(int) ((long) 663071676 ^ 663071676)] = int.class;
      parameterTypes[(int) ((long) -1121118359 ^ -1121118360)] = long.class;
      // dropArguments makes the constant handle accept and ignore an int and a long again, so its
      // type still matches the site and setTarget accepts it.
      MethodHandle droppingHandle = MethodHandles.dropArguments(methodHandle,
            (int) ((long) 1916529662 ^ 1916529662), parameterTypes);
      callSite.setTarget(droppingHandle);
      return value;
   }

   /**
    * Resolves a frame name from the config: null gives null, one reserved name gives the target
    * frame, and any other name is looked up in textures, giving null when absent, which parseLayer
    * turns into errors or a file lookup.
    */
   private Frame findTexture(String string)
   {
      try
      {
         // Local key mixed into the decryptString0 argument; each method derives its own with a
         // different constant.
         long l = key ^ (0xda2db93c2a02db72L ^ 0xda2d8abcd92bb2a4L);
         try
         {
            return string == null ? null
                  : (string.equals(decryptString0((int) ((long) -2092399241 ^ -2092382721),
                        0xde6f1e7e59960b85L ^ 0xdd694c7eec6d8cd1L ^ l)) ? this.texture
                              : (Frame) this.textures.get(string));
         } catch (JsonSyntaxException jsonSyntaxException)
         {
            throw passThrough(jsonSyntaxException);
         }
      } catch (Throwable t2)
      {
         throw rethrow(t2);
      }
   }

   /**
    * Advances the shared offset by how far scroll moved since the last call and renders each layer
    * at offset/20. A value below the previous one is read as a wrap past 1.0: with lastScroll 0.9
    * and scroll 0.1 the offset grows by 0.1 + 0.1 = 0.2, while a move from 0.3 to 0.5 adds 0.2
    * directly.
    */
   public void scroll(float scroll)
   {
      try
      {
         long l = key ^ (0x10809279246d5bf6L ^ 0x1080adbecc6521ceL);
         try
         {
            // Wrap case: the distance left to 1.0 plus the distance from 0 to the new value.
            if (scroll < this.lastScroll)
            {
               this.scrollOffset += 1.0F - this.lastScroll;
               this.scrollOffset += scroll;
               if (assertionsOff) throw null;
            } else
            {
               this.scrollOffset += scroll - this.lastScroll;
            }
         } catch (JsonSyntaxException e)
         {
            throw passThrough(e);
         }
         // Stored after the offset update so the next call measures from this position.
         this.lastScroll = scroll;
         if (assertionsOff) throw null;
         // Keeps the offset at or below 20 by subtracting whole steps of 20: 45.5 becomes 25.5 and
         // then 5.5, while exactly 20 stays 20.
         while (this.scrollOffset > 20.0F)
         {
            this.scrollOffset -= 20.0F;
         }
         Iterator<Layer3> layerIterator = this.layers.iterator();
         if (assertionsOff) throw null;
         while (true)
         {
            try
            {
               if (!layerIterator.hasNext()) break;
            } catch (JsonSyntaxException e)
            {
               throw passThrough(e);
            }
            Layer3 layer = layerIterator.next();
            // Dividing by 20 maps the offset into layer time; an offset of 5 gives 0.25 and an
            // offset of 20 gives 1.0.
            layer.render(this.scrollOffset / 20.0F);
         }
      } catch (Throwable t2)
      {
         throw rethrow(t2);
      }
   }

   /**
    * Turns one entry of the frame array into a frame. A bare string names a full-size frame; an
    * object gives a name plus optional width and height, which default to the current width and
    * height. Only the object form rejects a name already in textures, with a ConfigException that
    * begins with the name.
    */
   private void parseTexture(JsonElement jsonElement) throws ConfigException
   {
      try
      {
         long l = key ^ (0x5ee55c241722de2L ^ 0x5ee0733cb306d49L);
         // String form: no duplicate check here, so a repeated name replaces the earlier frame in
         // textures.
         if (JsonUtil.isStringValue(jsonElement))
         {
            this.addTexture(jsonElement.getAsString(), this.width, this.height);
            if (assertionsOff) throw null;
            return;
         }
         JsonObject jsonObject = JsonUtil.asJsonObject(jsonElement,
               decryptString1((int) ((long) -2099245194 ^ -2099231706),
                     0x3f3f430135be27ddL ^ 0x2ad58c16dc10206L ^ l));
         String string = JsonUtil.getString(jsonObject,
               decryptString2((int) ((long) 915731328 ^ 915733279),
                     0xd68958820f805dc2L ^ 0xaece25340569bbcaL ^ l));
         // Missing width or height falls back to the current size, so an object with only a name
         // still makes a full-size frame that resize will track.
         int frameWidth = JsonUtil.getIntOrDefault(jsonObject,
               decryptString3((int) ((long) -439677417 ^ -439678334),
                     0x2bc2b9f79adacfb4L ^ 0x22638f73a41525bdL ^ l),
               this.width);
         int frameHeight = JsonUtil.getIntOrDefault(jsonObject,
               decryptString4((int) ((long) -1598255731 ^ -1598235247),
                     0x47749757493e77eaL ^ 0x28b88e789398c97bL ^ l),
               this.height);
         try
         {
            // Checked before addTexture so the existing frame is not replaced when the config
            // repeats a name.
            if (this.textures.containsKey(string))
            {
               throw new ConfigException(new StringBuilder(String.valueOf(string))
                     .append(decryptString5((int) ((long) -379510073 ^ -379490564),
                           0xf753d9cdd049d1e9L ^ 0xcb112e172589f349L ^ l))
                     .toString());
            }
         } catch (ConfigException configException)
         {
            throw passThrough(configException);
         }
         // Frames whose size differs from the current size are stored but not added to
         // visibleTextures.
         this.addTexture(string, frameWidth, frameHeight);
      } catch (Throwable t2)
      {
         throw rethrow(t2);
      }
   }

   /**
    * Builds an orthographic matrix from the target's texture size: x from 0 to width maps to -1 to
    * 1 and y from 0 to height maps to 1 to -1, with m03 and m13 as the offsets. For a width of
    * 800, m00 is 0.0025 and x = 800 gives 800 × 0.0025 − 1 = 1.
    */
   private void updateProjection()
   {
      this.projection = new Matrix4f();
      this.projection.setIdentity();
      this.projection.m00 = 2.0F / this.texture.textureWidth;
      // The negated height flips y so row 0 lands at the top; for a height of 600, y = 600 gives
      // 600 × −1/300 + 1 = −1.
      this.projection.m11 = 2.0F / -this.texture.textureHeight;
      // Fixed depth scale and offset, independent of the frame size.
      this.projection.m22 = -0.0020001999F;
      this.projection.m33 = 1.0F;
      this.projection.m03 = -1.0F;
      this.projection.m13 = 1.0F;
      this.projection.m23 = -1.0001999F;
   }

   /**
    * Sets up collections, size, source and projection before calling load, because load's parsers
    * read width, height, resourceManager, textures and layers. Errors from reading or parsing the
    * config leave the constructor as ConfigException, IOException or JsonSyntaxException.
    */
   public ParallaxBackground(TextureManager tex, ResourceManager3 manager, Frame tar,
         ResourceLocation file) throws ConfigException, IOException, JsonSyntaxException
   {
      this.textures = Maps.newHashMap();
      this.visibleTextures = Lists.newArrayList();
      this.resourceManager = manager;
      this.texture = tar;
      this.scrollOffset = 0.0F;
      this.lastScroll = 0.0F;
      // The initial size comes from the target's view size, while resize later uses its texture
      // size.
      this.width = tar.viewWidth;
      this.height = tar.viewHeight;
      this.source = file.toString();
      // Built before load so layers created while loading can be handed a matrix.
      this.updateProjection();
      // Must be last: parseTexture needs width and height, and parseLayer needs resourceManager
      // and the frames from the texture array.
      this.load(tex, file);
   }

   /**
    * Creates a layer bound to the resource manager with the given name, input frame and output
    * frame, and appends it so applySprite and scroll see it as the newest layer.
    */
   public Layer3 addLayer(String string, Frame tar, Frame tar2)
         throws ConfigException, IOException
   {
      Layer3 layer = new Layer3(this.resourceManager, string, tar, tar2);
      // Inserting at size() appends, keeping config order for rendering.
      this.layers.add(this.layers.size(), layer);
      return layer;
   }

   /**
    * Builds one layer from a config object. It reads the layer, input and output names, resolves
    * the frames through findTexture and creates the layer; when FlowFlags.isEnabled() is true it
    * also reads an array of extra entries and a separate array of values, otherwise it reads one
    * array and treats it as the values. Each entry or value failure is wrapped in ConfigException
    * with its index added.
    */
   private void parseLayer(TextureManager texMan, JsonElement jsonElement)
         throws ConfigException, IOException
   {
      try
      {
         long l = key ^ (0x56eea74db46126b7L ^ 0x56ee934036cbf8d9L);
         JsonObject jsonObject = JsonUtil.asJsonObject(jsonElement,
               decryptString6((int) ((long) 1615863365 ^ 1615873724),
                     0x6a71e74cbf38e516L ^ 0x760944aa0d5bcdaeL ^ l));
         // Read once, so the whole layer is parsed under one setting of the flag.
         boolean enabled = FlowFlags.isEnabled();
         String layerName = JsonUtil.getString(jsonObject,
               decryptString7((int) ((long) 1553359236 ^ 1553338155),
                     0x4f80e1b9e9af0560L ^ 0x1ee2414da4519b89L ^ l));
         String inputName = JsonUtil.getString(jsonObject,
               decryptString8((int) ((long) -350486717 ^ -350513967),
                     0xfc5b84f5e23b3a2eL ^ 0x99f78a823c8321feL ^ l));
         String outputName = JsonUtil.getString(jsonObject,
               decryptString9((int) ((long) -528979945 ^ -528995616),
                     0x18dc6c2d7da2264fL ^ 0x2497102692a414f3L ^ l));
         // Either name may be unknown at this point; the checks below decide which absence is an
         // error.
         Frame inputTexture = this.findTexture(inputName);
         Frame outputTexture = this.findTexture(outputName);
         Frame target = inputTexture;
         // With the flag on, a missing input fails first with a message built around the input
         // name, then target switches to the output frame for the second check.
         if (enabled)
         {
            if (target == null)
            {
               if (assertionsOff) throw null;
               throw new ConfigException(
                     new StringBuilder(decryptString11((int) ((long) 331436232 ^ 331430891),
                           0x56e81ac816554c6dL ^ 0x427df4edc9fcd71eL ^ l))
                           .append(inputName)
                           .append(decryptString10((int) ((long) -597177486 ^ -597183366),
                                 0x8a719093a1d82343L ^ 0x8ca9575bfd9eac29L ^ l))
                           .toString());
            }
            target = outputTexture;
         }
         // With the flag off, target is still the input frame here, so this check covers the
         // input; the message is built around the output name in both cases.
         if (target == null)
         {
            throw new ConfigException(
                  new StringBuilder(decryptString13((int) ((long) 1666147509 ^ 1666153796),
                        0x4c73a1cb4a3822ceL ^ 0x3a2b8762e96d4b62L ^ l))
                        .append(outputName)
                        .append(decryptString12((int) ((long) 131829972 ^ 131837570),
                              0x45ab11e7915fb338L ^ 0x26b1c85cd514fd36L ^ l))
                        .toString());
         }
         // The layer is created before its entries and values are read, so applySprite's lookup of
         // the last layer finds this one.
         Layer3 layer = this.addLayer(layerName, inputTexture, outputTexture);
         // Optional array: absence gives null, which skips the entry loop.
         JsonArray jsonArray = JsonUtil.getJsonArrayOrDefault(jsonObject,
               decryptString14((int) ((long) -1938456407 ^ -1938434764),
                     0xe351774b72a77c6cL ^ 0x87ec37e7af5159adL ^ l),
               (JsonArray) null);
         // With the flag off this first array is the one the values loop walks.
         JsonArray uniforms = jsonArray;
         if (enabled)
         {
            if (jsonArray != null)
            {
               if (assertionsOff) throw null;
               // Counts entries so a failure reports which element of the array was at fault.
               int index = 0;
               Iterator<JsonElement> iterator = jsonArray.iterator();
               while (iterator.hasNext())
               {
                  JsonElement entryElement = iterator.next();
                  try
                  {
                     JsonObject entryObject = JsonUtil.asJsonObject(entryElement,
                           decryptString15((int) ((long) 1873698769 ^ 1873694029),
                                 0x2961cc9c9bdbc9fdL ^ 0x730f262273732b02L ^ l));
                     String entryName = JsonUtil.getString(entryObject,
                           decryptString16((int) ((long) -1950803331 ^ -1950805278),
                                 0x4efa62a2b70d1a56L ^ 0x36bd79e8b50c629bL ^ l));
                     String entryId = JsonUtil.getString(entryObject,
                           decryptString17((int) ((long) 3299694 ^ 3277757),
                                 0xeb18bcec57d61806L ^ 0x9ab42ca633a03291L ^ l));
                     // An entry id that names a known frame uses that frame and its texture size;
                     // any other id is treated as an image resource to load.
                     Frame tex = this.findTexture(entryId);
                     if (tex == null)
                     {
                        // The resource path is the id wrapped between a fixed prefix and suffix.
                        ResourceLocation resourceLocation = new ResourceLocation(
                              new StringBuilder(decryptString19((int) ((long) -681592335 ^ -681603718),
                                    0x85d03cc86ea524faL ^ 0xf5a4eb3eb266603bL ^ l))
                                    .append(entryId)
                                    .append(decryptString18((int) ((long) -632744908 ^ -632728051),
                                          0x1c4b9d48320b44d1L ^ 0x5f058679213b76afL ^ l))
                                    .toString());
                        try
                        {
                           // Called only to test that the resource exists; a FileNotFoundException
                           // becomes a ConfigException built around the id, while other
                           // IOExceptions fall to the catch below.
                           this.resourceManager.getResource(resourceLocation);
                        } catch (FileNotFoundException fileNotFoundException)
                        {
                           throw new ConfigException(
                                 new StringBuilder(decryptString21((int) ((long) 1600141020 ^ 1600128004),
                                       0x8bb38aead5b750a2L ^ 0xa77aa409b33d923fL ^ l))
                                       .append(entryId)
                                       .append(decryptString20((int) ((long) -1925876730 ^ -1925887408),
                                             0x327d71f674c80947L ^ 0x5167a84d30834749L ^ l))
                                       .toString());
                        }
                        if (assertionsOff) throw null;
                        // The image is registered with the texture manager before its handler is
                        // fetched, so getHandler has something to return.
                        texMan.register(resourceLocation);
                        ImageProcessor handler = texMan.getHandler(resourceLocation);
                        // Width and height are required here, unlike the defaults parseTexture
                        // allows, since an image entry has no frame to take a size from.
                        int entryWidth = JsonUtil.getInt(entryObject,
                              decryptString22((int) ((long) 876510008 ^ 876493826),
                                    0xd39309c3eb137496L ^ 0xf28b3d1782fb43faL ^ l));
                        int entryHeight = JsonUtil.getInt(entryObject,
                              decryptString23((int) ((long) 439210032 ^ 439204925),
                                    0x1837f69c76d0359L ^ 0x65e0ad0a45601f00L ^ l));
                        // The boolean chooses between two sets of glTexParameteri calls; each call
                        // changes the texture currently bound to the given GL target.
                        int linear = JsonUtil.getBoolean(entryObject,
                              decryptString24((int) ((long) -1747230522 ^ -1747232306),
                                    0x99549cb85a95dc35L ^ 0xdfa94f9d63c89567L ^ l)) ? 1 : 0;
                        if (linear != 0)
                        {
                           GL11.glTexParameteri((int) ((long) -729787976 ^ -729785255),
                                 (int) ((long) 1532857796 ^ 1532863941),
                                 (int) ((long) 696318373 ^ 696311716));
                           GL11.glTexParameteri((int) ((long) -1736144052 ^ -1736145235),
                                 (int) ((long) -689545464 ^ -689539320),
                                 (int) ((long) 1230648175 ^ 1230640494));
                        } else
                        {
                           GL11.glTexParameteri((int) ((long) -907981876 ^ -907983315),
                                 (int) ((long) -482182423 ^ -482192664),
                                 (int) ((long) -1394966902 ^ -1394976630));
                           int glTarget = (int) ((long) -1842820047 ^ -1842822704);
                           GL11.glTexParameteri(glTarget, (int) ((long) 1394452817 ^ 1394442577),
                                 (int) ((long) 390230921 ^ 390223241));
                        }
                        // Image entries carry the handler's kind as an Integer, where frame
                        // entries below carry the frame itself.
                        layer.addEntry(entryName, Integer.valueOf(handler.getKind()), entryWidth, entryHeight);
                     } else
                     {
                        // A frame entry reuses the frame's texture size, ignoring any width or
                        // height in the JSON.
                        layer.addEntry(entryName, tex, tex.textureWidth, tex.textureHeight);
                        if (assertionsOff) throw null;
                     }
                  } catch (Exception e)
                  {
                     // Any failure in one entry, including the ConfigException thrown above, is
                     // wrapped and given a detail ending in the entry's index and a closing
                     // bracket, such as a suffix of 2 and "]" for the third entry.
                     ConfigException configException = ConfigException.wrap(e);
                     configException.addDetail(
                           new StringBuilder(decryptString25((int) ((long) 993144546 ^ 993160807),
                                 0x4c88e221b765afe5L ^ 0x124cfc6517f51f00L ^ l))
                                 .append(index).append("]").toString());
                     throw configException;
                  }
                  ++index;
               }
            }
            // With the flag on, the values come from a different member than the entry array.
            uniforms = JsonUtil.getJsonArrayOrDefault(jsonObject,
                  decryptString26((int) ((long) -1999020496 ^ -1999042869),
                        0x791f8b2112eb6e9dL ^ 0x7290a9181a524625L ^ l),
                  (JsonArray) null);
         }
         if (uniforms != null)
         {
            // Index of the current value, used only in error details.
            int index = 0;
            Iterator<JsonElement> iterator = uniforms.iterator();
            // Without the flag the first element is read before hasNext() is checked.
            boolean checkNext = enabled;
            while (!checkNext || iterator.hasNext())
            {
               checkNext = true;
               // next() sits outside the inner try, so on an empty array with the flag off its
               // NoSuchElementException leaves through the outer catch without an index detail.
               JsonElement uniformElement = iterator.next();
               try
               {
                  // Each value is applied to the program of the layer just created, since it is
                  // the last in layers.
                  this.applySprite(uniformElement);
               } catch (Exception e)
               {
                  // Wraps any value failure and adds the value's index, as the entry loop does.
                  ConfigException configException = ConfigException.wrap(e);
                  configException.addDetail(
                        new StringBuilder(decryptString27((int) ((long) 933651139 ^ 933639767),
                              0x3007b45079c41346L ^ 0x6d9e7cb8212bb792L ^ l))
                              .append(index).append("]").toString());
                  throw configException;
               }
               if (assertionsOff) throw null;
               ++index;
            }
         }
      } catch (Throwable t3)
      {
         // Checked ConfigException and IOException leave unchanged through rethrow.
         throw rethrow(t3);
      }
   }

   /**
    * Reads the resource as UTF-8 JSON, builds every frame from its frame array when that array is
    * present, then builds every layer from its layer array, returning early when no layer array
    * exists. Frames go first because layers look frames up by name. Any failure is wrapped in
    * ConfigException marked with the resource path, and the stream is closed on every exit.
    */
   public void load(TextureManager texMan, ResourceLocation resourceLocation)
         throws ConfigException, IOException, JsonSyntaxException
   {
      long l = key ^ (0x54c845e6d35164f3L ^ 0x54c856e672453c4aL);
      JsonParser jsonParser = new JsonParser();
      InputStream inputStream = null;
      try
      {
         try
         {
            // Opening happens inside the try so a missing resource is also wrapped and marked with
            // the path.
            inputStream = this.resourceManager.getResource(resourceLocation).getInputStream();
            // getAsJsonObject fails on a non-object top level, which the outer catch wraps like
            // any other config error.
            JsonObject jsonObject = jsonParser
                  .parse(IOUtils.toString(inputStream, Charsets.UTF_8)).getAsJsonObject();
            // The frame array is optional; without it no frames are made and layers can only use
            // the target frame or image resources.
            if (JsonUtil.isArray(jsonObject, decryptString28((int) ((long) 1540335816 ^ 1540351577),
                  0x817bf638b2742f63L ^ 0xc2db703024c2976cL ^ l)))
            {
               // Position in the frame array, reported when one entry fails.
               int textureIndex = 0;
               for (JsonElement jsonElement : jsonObject.getAsJsonArray(
                     decryptString29((int) ((long) -1695035845 ^ -1695034132),
                           0x78460ac09e05f96bL ^ 0x3526398903cb1530L ^ l)))
               {
                  try
                  {
                     this.parseTexture(jsonElement);
                  } catch (Exception e)
                  {
                     // The detail ends in the failing entry's index and "]", and the path is added
                     // later by the outer catch.
                     ConfigException configException = ConfigException.wrap(e);
                     StringBuilder stringBuilder = new StringBuilder(decryptString30(
                           (int) ((long) 363651365 ^ 363658635),
                           0x2c1dd74939115f71L ^ 0x1c749523cb87355bL ^ l));
                     configException.addDetail(stringBuilder.append(textureIndex).append("]")
                           .toString());
                     throw configException;
                  }
                  if (assertionsOff) throw null;
                  ++textureIndex;
               }
            }
            // No layer array means nothing to render; the finally block still closes the stream.
            if (!JsonUtil.isArray(jsonObject, decryptString31((int) ((long) 468605334 ^ 468611736),
                  0x339e09a8bafd060cL ^ 0x391bb3e58aff5b8aL ^ l)))
            {
               return;
            }
            if (assertionsOff) throw null;
            // Position in the layer array, reported when one layer fails.
            int layerIndex = 0;
            for (JsonElement jsonElement : jsonObject.getAsJsonArray(
                  decryptString32((int) ((long) -226978125 ^ -226960266),
                        0x65b5749636271663L ^ 0x7e544a86bdeeaa3eL ^ l)))
            {
               try
               {
                  this.parseLayer(texMan, jsonElement);
               } catch (Exception e)
               {
                  // Marks the failing layer's index before the outer catch adds the path.
                  ConfigException configException = ConfigException.wrap(e);
                  StringBuilder stringBuilder = new StringBuilder(decryptString33(
                        (int) ((long) -37986829 ^ -37990217),
                        0xdd18ed9d4d785f04L ^ 0xcda3ae6f28ad24c2L ^ l));
                  configException.addDetail(stringBuilder.append(layerIndex).append("]")
                        .toString());
                  throw configException;
               }
               if (assertionsOff) throw null;
               ++layerIndex;
            }
         } catch (Exception e)
         {
            // Wraps whatever was thrown, including ConfigExceptions built above, and closes it off
            // with the resource path.
            ConfigException configException = ConfigException.wrap(e);
            configException.endSegment(resourceLocation.getPath());
            throw configException;
         }
         if (assertionsOff) throw null;
      } finally
      {
         // Runs on return and on failure; closeQuietly accepts the null left when the resource
         // never opened.
         IOUtils.closeQuietly(inputStream);
      }
   }

   /**
    * Calls dispose on every frame in textures, then tick on every layer in order, then empties the
    * layer list. The textures map and visibleTextures keep their entries, and the target frame is
    * not touched.
    */
   public void dispose()
   {
      try
      {
         Iterator<Frame> iterator = this.textures.values().iterator();
         if (assertionsOff) throw null;
         while (iterator.hasNext())
         {
            Frame texture = iterator.next();
            texture.dispose();
         }
         Iterator<Layer3> layerIterator = this.layers.iterator();
         if (assertionsOff) throw null;
         while (true)
         {
            try
            {
               if (!layerIterator.hasNext())
               {
                  break;
               }
            } catch (JsonSyntaxException e)
            {
               throw passThrough(e);
            }
            Layer3 layer = layerIterator.next();
            layer.tick();
         }
         // Cleared after the loop so each layer has been called once before the list drops them.
         this.layers.clear();
      } catch (Throwable t)
      {
         throw rethrow(t);
      }
   }

   /**
    * Plain map lookup: unlike findTexture it does not map the reserved name to the target frame,
    * and unknown or null names give null.
    */
   public Frame getTexture(String string)
   {
      return (Frame) this.textures.get(string);
   }

   // Lazily decrypts one entry of the string table, keeping one cipher set per thread.
   private static String decrypt(int slot, long seed)
   {
      try
      {
         // The table index is the slot XORed with the low bits of the seed and a fixed constant,
         // so a slot is only meaningful together with the seed its caller passes.
         int index = slot ^ (int) (seed & (0x4adf4b4462b98f71L ^ 0x4adf4b4462b9f08eL))
               ^ (int) ((long) -1615051668 ^ -1615055120);
         // Decryption work happens once per index; later calls return the stored string.
         if (decodedStrings[index] == null)
         {
            Object[] objects;
            try
            {
               // Cipher objects are per thread because a Cipher keeps state between init and
               // doFinal.
               Long threadId = Thread.currentThread().getId();
               objects = cipherCache.get(threadId);
               // First use on a thread creates a Cipher, a DES key factory and a fresh IV and
               // stores them under that thread's id.
               if (objects == null)
               {
                  objects = new Object[(int) ((long) -657493913 ^ -657493916)];
                  objects[(int) ((long) -1435689557 ^ -1435689557)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  objects[(int) ((long) -1435910877 ^ -1435910878)] = SecretKeyFactory.getInstance("DES");
                  objects[(int) ((long) 1050147308 ^ 1050147310)] = new IvParameterSpec(
                        new byte[(int) ((long) 2119485406 ^ 2119485398)]);
                  cipherCache.put(threadId, objects);
               }
            } catch (Exception e)
            {
               // A missing algorithm or provider becomes an unchecked exception naming this
               // class's package path.
               throw new RuntimeException("flashy/mp", e);
            }
            if (assertionsOff) throw null;
            // Key bytes come from the seed by the same shift pattern the static initializer
            // applies to its key, so each entry can use its own key.
            byte[] bytes = new byte[(int) ((long) -386391735 ^ -386391743)];
            bytes[(int) ((long) -1032484459 ^ -1032484459)] = (byte) (seed
                  >>> (int) ((long) -870351942 ^ -870351998));
            int i = (int) ((long) 1992495563 ^ 1992495562);
            while (i < (int) ((long) -1866986058 ^ -1866986050))
            {
               bytes[i] = (byte) (seed << i * (int) ((long) 2068454399 ^ 2068454391)
                     >>> (int) ((long) 56797942 ^ 56797902));
               ++i;
               if (assertionsOff) throw null;
            }
            // The cipher is re-initialised with the new key on every miss, since entries may
            // differ in key.
            DESKeySpec keySpec = new DESKeySpec(bytes);
            SecretKey secretKey = ((SecretKeyFactory) objects[(int) ((long) -1800169291 ^ -1800169292)])
                  .generateSecret(keySpec);
            ((Cipher) objects[(int) ((long) -1287463811 ^ -1287463811)]).init(
                  (int) ((long) 1930674582 ^ 1930674580), secretKey,
                  (IvParameterSpec) objects[(int) ((long) -535002069 ^ -535002071)]);
            // ISO-8859-1 recovers the stored ciphertext bytes one per char before decryption.
            byte[] encrypted = encodedStrings[index].getBytes("ISO-8859-1");
            // Decrypted bytes are decoded with bytesToString rather than a standard charset, and
            // the result is stored so the index is not decrypted again.
            decodedStrings[index] = bytesToString(
                  ((Cipher) objects[(int) ((long) -848324164 ^ -848324164)]).doFinal(encrypted));
         }
         return decodedStrings[index];
      } catch (Throwable throwable)
      {
         // Crypto and encoding failures leave as they are through rethrow.
         throw rethrow(throwable);
      }
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String bytesToString(byte[] bytes)
   {
      // j counts characters written, which is at most the byte count.
      int j = (int) ((long) 2116908622 ^ 2116908622);
      int length;
      // One char per byte is enough room because every encoded character takes at least one byte;
      // only the first j chars are used.
      char[] chars = new char[length = bytes.length];
      int i = (int) ((long) 1313674189 ^ 1313674189);
      while (i < length)
      {
         int byt;
         // Masking the signed byte gives its unsigned value before comparing with the first limit;
         // values below it are single-byte characters.
         if ((byt = (int) ((long) 937714889 ^ 937714742) & bytes[i]) < (int) ((long) 526977911 ^ 526977975))
         {
            chars[j++] = (char) byt;
            if (assertionsOff) throw null;
         } else if (byt < (int) ((long) -1367643433 ^ -1367643593))
         {
            // Two-byte form: the low bits of the lead byte, shifted up, joined with the low bits
            // of the next byte; i advances past the second byte.
            char high = (char) ((char) (byt & (int) ((long) -504268133 ^ -504268156))
                  << (int) ((long) -142891892 ^ -142891894));
            i++;
            char c = (char) (high | (char) (bytes[i] & (int) ((long) -198782296 ^ -198782313)));
            chars[j++] = c;
            if (assertionsOff) throw null;
         } else if (i < length - (int) ((long) 1792177966 ^ 1792177964))
         {
            // Three-byte form, taken only while enough bytes remain after the lead byte; a lead
            // byte too close to the end produces no char and is stepped over.
            char high = (char) ((char) (byt & (int) ((long) -1792246073 ^ -1792246072))
                  << (int) ((long) 205657224 ^ 205657220));
            i++;
            char middle = (char) (high | (char) (bytes[i] & (int) ((long) 863934923 ^ 863934964))
                  << (int) ((long) -1708175981 ^ -1708175979));
            i++;
            char c = (char) (middle | (char) (bytes[i] & (int) ((long) 1796410075 ^ 1796410084)));
            chars[j++] = c;
         }
         // Moves past the last byte consumed by whichever branch ran.
         ++i;
         if (assertionsOff) throw null;
      }
      // Only the j decoded chars form the string, dropping the unused tail of the array.
      return new String(chars, (int) ((long) 1306165380 ^ 1306165380), j);
   }

   /**
    * Returns its argument unchanged, so throw passThrough(e) rethrows the very exception that was
    * caught.
    */
   private static Exception passThrough(Exception exception)
   {
      return exception;
   }

   /**
    * Location string captured in the constructor, not re-read from the config.
    */
   public final String getSource()
   {
      return this.source;
   }

   /**
    * Creates a frame of the given size with all four colour values set to zero and stores it under
    * name, replacing any frame already there. Only a frame exactly the current width and height
    * goes into visibleTextures: with a current size of 800 × 600, a 400 × 600 frame stops at the
    * width test and keeps its size on resize.
    */
   public void addTexture(String name, int frameWidth, int frameHeight)
   {
      try
      {
         long l = key ^ (0x8055883ec960714cL ^ 0x8055f5a7d91419d6L);
         // The third Frame argument is a fixed flag derived from constants, the same for every
         // config frame.
         Frame texture = new Frame(frameWidth, frameHeight, (int) ((long) 1189731100 ^ 1189731101) != 0);
         try
         {
            texture.setColor(0.0F, 0.0F, 0.0F, 0.0F);
            // Stored before the size tests, so off-size frames can still be found by name.
            this.textures.put(name, texture);
            // Both tests must pass for the frame to reach the visible list; either mismatch
            // returns early.
            if (frameWidth != this.width)
            {
               return;
            }
            if (frameHeight != this.height)
            {
               return;
            }
         } catch (JsonSyntaxException jsonSyntaxException)
         {
            throw passThrough(jsonSyntaxException);
         }
         try
         {
            if (assertionsOff) throw null;
            // Added once per addTexture call, so re-adding a name leaves the old frame in this
            // list as well.
            this.visibleTextures.add(texture);
         } catch (JsonSyntaxException jsonSyntaxException)
         {
            throw passThrough(jsonSyntaxException);
         }
         if (assertionsOff) throw null;
      } catch (Throwable t)
      {
         throw rethrow(t);
      }
   }

   /**
    * Applies one value object to the program of the last layer: it reads a name, finds that entry
    * in the program, reads a numeric array and calls the setter for its length. One value calls
    * setFloat, two setVec2, three setVec3 and four setVec4Flat; any other count sets nothing. An
    * unknown name fails with a ConfigException built around it.
    */
   private void applySprite(JsonElement jsonElement) throws ConfigException
   {
      try
      {
         long l = key ^ (0xa454a02a7810783fL ^ 0xa4549cd0084e04d4L);
         JsonObject jsonObject = JsonUtil.asJsonObject(jsonElement,
               decryptString34((int) ((long) 1210352174 ^ 1210368477),
                     0x24bb5787d9f6b57L ^ 0xa99e99874aefa76L ^ l));
         String string = JsonUtil.getString(jsonObject,
               decryptString35((int) ((long) -518586645 ^ -518588812),
                     0x80c6d91b2bced8b1L ^ 0xf881caa6db3b02f9L ^ l));
         // Depends on parseLayer having created a layer first; with an empty list, get(-1) fails
         // with IndexOutOfBoundsException.
         ModConfig modelProgram = this.layers.get(this.layers.size() - 1).getProgram();
         // A null here means the program has no entry by that name.
         ModuleEntry uniform = modelProgram.findEntry(string);
         try
         {
            if (uniform == null)
            {
               throw new ConfigException(
                     new StringBuilder(decryptString37((int) ((long) 920706186 ^ 920684925),
                           0x63d0a7c15bb7fbcL ^ 0x7110805531edf8afL ^ l))
                           .append(string)
                           .append(decryptString36((int) ((long) 1212236075 ^ 1212252029),
                                 0xe81054309b696f46L ^ 0x8b0a857c2dd683cdL ^ l))
                           .toString());
            }
         } catch (Exception e)
         {
            throw passThrough(e);
         }
         // Fixed-size buffer; the number of values actually read is tracked by count.
         float[] array = new float[(int) ((long) 2084808365 ^ 2084808361)];
         int count = 0;
         Iterator<JsonElement> iterator = JsonUtil.getJsonArray(jsonObject,
               decryptString38((int) ((long) -2105226194 ^ -2105239610),
                     0x439f421419691bdaL ^ 0xa7ac256b25412e6L ^ l)).iterator();
         if (assertionsOff) throw null;
         try
         {
            while (iterator.hasNext())
            {
               JsonElement valueElement = iterator.next();
               try
               {
                  // Each element must convert to a float; a failure, or an element past the
                  // buffer's end, is wrapped with the element's index as detail.
                  array[count] = JsonUtil.asFloat(valueElement,
                        decryptString39((int) ((long) -148793476 ^ -148786846),
                              0xb47f4827628f64d7L ^ 0xfa5b29b49c5b1000L ^ l));
               } catch (Exception e)
               {
                  ConfigException configException = ConfigException.wrap(e);
                  StringBuilder stringBuilder = new StringBuilder(
                        decryptString40((int) ((long) 1778068615 ^ 1778073188),
                              0xd4e5c7caa5447c8L ^ 0x51f31ed7a0ea07e3L ^ l));
                  configException.addDetail(stringBuilder.append(count).append("]")
                        .toString());
                  throw configException;
               }
               if (assertionsOff) throw null;
               ++count;
            }
            // The count read, not the buffer size, picks the setter, so [0.5, 1.0] calls
            // setVec2(0.5, 1.0).
            switch (count)
            {
               case 1:
                  uniform.setFloat(array[0]);
                  break;
               case 2:
                  uniform.setVec2(array[0], array[1]);
                  break;
               case 3:
                  uniform.setVec3(array[0], array[1], array[2]);
                  break;
               case 4:
                  uniform.setVec4Flat(array[0], array[1], array[2], array[3]);
                  break;
               default:
                  break;
            }
         } catch (Exception e)
         {
            throw passThrough(e);
         }
      } catch (Throwable t)
      {
         throw rethrow(t);
      }
   }

   /**
    * Throws any throwable without declaring it: at call sites T is inferred as RuntimeException,
    * so checked exceptions leave unwrapped. The RuntimeException return type only lets callers
    * write throw rethrow(t); the method never returns.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
   {
      throw (T) throwable;
   }

   /**
    * Resolves, once, a static method of this class whose type is bootstrapType(), and caches it in
    * cell 0; bootstrap builds each call site around this handle. A lookup failure becomes a
    * LinkageError through CallSiteLinkage.failure and is cached too, so every later call rethrows
    * that same error from get().
    */
   private static MethodHandle bootstrapHandle()
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
      if (callSiteLinkage == null)
         try
         {
            // keep stores only into an empty cell, so if threads race here they all return the
            // first handle stored.
            callSiteLinkage = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(
                  ParallaxBackground.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException reflectiveOperationException)
         {
            callSiteLinkage = CallSiteLinkage.keep(0, null,
                  CallSiteLinkage.failure(reflectiveOperationException));
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(0, null, linkageError);
         }
      return (MethodHandle) callSiteLinkage.get();
   }

   /**
    * (Lookup, MutableCallSite, String, Object[]) returning Object, the same shape as
    * bootstrapString; bootstrap's insertArguments and asCollector depend on this parameter order.
    */
   private static MethodType bootstrapType()
   {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * (int, long) returning String: the shape of decrypt and of each decryptStringN helper, and the
    * type site() checks every linked call site against.
    */
   private static MethodType decryptType()
   {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Resolves, once, a static method of this class with siteBootstrapType(), and caches it in cell
    * 2 for all decryptStringN helpers; failures are cached as in bootstrapHandle.
    */
   private static MethodHandle siteBootstrapHandle()
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(
                  ParallaxBackground.class, "", siteBootstrapType()), null);
         } catch (ReflectiveOperationException reflectiveOperationException)
         {
            callSiteLinkage = CallSiteLinkage.keep(2, null,
                  CallSiteLinkage.failure(reflectiveOperationException));
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(2, null, linkageError);
         }
      return (MethodHandle) callSiteLinkage.get();
   }

   /**
    * (Lookup, String, MethodType) returning CallSite, the same shape as bootstrap; site() calls
    * the handle with a lookup, a name and decryptType() in these three positions.
    */
   private static MethodType siteBootstrapType()
   {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Supplies the reserved frame name in findTexture. When cell 1 is empty it obtains a call site
    * of type decryptType() by running the handle from siteBootstrapHandle through
    * CallSiteLinkage.site, and keeps either the site or the LinkageError in cell 1; every later
    * call reuses the cell and invokes the site's current target with slot and caller.
    */
   private static String decryptString0(int slot, long caller)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
      if (callSiteLinkage == null)
         try
         {
            // siteBootstrapHandle can itself throw the LinkageError cached in cell 2; that is
            // caught here as well and stored in cell 1.
            callSiteLinkage = CallSiteLinkage.keep(1, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
         }
      try
      {
         // invokeExact needs exactly an int, a long and a String result, which is why the cast
         // sits directly on the call; changing either argument type or the cast would raise
         // WrongMethodTypeException.
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, caller);
      } catch (Throwable throwable)
      {
         // Whatever the target throws leaves through pass unchanged, checked or not.
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Same linking pattern as decryptString0 but in cell 3; from here on helper N uses cell N + 2.
    * Supplies the string parseTexture passes to JsonUtil.asJsonObject.
    */
   private static String decryptString1(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(3, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 4; supplies the string parseTexture passes to JsonUtil.getString when reading a frame's
    * name.
    */
   private static String decryptString2(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(4);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(4, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 5; supplies the string for the width read in parseTexture.
    */
   private static String decryptString3(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(5);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(5, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 6; supplies the string for the height read in parseTexture.
    */
   private static String decryptString4(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(6);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(6, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 7; supplies the text appended after the name in parseTexture's duplicate-name error.
    */
   private static String decryptString5(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(7);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(7, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 8; supplies the string parseLayer passes to JsonUtil.asJsonObject.
    */
   private static String decryptString6(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(8);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(8, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 9; supplies the string for the layer name read in parseLayer.
    */
   private static String decryptString7(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(9);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(9, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 10; supplies the string for the input frame name read in parseLayer.
    */
   private static String decryptString8(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(10);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(10, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 11; supplies the string for the output frame name read in parseLayer.
    */
   private static String decryptString9(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(11);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(11, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 12; text placed after the input name in the missing-input error.
    */
   private static String decryptString10(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(12);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(12, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 13; text placed before the input name in the missing-input error.
    */
   private static String decryptString11(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(13);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(13, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 14; text placed after the output name in the second frame check's error.
    */
   private static String decryptString12(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(14);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(14, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 15; text placed before the output name in that same error.
    */
   private static String decryptString13(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(15);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(15, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 16; names the first optional array parseLayer reads with a null default.
    */
   private static String decryptString14(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(16);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(16, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 17; supplies the string passed to JsonUtil.asJsonObject for each element of that array.
    */
   private static String decryptString15(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(17);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(17, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 18; supplies the string for an entry's name.
    */
   private static String decryptString16(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(18);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(18, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 19; supplies the string for an entry's id, the value findTexture resolves.
    */
   private static String decryptString17(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(19);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(19, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 20; suffix appended after the id when building an image resource path.
    */
   private static String decryptString18(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(20);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(20, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(20, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 21; prefix placed before the id when building an image resource path.
    */
   private static String decryptString19(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(21);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(21, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(21, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 22; text after the id in the missing-file error.
    */
   private static String decryptString20(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(22);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(22, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(22, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 23; text before the id in the missing-file error.
    */
   private static String decryptString21(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(23);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(23, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(23, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 24; supplies the string for an image entry's width.
    */
   private static String decryptString22(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(24);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(24, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(24, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 25; supplies the string for an image entry's height.
    */
   private static String decryptString23(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(25);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(25, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(25, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 26; supplies the string for the boolean that picks the GL parameter set.
    */
   private static String decryptString24(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(26);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(26, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(26, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 27; starts the detail added when an entry fails, before its index and "]".
    */
   private static String decryptString25(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(27);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(27, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(27, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 28; names the values array read when the flag is on.
    */
   private static String decryptString26(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(28);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(28, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(28, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 29; starts the detail added when a value fails in parseLayer.
    */
   private static String decryptString27(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(29);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(29, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(29, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 30; supplies the string load tests with JsonUtil.isArray before reading frames.
    */
   private static String decryptString28(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(30);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(30, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(30, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 31; supplies the string load uses to fetch the frame array.
    */
   private static String decryptString29(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(31);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(31, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(31, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 32; starts the detail added when a frame entry fails in load.
    */
   private static String decryptString30(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(32);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(32, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(32, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 33; supplies the string load tests before reading layers.
    */
   private static String decryptString31(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(33);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(33, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(33, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 34; supplies the string load uses to fetch the layer array.
    */
   private static String decryptString32(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(34);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(34, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(34, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 35; starts the detail added when a layer fails in load.
    */
   private static String decryptString33(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(35);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(35, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(35, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 36; supplies the string applySprite passes to JsonUtil.asJsonObject.
    */
   private static String decryptString34(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(36);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(36, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(36, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 37; supplies the string for the program entry name read in applySprite.
    */
   private static String decryptString35(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(37);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(37, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(37, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 38; text after the name in applySprite's unknown-entry error.
    */
   private static String decryptString36(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(38);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(38, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(38, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 39; text before the name in that error.
    */
   private static String decryptString37(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(39);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(39, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(39, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 40; supplies the string for the numeric array applySprite reads.
    */
   private static String decryptString38(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(40);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(40, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(40, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 41; supplies the string passed to JsonUtil.asFloat for each element.
    */
   private static String decryptString39(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(41);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(41, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(41, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Cell 42, the last cell; starts the detail added when one element fails to convert.
    */
   private static String decryptString40(int slot, long l)
   {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(42);
      if (callSiteLinkage == null)
         try
         {
            callSiteLinkage = CallSiteLinkage.keep(42, CallSiteLinkage.site(
                  siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkageError)
         {
            callSiteLinkage = CallSiteLinkage.keep(42, null, linkageError);
         }
      try
      {
         return (String) ((CallSite) callSiteLinkage
               .get()).getTarget().invokeExact(slot, l);
      } catch (Throwable throwable)
      {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Records the outcome of one lazy link, either a value (a method handle or a call site) or the
    * LinkageError raised while making it, in a shared array of cells indexed by fixed numbers.
    */
   private static final class CallSiteLinkage
   {
      /**
       * One slot per link point, all empty at first and each filled at most once by keep.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells;
      /**
       * Resolved handle or call site; null when linking failed.
       */
      final Object value;
      /**
       * Failure to replay on every get; null when linking worked.
       */
      final LinkageError error;

      CallSiteLinkage(Object object, LinkageError linkageError)
      {
         this.value = object;
         this.error = linkageError;
      }

      /**
       * Stores a new record only if the cell is still empty, then returns whatever the cell holds,
       * so when threads race the loser's result is dropped and all of them use the winner's; a
       * stored error is kept as permanently as a stored value.
       */
      static CallSiteLinkage keep(int cell, Object value, LinkageError error)
      {
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * Throws the stored error on every call instead of retrying the lookup; otherwise returns
       * the stored object for the caller to cast.
       */
      Object get()
      {
         if (this.error != null) {
            throw error;
         }
         return this.value;
      }

      /**
       * Runs a bootstrap handle on the given arguments and accepts the result only if it is a
       * CallSite whose target type equals arguments[2], the MethodType the caller passed;
       * decryptStringN passes decryptType() there, so a site of another shape fails here rather
       * than at invokeExact.
       */
      static Object site(MethodHandle bootstrap, Object... arguments)
      {
         try
         {
            Object object = bootstrap.invokeWithArguments(arguments);
            if (!(object instanceof CallSite))
            {
               throw new ClassCastException();
            }
            if (!((CallSite) object).getTarget().type().equals(arguments[2]))
            {
               throw new WrongMethodTypeException();
            }
            return object;
         } catch (Error error)
         {
            // Errors pass through as they are, so a LinkageError raised inside the bootstrap keeps
            // its type.
            throw error;
         } catch (Throwable thrown)
         {
            // Everything else, including the ClassCastException and WrongMethodTypeException
            // thrown above, becomes a BootstrapMethodError, a LinkageError, which decryptStringN
            // catches and stores in its cell.
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Runs a bootstrap that must take at least two parameters with a Lookup first, then passes
       * its result through an identity handle for the Class in arguments[2], so a result of the
       * wrong class fails the conversion; failures are reported as in site.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments)
      {
         try
         {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
            {
               throw new BootstrapMethodError();
            }
            Class clazz = (Class) arguments[2];
            MethodHandle identity = MethodHandles.identity(clazz);
            Object object = bootstrap.invokeWithArguments(arguments);
            Object result = identity.invoke(object);
            return result;
         } catch (Error error)
         {
            throw error;
         } catch (Throwable thrown)
         {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Turns a reflective lookup failure into the LinkageError the JVM would raise for the same
       * problem at link time, so cached failures look like ordinary linkage errors.
       */
      static LinkageError failure(ReflectiveOperationException reflectiveOperationException)
      {
         // A LinkageError already carried as the cause is returned as it is, without another
         // wrapper.
         if (reflectiveOperationException
               .getCause() instanceof LinkageError)
         {
            return (LinkageError) reflectiveOperationException
                  .getCause();
         }
         // IncompatibleClassChangeError is the fallback; the tests below replace it for access,
         // missing method and missing field failures.
         LinkageError linkageError = new IncompatibleClassChangeError(
               reflectiveOperationException.getMessage());
         if (reflectiveOperationException instanceof IllegalAccessException)
         {
            linkageError = new IllegalAccessError(
                  reflectiveOperationException.getMessage());
         }
         if (reflectiveOperationException instanceof NoSuchMethodException)
         {
            linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
         }
         if (reflectiveOperationException instanceof NoSuchFieldException)
         {
            linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
         }
         // The cause is the original's cause when it has one, otherwise the reflective exception
         // itself, so the stack trace still reaches the real failure.
         linkageError.initCause(reflectiveOperationException.getCause() == null
               ? reflectiveOperationException
               : reflectiveOperationException.getCause());
         return linkageError;
      }

      /**
       * Rethrows any throwable unchanged, using the same inference as rethrow so checked
       * exceptions from invokeExact need no declaration.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T
      {
         throw (T) thrown;
      }

      static
      {
         // 43 cells: 0 for bootstrapHandle, 1 for decryptString0, 2 for siteBootstrapHandle and 3
         // to 42 for decryptString1 to decryptString40; adding a helper needs a new cell here.
         cells = new AtomicReferenceArray<>(43);
      }
   }
}
