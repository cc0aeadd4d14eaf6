package flashy;

import java.lang.invoke.MethodHandles;

import org.lwjgl.input.Keyboard;

public class KeyboardInput {
   private static final long classKey = KeyDerivation.of(0x5eab338f6b60e3e3L ^ 0xdf0270dbcd5f8124L,
         0xdf60202c23b1e952L ^ 0x472744b549336718L, MethodHandles.lookup().lookupClass())
         .derive(0x34f3005d11ca3f21L ^ 0x34f351fe064aae8dL);

   public static void pollKeyboard() {
      long key = classKey ^ (0xe674d2f10bd30a22L ^ 0xe674bce69c7d664bL);
      boolean flag = Flags.checkFlagA();
      GameClient2 client = GameClient2.getInstance();
      if (!flag) {
         if (client.player != null) {
            GameClient2.getInstance().player.refresh();
            KeyBinding[] bindings = new KeyBinding[]{GameClient2.getInstance().options.forward, GameClient2.getInstance().options.back, GameClient2.getInstance().options.left, GameClient2.getInstance().options.right, GameClient2.getInstance().options.jump, GameClient2.getInstance().options.sneak};
            KeyBinding[] keys = bindings;
            int count = bindings.length;
            int index = 0;

            while(index < count) {
               KeyBinding binding = keys[index];
               KeyBinding.setKeyBindState(binding.getKeyCode(), Keyboard.isKeyDown(binding.getKeyCode()));
               ++index;
            }

            return;
         }

         client = GameClient2.getInstance();
      }

      client.queueAction(new Action());
   }
}
