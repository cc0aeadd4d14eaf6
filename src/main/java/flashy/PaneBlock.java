/*
 * Defines a block whose state has two properties, a horizontal facing (`variant`) and an integer
 * `age` built with the bounds 0 and 2. Both property names come from DES-deciphered strings
 * produced in the static initializer, so that initializer must finish before any state is built.
 * Metadata keeps the facing's horizontal index in bits 0–1 and the age in bits 2–3;
 * `getMetaFromState` and `getStateFromMeta` are inverses over those bits. Placement turns the
 * placer's facing and takes the age from `meta >> 2`. Activation on the server opens a screen
 * through `PaneBlockContext`.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PaneBlock extends Config
{
   /**
    * Class-wide value mixed with a constant in the static initializer to form the DES key seed.
    */
   private static final long key = CachedNode.combine(0xba2299eb6b1b9d17L ^ 0x81a2168525d40aaeL, 0x7be1e1c8e45cda37L ^ 0xb9e345a97ed005b9L, MethodHandles.lookup().lookupClass()).findNext(0x6f106964cafd546fL ^ 0x6f1051f24625433dL);
   public static final EnumProperty variant;
   public static final IntegerProperty age;
   
   /**
    * Rebuilds chars from a UTF-8-style byte sequence. A byte below 0xC0 is one char. A byte from
    * 0xC0 to 0xDF joins its low 5 bits with 6 bits of the next byte, so C3 A9 gives (0x03 << 6) |
    * 0x29 = 0xE9. A higher byte joins 4+6+6 bits from three bytes, and is dropped when fewer than
    * two bytes follow it.
    */
   private static String decodeString(byte[] bytes) {
      int length = 0;
      char[] chars = new char[bytes.length];

      for(int index = 0; index < chars.length; ++index) {
         int value;
         if ((value = 0xFF & bytes[index]) < 0xC0) {
            chars[length++] = (char)value;
         } else if (value < 0xE0) {
            chars[length++] = (char)(((char)(value & 0x1F) << 6 | ((char)(bytes[++index] & 0x3F))));
         } else if (index < chars.length - 2) {
            // The output is trimmed to `length` chars, because multi-byte sequences yield fewer
            // chars than bytes.
            chars[length++] = (char)(((char)(value & 0x0F) << 12 | ((char)(bytes[++index] & 0x3F)) << 6 | ((char)(bytes[++index] & 0x3F))));
         }
      }

      return new String(chars, 0, length);
   }
   
   static {
      try {
         long seed = key ^ (0xe77cae127ac6dc67L ^ 0xe77cc85407a50bbbL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // 2 is `Cipher.DECRYPT_MODE`.
         byte mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         
         for (int index = 0; index < 8; index++)
         {
            // Takes the seed's bytes most-significant first: seed 0x0102030405060708 gives key
            // bytes 1 through 8.
            keyBytes[index] = (byte)(seed << index * 8 >>> 56);
         }
         
         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         IvParameterSpec iv = new IvParameterSpec(new byte[8]);
         cipher.init(mode, secretKey, iv);
         String encoded = "";
         String[] strings = new String[2];
         int count = 0;
         int length = "".length();
         int chunkLength = 8;
         int offset = -1;

         // each chunk after the first is prefixed by its length
         while (true)
         {
            // Starting at -1 makes the first chunk begin at 0; on later rounds the increment steps
            // past the length char read below.
            ++offset;
            // ISO-8859-1 maps each char to exactly one byte, so the cipher sees the original
            // ciphertext bytes.
            strings[count++] = decodeString(cipher.doFinal(encoded.substring(offset, offset + chunkLength).getBytes("ISO-8859-1"))).intern();
            
            if ((offset += chunkLength) >= length)
            {
               break;
            }
            
            chunkLength = encoded.charAt(offset);
         }
         
         // `strings[0]` names the facing property and `strings[1]` names the age, in deciphering
         // order.
         variant = EnumProperty.ofFiltered(strings[0], Direction2.Plane.HORIZONTAL);
         age = IntegerProperty.of(strings[1], 0, 2);
      } catch (Throwable throwable) {
         // A non-Error throwable escaping here surfaces as `ExceptionInInitializerError`, and the
         // class is then unusable.
         throw rethrow(throwable);
      }
   }
   
   /**
    * The cast to the erased `T` lets checked exceptions be thrown without declaring them; the
    * method never returns.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {throw (T)throwable;}

   @Override
   protected void addStateProperties(EntityTypeM creature) {
      creature.setVisible(true);
   }

   private static GameException checkedThrow(GameException t) {
      return t;
   }

   @Override
   protected BlockStateContainer createBlockState() {
      byte count = 2;
      Property2[] properties = new Property2[count];
      byte index = 0;
      // Registration order is `variant`, then `age`.
      properties[index] = variant;
      properties[++index] = age;
      return new BlockStateContainer(this, properties);
   }

   protected PaneBlock() {
      super(BlockState2.STATE_21);
      // Starts facing north with age 0, which `getMetaFromState` encodes as metadata 0 plus
      // north's index.
      setDefaultState(blockState.getDefaultState().withValue(variant, Direction2.NORTH).withValue(age, Integer.valueOf(0)));
      setLightOpacity(0);
      setCreativeTab(CreativeTabs.DECORATIONS);
   }

   @Override
   public int getAge(BindingState state) {
      return ((Integer)state.getValue(age)).intValue();
   }

   @Override
   public void addBoundingBoxes(BlockAccess access, Vector32 pos) {
      try
      {
         // `remote` holds the negation of `Flags.isRemote()`, so the X-axis branch runs only when
         // `isRemote()` returns true.
         boolean remote = !Flags.isRemote();
         Direction2 facing = (Direction2)access.getBlockState(pos).getValue(variant);
         
         if (!remote && facing.getAxis() == Direction2.Axis.X)
         {
            // Along X the box is narrowed to 0.125–0.875 on Z; every other case narrows X instead.
            setBounds(0.0F, 0.0F, 0.125F, 1.0F, 1.0F, 0.875F);
            return;
         }
         
         setBounds(0.125F, 0.0F, 0.0F, 0.875F, 1.0F, 1.0F);
      }
      catch (GameException exception)
      {
         throw checkedThrow(exception);
      }
   }

   @Override
   public BindingState getInitialState(BindingState state) {
      // Ignores the incoming state and always yields the default state turned south.
      return defaultState().withValue(variant, Direction2.SOUTH);
   }

   @Override
   public boolean openScreen(World world, Vector32 pos, BindingState state, Player2 player, Direction2 side, float hitX, float hitY, float hitZ) {
      try
      {
         // When `Flags.isDebug()` is true, no screen opens and only the client side reports the
         // click as handled.
         boolean debug = !Flags.isDebug();
         boolean clientSide = world.clientSide;
         
         if (!debug)
         {
            return clientSide;
         }
         
         if (clientSide)
         {
            return true;
         }
         
         // Only the server side reaches this call.
         player.displayGui(new PaneBlockContext(world, pos));
      }
      catch (GameException exception)
      {
         throw checkedThrow(exception);
      }
      
      return true;
   }

   @Override
   public BindingState getStateForPlacement(World world, Vector32 pos, Direction2 side, float hitX, float hitY, float hitZ, int meta, Entity2 placer) {
      // The placer's horizontal facing is turned by `rotateY` before it is stored.
      Direction2 facing = placer.getHorizontalFacing().rotateY();
      // Age is the metadata shifted down by two, so meta 6 gives age 1.
      return super.getStateForPlacement(world, pos, side, hitX, hitY, hitZ, meta, placer).withValue(variant, facing).withValue(age, Integer.valueOf(meta >> 2));
   }

   @Override
   public int getMetaFromState(BindingState state) {
      // Facing index 3 with age 2 gives 3 | (2 << 2) = 11.
      return 0 | ((Direction2)state.getValue(variant)).getHorizontalIndex() | ((Integer)state.getValue(age)).intValue() << 2;
   }

   @Override
   public boolean canConnectTo(BlockAccess access, Vector32 pos, Direction2 side) {
      return true;
   }

   @Override
   public boolean isOpaque() {
      return false;
   }

   @Override
   public void onFlowEnd(World world, Vector32 pos) {
      world.playAuxEffect(1022, pos, 0);
   }

   @Override
   public BindingState getStateFromMeta(int meta) {
      // Meta 11 gives facing index 11 & 3 = 3 and age (11 & 15) >> 2 = 2; masking with 15 ignores
      // bits above the four used.
      return defaultState().withValue(variant, Direction2.fromHorizontalIndex(meta & 3)).withValue(age, Integer.valueOf((meta & 15) >> 2));
   }

   @Override
   public void addCreativeItems(ItemStack item, Kind tab, List list) {
      // Adds one stack for each damage value 0, 1 and 2, the same span as the age bounds.
      list.add(new ItemStack2(item, 1, 0));
      list.add(new ItemStack2(item, 1, 1));
      list.add(new ItemStack2(item, 1, 2));
   }

   @Override
   public boolean hasTileEntity() {
      return false;
   }
}
