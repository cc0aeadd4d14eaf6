package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class FeedGoal extends MoveToBlockGoal {
   private boolean done = false;
   private static final String lookupKey;
   private boolean active;
   private final CreatureMob owner;

   @Override
   public boolean shouldExecute() {
      if (this.cooldown > 0) return super.shouldExecute();
      if (this.owner.world.getGameRules().getBoolean(lookupKey)) {
         this.done = false;
         this.active = CreatureMob.checkIdle(this.owner);
         return super.shouldExecute();
      }
      return false;
   }

   // Derives the DES key and decrypts the lookup key when the class loads.
   static {
      try {
         long keygenKey1 = 0xfb4874ec0ae943d4L ^ 0xcbbe7ddfb996e3acL;
         long keygenKey2 = 0x20e3fcca975332fdL ^ 0xc5846afb35148ecfL;
         Class<?> caller = MethodHandles.lookup().lookupClass();
         long seed = KeyDeriver.combine(keygenKey1, keygenKey2, caller).findNext(0x5c4f5cd5e39babd1L ^ 0x5c4f0ca7fdfcdc45L);
         long keygenKey3 = seed ^ (0xe7d57f7d3a86ec02L ^ 0xe7d56c6555f558adL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFact = SecretKeyFactory.getInstance("DES");
         byte[] key = new byte[8];
         key[0] = (byte)(keygenKey3 >>> 56);
         int i = 1;
         while (i < 8) {
            key[i] = (byte)(keygenKey3 << i * 8 >>> 56);
            ++i;
         }
         cipher.init(Cipher.DECRYPT_MODE, keyFact.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
         String toString = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         lookupKey = toString;
      }
      catch (Throwable throwable) {
         throw FeedGoal.rethrow(throwable);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
      throw (T)throwable;
   }

   @Override
   protected boolean isValidTarget(World world, Vector32 pos) {
      if (world.getBlockState(pos).getType() == Blocks.FARMLAND) {
         BindingState state = world.getBlockState(pos.up());
         Block type = state.getType();
         if (type instanceof WallBlock && (Integer)state.getValue(WallBlock.AGE) == 7 && this.active && !this.done) {
            this.done = true;
            return true;
         }
      }
      return false;
   }

   // Decodes one-, two- and three-byte sequences into characters.
   private static String decodeBytes(byte[] input) {
      int j = 0;
      int l = input.length;
      char[] out = new char[l];
      int i = 0;
      while (i < l) {
         int o = 255 & input[i];
         if (o < 192) {
            out[j++] = (char)o;
         } else if (o < 224) {
            char c1 = (char)((char)(o & 31) << 6);
            i++;
            char c2 = (char)(c1 | (char)(input[i] & 63));
            out[j++] = c2;
         } else if (i < l - 2) {
            char c1 = (char)((char)(o & 15) << 12);
            i++;
            char c2 = (char)(c1 | (char)(input[i] & 63) << 6);
            i++;
            char c3 = (char)(c2 | (char)(input[i] & 63));
            out[j++] = c3;
         }
         i++;
      }
      return new String(out, 0, j);
   }

   public FeedGoal(CreatureMob owner) {
      super(owner, 0.7f, 16);
      this.owner = owner;
   }

   @Override
   public boolean canContinueExecuting() {
      if (this.done) {
         if (!super.canContinueExecuting()) return false;
         return true;
      }
      return false;
   }

   @Override
   public void updateTask() {
      super.updateTask();
      boolean remote = !Flags.isRemote();
      this.owner.getLookHelper().setTargetPos((double)this.target.getX() + 0.5, this.target.getY() + 1, (double)this.target.getZ() + 0.5, 10.0f, this.owner.getXpValue());
      if (!remote && !this.isFinished()) return;
      World world = this.owner.world;
      Vector32 pos2 = this.target.up();
      BindingState state = world.getBlockState(pos2);
      Block block = state.getType();
      if (!remote) {
         if (this.done && block instanceof WallBlock && (Integer)state.getValue(WallBlock.AGE) == 7) {
            world.setBlockState(pos2, Blocks.AIR.getDefaultState(), 2);
            world.breakBlock(pos2, true);
            this.owner.spawnCluster();
         }
         this.done = false;
      }
      this.cooldown = 10;
   }
}
