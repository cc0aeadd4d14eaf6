package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.input.Keyboard;

public class AutoPilot extends LabeledElement {
   interface Task { void execute(); }
   private boolean busy;
   private boolean suppressed;
   public boolean paused;
   public boolean finished;
   public boolean needsRefresh;
   private final ArrayList pendingActions;
   private BooleanSetting fullscreenToggle;
   private BooleanSetting debugToggle;
   private ToggleGroup settings;
   private BoundedValue scrollBar;
   private BoundedValue zoomBar;
   private BoundedValue stepBar;
   private DelayTimer tickTimer;
   private DelayTimer cooldown;

   private ItemStack2 pickBetter(ItemStack2 first, ItemStack2 second) {
      if (first != null && second != null) {
         if (first.getItem() instanceof SlotAllocator && second.getItem() instanceof SlotAllocator) {
            if (ArmorSlots.indexOf(first, true) != ArmorSlots.indexOf(second, true)) {
               return null;
            } else {
               double firstScore = TargetSelector2.computeScore(first);
               double secondScore = TargetSelector2.computeScore(second);
               if (firstScore != secondScore) {
                  return firstScore > secondScore ? first : second;
               } else {
                  return first.getDamage() > second.getDamage() ? second : first;
               }
            }
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   private boolean queueUnits() {
      long key = cipherKey ^ (0x30d1cc96a979a694L ^ 0x30d1922fe9c98779L);
      if ((Boolean)((LinkedHashMap)this.settings.getValue()).get(queueUnitsOption(-1661459155 ^ -1661448958, 0xda8caea8b4bbff27L ^ 0x9056374e8d74e7e6L ^ key))) {
         for(int slot = 9; slot < 45; ++slot) {
            if (slot != 35 + ((Double)this.stepBar.getValue()).intValue() && this.getEffects().inventoryContainer.getSegment(slot).isOccupied() && this.getEffects().inventoryContainer.getSegment(slot).peek().getItem() instanceof Gear) {
               ItemStack2 stack = this.getEffects().inventoryContainer.getSegment(slot).peek();
               if (!this.getEffects().inventoryContainer.getSegment(35 + ((Double)this.stepBar.getValue()).intValue()).isOccupied()) {
                  if (!this.suppressed) {
                     this.game.player.connection.sendPacket(new Ticket(this.game.player, Ticket$Kind.OPEN_INVENTORY));
                  }

                  int source = slot;
                  this.pendingActions.add((Task) () -> {
                     this.sendMoveA(source);
                  });
                  this.pendingActions.add((Task) this::queueStepForward);
                  if (this.suppressed) {
                     this.game.player.connection.sendPacket(new ByteMessage(0));
                  }

                  return true;
               }

               if (TargetSelector2.pickTarget(stack, this.getEffects().inventoryContainer.getSegment(35 + ((Double)this.stepBar.getValue()).intValue()).peek()) == stack) {
                  int source = slot;
                  this.game.player.connection.sendPacket(new Ticket(this.game.player, Ticket$Kind.OPEN_INVENTORY));
                  this.pendingActions.add((Task) () -> {
                     this.sendMoveC(source);
                  });
                  this.pendingActions.add((Task) this::queueStepBack);
                  this.pendingActions.add((Task) () -> {
                     this.sendMoveB(source);
                  });
                  this.game.player.connection.sendPacket(new ByteMessage(0));
                  return true;
               }
            }
         }
      }

      return false;
   }

   private void queueStepForward() {
      this.getGame().playerController.windowClick(this.getEffects().inventoryContainer.depth, 35 + ((Double)this.stepBar.getValue()).intValue(), 0, 0, this.getEffects());
   }

   private void queueStepBack() {
      this.getGame().playerController.windowClick(this.getEffects().inventoryContainer.depth, 35 + ((Double)this.stepBar.getValue()).intValue(), 0, 0, this.getEffects());
   }

   private boolean queueAutoActions() {
      long key = cipherKey ^ (0x203450679dbce72dL ^ 0x2034789fc06dfa2fL);
      if ((Boolean)((LinkedHashMap)this.settings.getValue()).get(autoActionsOption(-155960071 ^ -155953499, 0xdd72d44abceb2882L ^ 0xaadaf78c815f0ec6L ^ key))) {
         for(int slot = 9; slot < 45; ++slot) {
            if (!this.getEffects().inventoryContainer.getSegment(slot).isOccupied()) {
               continue;
            }

            ItemStack2 stack = this.getEffects().inventoryContainer.getSegment(slot).peek();
            if (!(stack.getItem() instanceof SlotAllocator)) {
               continue;
            }

            if (ArmorSlots.indexOf(stack, false) == -1) {
               continue;
            }

            if (this.getEffects().getCurrentArmor(ArmorSlots.indexOf(stack, true)) == null) {
               System.out.println(new StringBuilder(emptySlotMessage(-125083951 ^ -125104375, 0x316f67a55271a5eL ^ 0x6cc5dfd9e7d1879bL ^ key)).append(stack.getDisplayName()).toString());
               if (this.tickTimer.hasPassed((double)((Double)this.zoomBar.getValue()).intValue())) {
                  int source = slot;
                  this.game.player.connection.sendPacket(new Ticket(this.game.player, Ticket$Kind.OPEN_INVENTORY));
                  this.pendingActions.add((Task) () -> {
                     this.sendSlot(source);
                  });
                  this.pendingActions.add((Task) () -> {
                     this.issueOrder(stack);
                  });
                  this.game.player.connection.sendPacket(new ByteMessage(0));
                  return true;
               }

               continue;
            }

            ItemStack2 worn = this.getEffects().getCurrentArmor(ArmorSlots.indexOf(stack, true));
            if (TargetSelector2.pickBetterTarget(stack, worn) == stack) {
               System.out.println(new StringBuilder(betterArmorMessage(-1818747963 ^ -1818727210, 0x3c1b2c8949e6fca9L ^ 0x2d92c88f11c3c7a3L ^ key)).append(stack.getDisplayName()).toString());
               if (this.tickTimer.hasPassed((double)((Double)this.zoomBar.getValue()).intValue())) {
                  int source = slot;
                  this.game.player.connection.sendPacket(new Ticket(this.game.player, Ticket$Kind.OPEN_INVENTORY));
                  this.pendingActions.add((Task) () -> {
                     this.sendMoveD(source);
                  });
                  this.pendingActions.add((Task) () -> {
                     this.sendTarget(stack);
                  });
                  this.pendingActions.add((Task) () -> {
                     this.sendOption(source);
                  });
                  this.game.player.connection.sendPacket(new ByteMessage(0));
                  return true;
               }
            }
         }
      }

      return false;
   }

   public boolean flushSelected() {
      long key = cipherKey ^ (0x4ae57716708de3faL ^ 0x4ae55ede555c0870L);
      if ((Boolean)((LinkedHashMap)this.settings.getValue()).get(flushOption(-308143747 ^ -308126503, 0xcfae3a6633cfcd25L ^ 0x994ea64d55153215L ^ key))) {
         if (this.getEffects() == null) {
            return false;
         }

         ArrayList list = new ArrayList<>();

         for(int slot = 0; slot < 45; ++slot) {
            if (!this.getEffects().inventoryContainer.getSegment(slot).isOccupied()) {
               continue;
            }

            ItemStack2 stack = this.getEffects().inventoryContainer.getSegment(slot).peek();
            if (this.getEffects().inventory.armorItemInSlot(0) == stack || this.getEffects().inventory.armorItemInSlot(1) == stack || this.getEffects().inventory.armorItemInSlot(2) == stack || this.getEffects().inventory.armorItemInSlot(3) == stack) {
               continue;
            }

            if (this.isValidTarget(slot)) {
               list.add(Integer.valueOf(slot));
            }
         }

         if (list.size() > 0) {
            this.finished = true;
            if (this.cooldown.hasPassed((double)((Double)this.scrollBar.getValue()).intValue())) {
               if (this.game.player.inventory.currentItem != ((Integer)list.get(0)).intValue()) {
                  this.game.player.connection.sendPacket(new Ticket(this.game.player, Ticket$Kind.OPEN_INVENTORY));
                  this.getGame().playerController.windowClick(this.getEffects().inventoryContainer.depth, ((Integer)list.get(0)).intValue(), 1, 4, this.getEffects());
                  this.game.player.connection.sendPacket(new ByteMessage(0));
               }

               list.remove(0);
               this.cooldown.reset();
            }

            return true;
         }
      }

      return false;
   }

   private void sendOption(int slot) {
      this.getGame().playerController.windowClick(this.getEffects().inventoryContainer.depth, slot, 0, 0, this.getEffects());
   }

   private void sendSlot(int slot) {
      this.getGame().playerController.windowClick(this.getEffects().inventoryContainer.depth, slot, 0, 0, this.getEffects());
   }

   private void sendTarget(ItemStack2 stack) {
      this.getGame().playerController.windowClick(this.getEffects().inventoryContainer.depth, ArmorSlots.indexOf(stack, false), 0, 0, this.getEffects());
   }

   private void issueOrder(ItemStack2 stack) {
      this.getGame().playerController.windowClick(this.getEffects().inventoryContainer.depth, ArmorSlots.indexOf(stack, false), 0, 0, this.getEffects());
   }

   private void sendMoveA(int slot) {
      this.getGame().playerController.windowClick(this.getEffects().inventoryContainer.depth, slot, 0, 0, this.getEffects());
   }

   private void sendMoveB(int slot) {
      this.getGame().playerController.windowClick(this.getEffects().inventoryContainer.depth, slot, 0, 0, this.getEffects());
   }

   private void sendMoveC(int slot) {
      this.getGame().playerController.windowClick(this.getEffects().inventoryContainer.depth, slot, 0, 0, this.getEffects());
   }

   private void sendMoveD(int slot) {
      this.getGame().playerController.windowClick(this.getEffects().inventoryContainer.depth, slot, 0, 0, this.getEffects());
   }

   // True when this armor piece beats the worn one or, with that slot empty, every carried piece for it.
   private boolean isBlockedBy(ItemStack2 stack) {
      if (!(stack.getItem() instanceof SlotAllocator)) {
         return false;
      } else {
         int armorIndex;
         if ((armorIndex = ArmorSlots.indexOf(stack, true)) == -1) {
            return false;
         } else if (this.game.player.getCurrentArmor(armorIndex) == null) {
            for(int slot = 44; slot > 0; --slot) {
               if (this.game.player.inventoryContainer.getSegment(slot).isOccupied()) {
                  ItemStack2 other;
                  if ((other = this.game.player.inventoryContainer.getSegment(slot).peek()).getItem() instanceof SlotAllocator && other != stack && ArmorSlots.indexOf(other, true) == armorIndex && this.pickBetter(stack, other) == other) {
                     return false;
                  }
               }
            }

            return true;
         } else {
            return this.pickBetter(stack, this.game.player.getCurrentArmor(armorIndex)) != this.game.player.getCurrentArmor(armorIndex);
         }
      }
   }

   // Decides whether the stack in the given container slot should be thrown out.
   private boolean isValidTarget(int slot) {
      ItemStack2 stack = this.getEffects().inventoryContainer.getSegment(slot).peek();
      if (stack.getItem() instanceof Gear) {
         for(int other = 0; other < 44; ++other) {
            if (other != slot && this.getEffects().inventoryContainer.getSegment(other).isOccupied()) {
               ItemStack2 otherStack = this.getEffects().inventoryContainer.getSegment(other).peek();
               if (otherStack.getItem() instanceof Gear && TargetSelector2.pickTarget(stack, otherStack) == otherStack) {
                  return true;
               }
            }
         }

         return false;
      } else if (!(stack.getItem() instanceof StateGatedSpeedBlock)
            && !(stack.getItem() instanceof Bishop)
            && !(stack.getItem() instanceof ChimeBlock)
            && !(stack.getItem() instanceof Queen)
            && ItemStack.getId(stack.getItem()) != 346) {
         if (stack.hasDisplayName()) {
            return false;
         } else if (this.isBlockedBy(stack)) {
            return false;
         } else if (stack.getItem() instanceof TimedSpawner) {
            return false;
         } else if (stack.getItem() instanceof AbstractCache2) {
            return false;
         } else if (stack.getItem() instanceof ItemEffectTooltip) {
            return !TargetSelector2.hasMatchingEffect(stack);
         } else if (stack.getItem() instanceof StatBuff) {
            return true;
         } else if (ItemStack.getId(stack.getItem()) == 367) {
            return true;
         } else if (ItemStack.getId(stack.getItem()) == 259) {
            return true;
         } else if (ItemStack.getId(stack.getItem()) == 262) {
            return true;
         } else if (ItemStack.getId(stack.getItem()) == 264) {
            return true;
         } else if (ItemStack.getId(stack.getItem()) == 265) {
            return true;
         } else if (ItemStack.getId(stack.getItem()) == 336) {
            return true;
         } else if (ItemStack.getId(stack.getItem()) == 266) {
            return true;
         } else if (ItemStack.getId(stack.getItem()) == 345) {
            return true;
         } else if (ItemStack.getId(stack.getItem()) == 46) {
            return true;
         } else if (ItemStack.getId(stack.getItem()) == 261) {
            return true;
         } else if (ItemStack.getId(stack.getItem()) == 262) {
            return true;
         } else if (ItemStack.getId(stack.getItem()) == 116) {
            return true;
         } else if (ItemStack.getId(stack.getItem()) == 54) {
            return true;
         } else {
            return true;
         }
      } else {
         for(int other = 44; other > 0; --other) {
            if (other != slot && this.getEffects().inventoryContainer.getSegment(other).isOccupied()) {
               ItemStack2 otherStack = this.getEffects().inventoryContainer.getSegment(other).peek();
               if (otherStack.getItem() instanceof Gear
                  || otherStack.getItem() instanceof StateGatedSpeedBlock
                  || otherStack.getItem() instanceof Bishop
                  || otherStack.getItem() instanceof ChimeBlock
                  || otherStack.getItem() instanceof StateGatedSpeedBlock
                  || otherStack.getItem() instanceof Queen
                  || ItemStack.getId(otherStack.getItem()) == 346) {
                  if (ItemStack.getId(otherStack.getItem()) == ItemStack.getId(stack.getItem())) {
                     return true;
                  }
               }
            }
         }

         return false;
      }
   }

   private boolean isAllowed(ItemStack2 stack) {
      return false;
   }

   public AutoPilot() {
      super(
         moduleName(1453829965 ^ 1453842828, 0xfd944f320e2b6f45L ^ 0xfd2598d12d04b358L ^ cipherKey ^ (0x91a3cd12745da4e1L ^ 0x91a38be3c289e72cL)),
         moduleDescription(-1044432629 ^ -1044437945, 0xc9629c1f077a095aL ^ 0xc7f5b170220706dfL ^ cipherKey ^ (0x91a3cd12745da4e1L ^ 0x91a38be3c289e72cL)),
         Category.PLAYER
      );
      long key = cipherKey ^ (0x91a3cd12745da4e1L ^ 0x91a38be3c289e72cL);
      this.fullscreenToggle = new BooleanSetting(
         fullscreenName(1861684543 ^ 1861685247, 0x16a062a02750f69eL ^ 0x28e76e3f91dde68eL ^ key),
         fullscreenDescription(384539004 ^ 384541304, 0x212b12c25f28245cL ^ 0x5e3b5161a4890d89L ^ key),
         null,
         true
      );
      this.debugToggle = new BooleanSetting(
         debugName(1025423194 ^ 1025418827, 0xa93fc1b08bf96d36L ^ 0xf5875f7a38246eefL ^ key),
         debugDescription(-1718351140 ^ -1718337957, 0x64a4cbba28539f44L ^ 0x79fa94fa5aa3b908L ^ key),
         this::isFullscreen,
         false
      );
      String name = settingsName(1667879684 ^ 1667880897, 0xe23ac3d4411e5a95L ^ 0xd392929c6a30cc85L ^ key);
      String description = settingsDescription(-1658495615 ^ -1658502755, 0x6a41c5c3682b019bL ^ 0x6977df9821a90f48L ^ key);
      String[] options = new String[]{
         firstOptionName(1983006959 ^ 1983003693, 0x1bcf6428f120c0e7L ^ 0x5e7ad562a43326efL ^ key),
         secondOptionName(-1078227987 ^ -1078222417, 0xb5a028156228cd17L ^ 0xd991f82a5243f598L ^ key),
         thirdOptionName(-1847730739 ^ -1847749107, 0xede74194097154adL ^ 0x86c7762579780db2L ^ key)
      };
      Boolean[] defaults = new Boolean[]{false, false, false};
      this.settings = new ToggleGroup(name, description, null, true, false, options, defaults);
      this.scrollBar = new BoundedValue(
         scrollBarName(-1779780887 ^ -1779766497, 0xc18da6515ffb0bb5L ^ 0xa98da0eed5e2c08fL ^ key),
         scrollBarDescription(1468277221 ^ 1468280556, 0xe6c61bce42897a34L ^ 0xb941ae7ef35de7e9L ^ key),
         this::isTickEnabled,
         150.0,
         0.0,
         350.0,
         10.0,
         ""
      );
      this.zoomBar = new BoundedValue(
         zoomBarName(-2073840813 ^ -2073831137, 0x131993994c11dcd1L ^ 0x41bcf0bd4367a445L ^ key),
         zoomBarDescription(-447267343 ^ -447260461, 0xb1b50803750a6a08L ^ 0x93585f540afe1df3L ^ key),
         this::isOptionEnabled,
         150.0,
         0.0,
         350.0,
         10.0,
         ""
      );
      this.stepBar = new BoundedValue(
         stepBarName(1756455745 ^ 1756440705, 0xd1f5838d5177ac86L ^ 0xbad5b43c217ef599L ^ key),
         stepBarDescription(-1108770306 ^ -1108766254, 0xfc79bf74d35beb50L ^ 0x977eebb512d069a7L ^ key),
         this::isAutoEnabled,
         1.0,
         1.0,
         9.0,
         1.0,
         ""
      );
      this.cooldown = new DelayTimer();
      this.tickTimer = new DelayTimer();
      this.suppressed = false;
      Setting[] entries = new Setting[]{this.fullscreenToggle, this.debugToggle, this.settings, this.scrollBar, this.zoomBar, this.stepBar};
      this.registerEntries(entries);
      this.pendingActions = new ArrayList<>();
   }

   private boolean isTickEnabled() {
      long key = cipherKey ^ (0x8bc6ae82772823a5L ^ 0x8bc6dbc52e75882aL);
      return (Boolean)((LinkedHashMap)this.settings.getValue()).get(scrollBarVisibleOption(1493185589 ^ 1493201297, 0xfd4ed1775a65fa30L ^ 0xabae11d340334505L ^ key));
   }

   private boolean isOptionEnabled() {
      long key = cipherKey ^ (0xb4bdfd1da969683eL ^ 0xb4bdabf5915d0186L);
      return (Boolean)((LinkedHashMap)this.settings.getValue()).get(zoomBarVisibleOption(910477536 ^ 910467772, 0x21d1f155e4be1acdL ^ 0x5679ac83bcef4833L ^ key));
   }

   private boolean isAutoEnabled() {
      long key = cipherKey ^ (0x24e51e89d714dc19L ^ 0x24e53a6666ed2e09L);
      return (Boolean)((LinkedHashMap)this.settings.getValue()).get(stepBarVisibleOption(-1735410628 ^ -1735395332, 0x537ee78eef7f512bL ^ 0x385eb221985bb9e9L ^ key));
   }

   private boolean isFullscreen() {
      return !(Boolean)this.fullscreenToggle.getValue();
   }

   @Override
   public void refreshTextWidth() {
      this.finished = false;
      this.paused = false;
      this.busy = false;
      this.pendingActions.clear();
   }

   @MemberMarker
   public void onUpdate(Orientation event) {
      long key = cipherKey ^ (0x392c221617793088L ^ 0x392c7c0f902e4e43L);
      if (!Client.instance.timer.isEnabled(blockingModuleName(1988594530 ^ 1988594886, 0x48f2c2188067a085L ^ 0x2cbdd8d1f7de08fdL ^ key))) {
         if (!Client.instance.timer.isEnabled(pausingModuleName(1631140511 ^ 1631134194, 0x5a1f669e0bc3e0fL ^ 0x7d466af33dfc8ab9L ^ key)) && event.isPre() && !this.game.player.isDead) {
            ActionTicker tracked = (ActionTicker)Client.instance.timer.getEntries().get(trackedModuleName(1894888697 ^ 1894900231, 0x9c1f5584a794d2fcL ^ 0xd428fb8a8ac62bdaL ^ key));
            if (tracked.isEnabled() && tracked.changed) {
               return;
            }

            if ((Boolean)this.debugToggle.getValue() && !(this.getGame().currentScreen instanceof ModelPreview) && !(this.getGame().currentScreen instanceof CreativeInventoryScreen)) {
               return;
            }

            if (!this.pendingActions.isEmpty()) {
               ((Task)this.pendingActions.get(0)).execute();
               this.pendingActions.remove(this.pendingActions.get(0));
            } else if (!this.queueUnits()) {
               this.needsRefresh = false;
               if (!this.queueAutoActions()) {
                  this.paused = false;
                  if (!this.flushSelected()) {
                     this.finished = false;
                  }
               }
            }

            if (this.busy && !this.finished && !this.paused) {
               this.getGame().displayScreen((BaseScreen)null);
               this.busy = false;
               KeyBinding[] bindings = new KeyBinding[]{
                  this.getGame().gameSettings.keyBindForward,
                  this.getGame().gameSettings.keyBindBack,
                  this.getGame().gameSettings.keyBindLeft,
                  this.getGame().gameSettings.keyBindRight,
                  this.getGame().gameSettings.keyBindJump,
                  this.getGame().gameSettings.keyBindSprint
               };

               for(KeyBinding binding : bindings) {
                  KeyBinding.setKeyState(binding.getKeyCode(), Keyboard.isKeyDown(binding.getKeyCode()));
               }
            }
         }
      }
   }

   @MemberMarker
   public void onEvent(Wrapper event) {
      if (event.getContent() instanceof ByteMessage) {
         this.suppressed = false;
      }

      if (event.getContent() instanceof Ticket) {
         Ticket ticket = (Ticket)event.getContent();
         Ticket$Kind kind = ticket.getKind();
         ticket.getKind();
         if (kind != Ticket$Kind.OPEN_INVENTORY) {
            return;
         }

         this.suppressed = true;
      }
   }

   private static Object bootstrapSite(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decrypt(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class}));
      return value;
   }

   private static String decrypt(int index, long key) {
      try {
         int slot = index ^ (int)(key & 0x7FFFL) ^ 4792;
         if (decoded[slot] == null) {
            Object[] state;
            try {
               Long threadId = Thread.currentThread().getId();
               state = (Object[])threadCache.get(threadId);
               if (state == null) {
                  state = new Object[3];
                  state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  state[1] = SecretKeyFactory.getInstance("DES");
                  state[2] = new IvParameterSpec(new byte[8]);
                  threadCache.put(threadId, state);
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/GV", e);
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);

            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secret = ((SecretKeyFactory)state[1]).generateSecret(spec);
            ((Cipher)state[0]).init(Cipher.DECRYPT_MODE, secret, (IvParameterSpec)state[2]);
            byte[] bytes = strings[slot].getBytes("ISO-8859-1");
            decoded[slot] = bytesToString(((Cipher)state[0]).doFinal(bytes));
         }

         return decoded[slot];
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   private static CallSite bootstrapConstant(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         site.setTarget(
            MethodHandles.explicitCastArguments(
               MethodHandles.insertArguments(
                  handle,
                  0,
                  (Object[])(new Object[]{
                     lookup, site, name
                  })
               ),
               type
            )
         );
         return site;
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder("flashy/GV").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
      }
   }

   private static MethodHandle bootstrapHandle() {
      CallLinkage linked = CallLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               1, MethodHandles.lookup().findStatic(AutoPilot.class, "", bootstrapType()), null
            );
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodHandle resolverHandle() {
      CallLinkage linked = CallLinkage.cells.get(28);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               28, MethodHandles.lookup().findStatic(AutoPilot.class, "", resolverType()), null
            );
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(28, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(28, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType siteType() {
      Class<?>[] parameters = new Class<?>[]{int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static MethodType resolverType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static String queueUnitsOption(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String autoActionsOption(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String emptySlotMessage(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String betterArmorMessage(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String flushOption(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String moduleName(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               6, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String moduleDescription(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               7, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String fullscreenName(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               8, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String fullscreenDescription(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               9, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String debugName(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               10, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String debugDescription(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(11);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               11, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String settingsName(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(12);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               12, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String settingsDescription(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(13);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               13, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String firstOptionName(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(14);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               14, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String secondOptionName(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(15);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               15, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String thirdOptionName(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(16);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               16, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String scrollBarName(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(17);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               17, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(17, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String scrollBarDescription(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(18);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               18, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String zoomBarName(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(19);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               19, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(19, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String zoomBarDescription(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(20);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               20, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(20, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String stepBarName(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(21);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               21, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(21, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String stepBarDescription(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(22);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               22, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(22, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String stepBarVisibleOption(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(23);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               23, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(23, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String zoomBarVisibleOption(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(24);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               24, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(24, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String blockingModuleName(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(25);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               25, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(25, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String pausingModuleName(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(26);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               26, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(26, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String trackedModuleName(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(27);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               27, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(27, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String scrollBarVisibleOption(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(29);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(
               29, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
            );
         } catch (LinkageError error) {
            linked = CallLinkage.keep(29, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static final long cipherKey = ClassKeys.of(
         0x25a19c1c59a48ffdL ^ 0x42c01465c0410536L,
         0x176d0d2a04b1d75bL ^ 0x9dbe3bcb53f60a0aL,
         MethodHandles.lookup().lookupClass()
      ).derive(0xf5936f4167480ec3L ^ 0xf59388675fbc1f62L);
   private static final Map threadCache = new HashMap<>(13);
   private static final String[] strings;
   private static final String[] decoded;

   // Decrypts the string table that the call sites above read from.
   static {
      try {
         long key = cipherKey ^ (0x2b39045c8989ae93L ^ 0x2b392e99a82c88d9L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(key >>> 56);

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)(key << i * 8 >>> 56);
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] values = new String[24];
         int count = 0;
         String data = "";
         int length = "".length();
         int chunk = 24;
         int offset = -1;
         boolean lastPart = false;

         while(true) {
            String part = data.substring(++offset, offset + chunk);
            values[count++] = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
            if ((offset += chunk) < length) {
               chunk = data.charAt(offset);
               continue;
            }

            if (lastPart) {
               break;
            }

            lastPart = true;
            data = "";
            length = "".length();
            chunk = 80;
            offset = -1;
         }

         strings = values;
         decoded = new String[24];
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   // Decodes UTF-8 style byte sequences into a string.
   private static String bytesToString(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];

      for(int index = 0; index < length; ++index) {
         int value;
         if ((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            char high = (char)((char)(value & 31) << 6);
            ++index;
            chars[count++] = (char)(high | (char)(bytes[index] & 63));
         } else if (index < length - 2) {
            char high = (char)((char)(value & 15) << 12);
            ++index;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            ++index;
            chars[count++] = (char)(middle | (char)(bytes[index] & 63));
         }
      }

      return new String(chars, 0, count);
   }

   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static final class CallLinkage {
      static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(30);
      final Object value;
      final LinkageError error;

      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static CallLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallLinkage(value, error));
         return cells.get(cell);
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
