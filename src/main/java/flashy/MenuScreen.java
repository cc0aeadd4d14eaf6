/*
 * Lists stored entries (name and address records held in a RecordStore) together with entries
 * found by a background receiver, and lets the user open, add, edit, remove and reorder them.
 * initGui must run first, since it builds the store, the receiver and the ListModel that tick,
 * drawing and key handling all use. tick polls the receiver's FetchState and pushes new results
 * into the list. Dialog screens opened from actionPerformed report back through onToggle, and the
 * pending flags and pendingEntry record which request is outstanding. Display strings are
 * decrypted from a table on first use through call sites kept in CallSiteCell slots.
 */
package flashy;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.input.Keyboard;

/**
 * Implements ToggleListener so that the confirmation and edit screens it opens can report their
 * outcome back to onToggle.
 */
public class MenuScreen extends BaseScreen implements ToggleListener {
   /**
    * Advanced once per tick and shut down in onGuiClosed; other classes reach it through
    * getTaskQueue.
    */
   private final ServerPinger taskQueue = new ServerPinger();
   private RecordStore editor;
   /**
    * Filled by fetchThread; tick checks hasChanged, takes the servers and marks the state clean
    * before handing them to the list.
    */
   private ServerDiscovery.FetchState fetchState;
   /**
    * Stays null if constructing the receiver failed in initGui, and is reset to null after
    * onGuiClosed interrupts it.
    */
   private ServerDiscovery.MulticastReceiver fetchThread;
   private ListModel listModel;
   /**
    * Set by the first initGui, so later calls such as a resize or a return from a dialog keep the
    * store, receiver and list, and only resize the list.
    */
   private boolean initialized;
   private BaseScreen parentScreen;
   /**
    * The record handed to the quick entry or edit screen; that screen fills it in, and onToggle
    * reads it back once the user confirms.
    */
   private ItemData pendingEntry;
   /**
    * actionPerformed sets one of these four before opening a dialog. onToggle tests them in the
    * order pendingReload, pendingReconnect, pendingEdit, pendingDelete, handles the first one set
    * and clears it.
    */
   private boolean pendingDelete;
   private boolean pendingEdit;
   private boolean pendingReload;
   private boolean pendingReconnect;
   /**
    * selectIndex enables these three buttons. In buildButtons moveDownAction gets id 7, addAction
    * id 2 and moveUpAction id 1, and actionPerformed routes by those ids.
    */
   private Button moveDownAction;
   private Button addAction;
   private Button moveUpAction;
   /**
    * Cleared at the start of every drawScreen, so it only holds text that the current frame set
    * through setTooltip.
    */
   private String tooltip;

   /**
    * Computed once at class initialisation. Each method xors it with two constants into a local
    * key, and that key is mixed into the seed of every text lookup.
    */
   private static final long decodeKey = KeyDerivation.of(0x2007412ffa8db1a7L ^ 0xc897b95de7c6191eL,
         0x9c4a3be47ba8b5d4L ^ 0xb31fd8ff6fbd53afL, MethodHandles.lookup().lookupClass())
         .derive(0x408d8077a3badcfcL ^ 0x408dd02d139d9de8L);
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so repeated decryptString
    * calls on one thread reuse the same objects.
    */
   private static final Map threadCache = new HashMap<>(13);
   /**
    * Encrypted entries addressed by slot; decodedCache uses the same slots to hold each plaintext
    * after its first decryption.
    */
   private static final String[] stringTable;
   private static final String[] decodedCache;
   private static final Logger log;

   static {
      try {
         long key = decodeKey ^ (0x54512971cc5bfa47L ^ 0x5451337c23f69a81L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Splits the key into eight bytes, most significant first: shifting left by i*8 and then
         // right by 56 isolates byte i. For example, 0x0102030405060708 gives the bytes 01 through
         // 08.
         keyBytes[0] = (byte) (key >>> 56);
         for (int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
         }
         // Mode 2 is Cipher.DECRYPT_MODE, and the CBC initialisation vector is eight zero bytes.
         cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] encoded = new String[16];
         int count = 0;
         String data = "";
         int length = data.length();
         int chunk = 40;
         int pos = -1;
         boolean secondPart = false;
         // Each chunk is prefixed by its length; two data blocks are read one after the other.
         while (true) {
            pos++;
            String part = data.substring(pos, pos + chunk);
            // Decrypted bytes are decoded by bytesToString, and the result is interned before it
            // is stored.
            encoded[count++] = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
            if ((pos += chunk) < length) {
               // Reads the next chunk length from the character at pos; the pos++ at the top of
               // the loop then steps past that length character.
               chunk = data.charAt(pos);
               continue;
            }
            if (secondPart) {
               break;
            }
            // Resets the reader for the second block, which starts with a chunk size of 64.
            // secondPart ends the loop once that block is used up.
            data = "";
            length = data.length();
            chunk = 64;
            pos = -1;
            secondPart = true;
         }
         stringTable = encoded;
         decodedCache = new String[16];
         log = LogManager.getLogger();
      } catch (Throwable t) {
         // rethrow lets any failure leave the static initializer unwrapped, so class
         // initialisation fails with the original throwable.
         throw rethrow(t);
      }
   }

   /**
    * The parent screen is shown again by the button with id 0 and is passed on to the fresh
    * instance that reopenScreen builds.
    */
   public MenuScreen(BaseScreen parentScreen) {
      this.parentScreen = parentScreen;
   }

   /**
    * Replaces this screen with a PanelTask for the given record; onToggle and openSelected both
    * open entries through here.
    */
   private void scheduleOpen(ItemData entry) {
      this.client.displayScreen(new PanelTask(this, this.client, entry));
   }

   @Override
   public void tick() {
      long key = decodeKey ^ 0xa2f903f5da35475bL ^ 0xa2f91708f02be39fL;
      super.tick();
      // Only copies the discovered list when the receiver reports a change, and marks it clean
      // before setDiscovered so that results arriving later are flagged again.
      if (this.fetchState.hasChanged()) {
         List servers = this.fetchState.getServers();
         this.fetchState.markClean();
         this.listModel.setDiscovered(servers);
      }

      this.taskQueue.update();
   }

   /**
    * toTop swaps the entry with index 0, otherwise with index - 1; for example, index 3 swaps with
    * 2. When the moved entry was selected, the selection follows it to target. The list is then
    * rebuilt from the store so its rows match the new order. canMoveUp reports when index - 1 is
    * in range.
    */
   public void moveUp(StatusWidget widget, int index, boolean toTop) {
      long key = decodeKey ^ 0x471a286229bf6ea0L ^ 0x471a293fdd0d4756L;
      int target = toTop ? 0 : index - 1;
      this.editor.swap(index, target);
      if (this.listModel.getSelectedIndex() == index) {
         this.selectIndex(target);
      }

      this.listModel.loadEntries(this.editor);
   }

   /**
    * Mirror of moveUp: toBottom swaps with the last stored entry, otherwise with index + 1 (index
    * 3 swaps with 4). The selection follows the moved entry, and the list is reloaded.
    */
   public void moveSelection(StatusWidget widget, int index, boolean toBottom) {
      long key = decodeKey ^ 0xb90635483524dafaL ^ 0xb906682b742782cfL;
      int target = toBottom ? this.editor.size() - 1 : index + 1;
      this.editor.swap(index, target);
      if (this.listModel.getSelectedIndex() == index) {
         this.selectIndex(target);
      }

      this.listModel.loadEntries(this.editor);
   }

   /**
    * Every button is disabled first, then re-enabled by entry type. No selection or a HeaderItem
    * leaves all three disabled. Any other entry enables the id 1 button, which opens it. Only a
    * StatusWidget also enables ids 7 and 2, the edit and remove paths, since those act on stored
    * records.
    */
   public void selectIndex(int index) {
      long key = decodeKey ^ 0xd1f2dcb25e7df0c9L ^ 0xd1f2c882faeca2d2L;
      this.listModel.setSelectedIndex(index);
      ListModel.Entry entry = index < 0 ? null : this.listModel.getEntry(index);
      this.moveUpAction.enabled = false;
      this.moveDownAction.enabled = false;
      this.addAction.enabled = false;
      if (entry == null) {
         return;
      }

      if (entry instanceof HeaderItem) {
         return;
      }

      this.moveUpAction.enabled = true;
      if (entry instanceof StatusWidget) {
         this.moveDownAction.enabled = true;
         this.addAction.enabled = true;
      }

   }

   /**
    * True for any index above 0, the first row having nothing above it to swap with.
    */
   public boolean canMoveUp(StatusWidget widget, int index) {
      long key = decodeKey ^ 0xfb51a50545969c18L ^ 0xfb51f9b4de7fd898L;
      if (index > 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Bounded by the store's size rather than the list's, because the swap works on stored records;
    * with 5 stored, indexes 0 to 3 return true.
    */
   public boolean canMoveDown(StatusWidget widget, int index) {
      long key = decodeKey ^ 0x60fdb7453fba0fecL ^ 0x60fdc5aea0dfa107L;
      if (index < this.editor.size() - 1) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * A StatusWidget opens its own stored record. A GroupItem opens a new record built from its
    * info's name and value, with true as the third argument. Headers, other entries and no
    * selection do nothing.
    */
   public void openSelected() {
      long key = decodeKey ^ 0x6ddc63ab7cb67997L ^ 0x6ddc3edb606cd9a0L;
      ListModel.Entry entry = this.listModel.getSelectedIndex() < 0 ? null : this.listModel.getEntry(this.listModel.getSelectedIndex());
      if (entry instanceof StatusWidget) {
         this.scheduleOpen(((StatusWidget) entry).getState());
      } else if (entry instanceof GroupItem) {
         ServerDiscovery.GroupInfo info = ((GroupItem) entry).getInfo();
         this.scheduleOpen(new ItemData(info.getName(), info.getValue(), true));
      }

   }

   public void setTooltip(String tooltip) {
      this.tooltip = tooltip;
   }

   public RecordStore getEditor() {
      return this.editor;
   }

   @Override
   protected void actionPerformed(Button button) throws IOException {
      long key = decodeKey ^ 0x3e1d813726741f69L ^ 0x3e1dd84bf91211c1L;
      // Disabled buttons are ignored, so the enabled states set in selectIndex also gate these
      // actions.
      if (!button.enabled) {
         return;
      }

      ListModel.Entry entry = this.listModel.getSelectedIndex() < 0 ? null : this.listModel.getEntry(this.listModel.getSelectedIndex());
      // Id 2 on a stored entry opens a yes/no dialog and passes it the selected list index. The
      // removal itself happens in onToggle once pendingReload is seen there. A null name opens
      // nothing.
      if (button.index == 2 && entry instanceof StatusWidget) {
         String name = ((StatusWidget) entry).getState().name;
         if (name != null) {
            this.pendingReload = true;
            String title = StringFormatter.format(dialogTitleText(971840395 ^ 971852746,
                  0xb3fbede8e9bf8f18L ^ 0x865447675b90b6ceL ^ key), new Object[0]);
            // The message puts the entry's name in quotes and appends a suffix and a second
            // looked-up text; each text goes through StringFormatter with no arguments.
            String message = "'" + name
                  + dialogMessageSuffix(2101650079 ^ 2101651094, 0xda709c7b72e419b4L ^ 0xb4537cb0487df420L ^ key)
                  + StringFormatter.format(dialogMessageText(18026115 ^ 18050165,
                  0xa54bd3148e2e6ba7L ^ 0xc3c7cf7d6061e0caL ^ key), new Object[0]);
            String confirm = StringFormatter.format(dialogYesText(778524711 ^ 778509922,
                  0x9ccc1a7d3ab7acfdL ^ 0x8d837b7ae8080329L ^ key), new Object[0]);
            String cancel = StringFormatter.format(dialogNoText(-571337337 ^ -571327318,
                  0xd4a277cbd66ce5e1L ^ 0x8a1e3d58a52e2555L ^ key), new Object[0]);
            ItemListView dialog = new ItemListView(this, title, message, confirm, cancel, this.listModel.getSelectedIndex());
            this.client.displayScreen(dialog);
         }
         return;
      }

      if (button.index == 1) {
         this.openSelected();
         return;
      }

      // Id 4 creates a record with a looked-up default name and an empty address, stores it in
      // pendingEntry and opens a quick entry screen; confirming opens it without saving it to the
      // store.
      if (button.index == 4) {
         this.pendingReconnect = true;
         this.client.displayScreen(new QuickEntryScreen(this,
               this.pendingEntry = new ItemData(StringFormatter.format(directEntryNameText(2134012289 ^ 2134003670,
               0xbb04a5d87051a637L ^ 0xddaf771c4ffef1f2L ^ key), new Object[0]), "", false)));
         return;
      }

      // Id 3 starts a new record the same way but in the edit screen; confirming adds it to the
      // store in onToggle.
      if (button.index == 3) {
         this.pendingEdit = true;
         this.client.displayScreen(new ServerEditScreen(this,
               this.pendingEntry = new ItemData(StringFormatter.format(newEntryNameText(-1373361164 ^ -1373361878,
               0x241f3b1303047f84L ^ 0x6bfce651179594c5L ^ key), new Object[0]), "", false)));
         return;
      }

      // Id 7 edits a copy of the selected record, so cancelling leaves the stored record
      // unchanged; onToggle copies the fields back only on confirmation.
      if (button.index == 7 && entry instanceof StatusWidget) {
         this.pendingDelete = true;
         ItemData selected = ((StatusWidget) entry).getState();
         this.pendingEntry = new ItemData(selected.name, selected.address, false);
         this.pendingEntry.copyFrom(selected);
         this.client.displayScreen(new ServerEditScreen(this, this.pendingEntry));
         return;
      }

      if (button.index == 0) {
         this.client.displayScreen(this.parentScreen);
         return;
      }

      // Ids not handled above are ignored; id 8 rebuilds the whole screen.
      if (button.index != 8) {
         return;
      }

      this.reopenScreen();
   }

   /**
    * A new instance starts with initialized false, so its initGui reloads the store from disk and
    * starts a new receiver.
    */
   private void reopenScreen() {
      this.client.displayScreen(new MenuScreen(this.parentScreen));
   }

   @Override
   public void drawScreen(int mouseX, int mouseY, float partialTicks) {
      long key = decodeKey ^ 0x59f65a0bca404bc9L ^ 0x59f60c8199488036L;
      this.tooltip = null;
      // The list is drawn after buildTooltip so that hovering rows can set a tooltip during the
      // same frame.
      this.buildTooltip();
      this.listModel.draw(mouseX, mouseY, partialTicks);
      drawCenteredString(this.fontRenderer, StringFormatter.format(titleText(-887057966 ^ -887045156,
            0x307e55ed65950975L ^ 0x52d5a7fd9a14f7b0L ^ key), new Object[0]), (float) (this.width / 2), 20, 16777215);
      super.drawScreen(mouseX, mouseY, partialTicks);
      if (this.tooltip == null) {
         return;
      }

      // Multi-line tooltips are split on newlines into one string per line before being scheduled.
      this.scheduleTooltip(Lists.newArrayList(Splitter.on("\n").split(this.tooltip)), mouseX, mouseY);
   }

   @Override
   protected void keyTyped(char typedChar, int keyCode) throws IOException {
      long key = decodeKey ^ 0x2182e15601eb599fL ^ 0x2182f81d9faf6f36L;
      // The branch below runs when Flags.isActive() returns false.
      boolean flag = !Flags.isActive();
      int selected = this.listModel.getSelectedIndex();
      ListModel.Entry entry = selected < 0 ? null : this.listModel.getEntry(selected);
      if (flag) {
         // With the flag set, the key goes to the base screen and the third button is triggered.
         if (keyCode != 200) {
            super.keyTyped(typedChar, keyCode);
         }
         // buttonList.get(2) is the button with id 1, so actionPerformed sends this to
         // openSelected.
         this.actionPerformed((Button) this.buttonList.get(2));
         super.keyTyped(typedChar, keyCode);
         return;
      }

      // Key code 63 is LWJGL's KEY_F5; it rebuilds the screen like the button with id 8.
      if (keyCode == 63) {
         this.reopenScreen();
         return;
      }

      // With nothing selected the arrow keys do nothing here, and every key goes to the base
      // screen.
      if (selected < 0) {
         super.keyTyped(typedChar, keyCode);
         return;
      }

      // Key code 200 is KEY_UP.
      if (keyCode == 200) {
         if (isShiftKeyDown()) {
            // Shift+Up moves only stored entries. It swaps the entry with the one above, moves the
            // selection and scrolls up one slot so the entry stays in view, then reloads the list.
            if (selected > 0 && entry instanceof StatusWidget) {
               this.editor.swap(selected, selected - 1);
               this.selectIndex(this.listModel.getSelectedIndex() - 1);
               this.listModel.scrollBy(-this.listModel.getSlotHeight());
               this.listModel.loadEntries(this.editor);
            }
            return;
         }

         // Moves up one row. If that row is a header, it steps once more so headers are never left
         // selected. Reaching a header at index 0, or starting at index 0, falls through to
         // clearing the selection.
         if (selected > 0) {
            this.selectIndex(this.listModel.getSelectedIndex() - 1);
            this.listModel.scrollBy(-this.listModel.getSlotHeight());
            if (!(this.listModel.getEntry(this.listModel.getSelectedIndex()) instanceof HeaderItem)) {
               return;
            }

            if (this.listModel.getSelectedIndex() > 0) {
               this.selectIndex(this.listModel.getSelectedIndex() - 1);
               this.listModel.scrollBy(-this.listModel.getSlotHeight());
               return;
            }
         }

         this.selectIndex(-1);
         return;
      }

      // Key code 208 is KEY_DOWN.
      if (keyCode == 208) {
         if (isShiftKeyDown()) {
            // Shift+Down is bounded by the store's size, while plain Down below is bounded by the
            // list's size, which also counts discovered rows and headers.
            if (selected < this.editor.size() - 1) {
               this.editor.swap(selected, selected + 1);
               this.selectIndex(selected + 1);
               this.listModel.scrollBy(this.listModel.getSlotHeight());
               this.listModel.loadEntries(this.editor);
            }
            return;
         }

         // Same header skipping as Up: for example, from row 2 with a header at 3, the selection
         // lands on 4. If the header is the last row, the selection is cleared.
         if (selected < this.listModel.getSize() - 1) {
            this.selectIndex(this.listModel.getSelectedIndex() + 1);
            this.listModel.scrollBy(this.listModel.getSlotHeight());
            if (!(this.listModel.getEntry(this.listModel.getSelectedIndex()) instanceof HeaderItem)) {
               return;
            }

            if (this.listModel.getSelectedIndex() < this.listModel.getSize() - 1) {
               this.selectIndex(this.listModel.getSelectedIndex() + 1);
               this.listModel.scrollBy(this.listModel.getSlotHeight());
               return;
            }
         }

         this.selectIndex(-1);
         return;
      }

      // KEY_RETURN (28) and KEY_NUMPADENTER (156) press the button with id 1, which opens the
      // selected entry.
      if (keyCode == 28 || keyCode == 156) {
         this.actionPerformed((Button) this.buttonList.get(2));
         return;
      }

      super.keyTyped(typedChar, keyCode);
   }

   @Override
   protected void mouseClicked(int mouseX, int mouseY, int button) throws IOException {
      super.mouseClicked(mouseX, mouseY, button);
      // The buttons get the click before the list does.
      this.listModel.mouseClicked(mouseX, mouseY, button);
   }

   @Override
   protected void mouseDragged(int mouseX, int mouseY, int button) throws IOException {
      super.mouseDragged(mouseX, mouseY, button);
      this.listModel.mouseDragged(mouseX, mouseY, button);
   }

   @Override
   public void initGui() {
      long key = decodeKey ^ 0x5ad4cf98c131197eL ^ 0x5ad4a396d9f5acccL;
      // Key repeat lets a held arrow key keep moving the selection; onGuiClosed turns it off
      // again.
      Keyboard.enableRepeatEvents(true);
      // Buttons are always rebuilt, because their positions depend on the current width and
      // height.
      this.buttonList.clear();
      if (!this.initialized) {
         this.initialized = true;
         this.editor = new RecordStore(this.client);
         this.editor.load();
         this.fetchState = new ServerDiscovery.FetchState();
         // If the receiver cannot be created or started, the error message is logged and the
         // screen carries on.
         try {
            this.fetchThread = new ServerDiscovery.MulticastReceiver(this.fetchState);
            this.fetchThread.start();
         } catch (Exception e) {
            log.warn(discoveryErrorText(1438753836 ^ 1438766452, 0xaf1c73d136a77aceL ^ 0xeb7861ffbc5ad918L ^ key)
                  + e.getMessage());
         }

         // The list spans the full width, from y 32 down to height - 64; for example, a height of
         // 240 gives rows between 32 and 176.
         this.listModel = new ListModel(this, this.client, this.width, this.height, 32, this.height - 64, 36);
         this.listModel.loadEntries(this.editor);
      } else {
         // Later calls only resize, keeping the selection, the store and the discovered entries.
         this.listModel.setDimensions(this.width, this.height, 32, this.height - 64);
      }

      // Must come after the list model exists, because buildButtons ends by calling selectIndex on
      // it.
      this.buildButtons();
   }

   @Override
   public void onGuiClosed() {
      long key = decodeKey ^ 0x38b1777fa302e30bL ^ 0x38b15480ddc38b53L;
      Keyboard.enableRepeatEvents(false);
      if (this.fetchThread != null) {
         // Interrupting the receiver and dropping the reference makes a repeated close skip this
         // step.
         this.fetchThread.interrupt();
         this.fetchThread = null;
      }

      this.taskQueue.shutdown();
   }

   @Override
   public void onToggle(boolean confirmed, int id) {
      long key = decodeKey ^ 0xeee3acaf87bdb5ffL ^ 0xeee3cfeb0c32681eL;
      // The entry is read from the current selection, which is the one the dialog was opened for.
      ListModel.Entry entry = this.listModel.getSelectedIndex() < 0 ? null : this.listModel.getEntry(this.listModel.getSelectedIndex());
      if (this.pendingReload) {
         this.pendingReload = false;
         if (confirmed && entry instanceof StatusWidget) {
            // The list's selected index is used as the store's index, so removal relies on stored
            // entries coming first in the list.
            this.editor.removeAt(this.listModel.getSelectedIndex());
            this.editor.save();
            // The selection is cleared before reloading, so it cannot point at a row that has
            // moved or disappeared.
            this.listModel.setSelectedIndex(-1);
            this.listModel.loadEntries(this.editor);
         }
         this.client.displayScreen(this);
      } else if (this.pendingReconnect) {
         this.pendingReconnect = false;
         if (confirmed) {
            // A confirmed quick entry is opened directly; it is never added to the store.
            this.scheduleOpen(this.pendingEntry);
         } else {
            this.client.displayScreen(this);
         }
      } else if (this.pendingEdit) {
         this.pendingEdit = false;
         if (confirmed) {
            this.editor.add(this.pendingEntry);
            this.editor.save();
            this.listModel.setSelectedIndex(-1);
            this.listModel.loadEntries(this.editor);
         }
         this.client.displayScreen(this);
      } else if (this.pendingDelete) {
         this.pendingDelete = false;
         if (confirmed && entry instanceof StatusWidget) {
            ItemData state = ((StatusWidget) entry).getState();
            // Copies the edited name, address and other state into the stored record itself, and
            // then saves the whole store.
            state.name = this.pendingEntry.name;
            state.address = this.pendingEntry.address;
            state.copyFrom(this.pendingEntry);
            this.editor.save();
            this.listModel.loadEntries(this.editor);
         }
         this.client.displayScreen(this);
      }
   }

   public ServerPinger getTaskQueue() {
      return this.taskQueue;
   }

   public void buildButtons() {
      long key = decodeKey ^ 0x4105f5695d2f682cL ^ 0x4105857d5a9e028bL;
      // Two rows of buttons, the lower at height - 28 and the upper at height - 52. With a width
      // of 400 the lower row starts at x 46 (id 7), 126 (id 2), 204 (id 8) and 280 (id 0), and the
      // upper row at 46 (id 1), 150 (id 4) and 254 (id 3).
      this.buttonList.add(this.moveDownAction = new Button(7, this.width / 2 - 154, this.height - 28, 70, 20,
            StringFormatter.format(editButtonText(-1935990586 ^ -1935978802, 0x48faa30b20b55426L ^ 0x3e98c78fd91f37b2L ^ key), new Object[0])));
      this.buttonList.add(this.addAction = new Button(2, this.width / 2 - 74, this.height - 28, 70, 20,
            StringFormatter.format(deleteButtonText(1463919377 ^ 1463939832, 0x6ad4775b5624460dL ^ 0x421ec56524909a7bL ^ key), new Object[0])));
      this.buttonList.add(this.moveUpAction = new Button(1, this.width / 2 - 154, this.height - 52, 100, 20,
            StringFormatter.format(selectButtonText(-2107965864 ^ -2107966121, 0x3c2683cc4e0388f5L ^ 0x1b056d8f397a866dL ^ key), new Object[0])));
      this.buttonList.add(new Button(4, this.width / 2 - 50, this.height - 52, 100, 20,
            StringFormatter.format(directButtonText(-917542131 ^ -917567302, 0xa832d921baffea0L ^ 0x64050dc7bbd21082L ^ key), new Object[0])));
      this.buttonList.add(new Button(3, this.width / 2 + 4 + 50, this.height - 52, 100, 20,
            StringFormatter.format(addButtonText(935263935 ^ 935242536, 0x67da9e345ab9ebd7L ^ 0x6b2f6f370558b3d1L ^ key), new Object[0])));
      this.buttonList.add(new Button(8, this.width / 2 + 4, this.height - 28, 70, 20,
            StringFormatter.format(refreshButtonText(540043109 ^ 540045034, 0xfaf7a4f8d6186414L ^ 0xa48fa629c5366001L ^ key), new Object[0])));
      this.buttonList.add(new Button(0, this.width / 2 + 4 + 76, this.height - 28, 75, 20,
            StringFormatter.format(cancelButtonText(-157836622 ^ -157815114, 0xadca65d81c277299L ^ 0x99f0d9d25e910b04L ^ key), new Object[0])));
      // New buttons start enabled, so re-applying the current selection restores the enabled
      // states that selectIndex maintains.
      this.selectIndex(this.listModel.getSelectedIndex());
   }

   @Override
   public void postRender() throws IOException {
      super.postRender();
      // The list handles its input after the base screen has handled its own.
      this.listModel.handleInput();
   }

   /**
    * Generic erasure removes the cast to T, so any Throwable, checked ones included, is thrown
    * without being wrapped or declared.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String bytesToString(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      int i = 0;
      while (i < length) {
         // Bytes below 192 become a char directly. A lead byte below 224 joins its low 5 bits with
         // the next byte's low 6 bits; for example, 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9. Higher
         // lead bytes take three bytes and use 4 + 6 + 6 bits. A three-byte lead with fewer than
         // two bytes after it is skipped.
         int value = 0xFF & bytes[i];
         if (value < 192) {
            chars[count++] = (char) value;
         } else if (value < 224) {
            char high = (char) ((char) (value & 0x1F) << 6);
            i++;
            chars[count++] = (char) (high | (char) (bytes[i] & 0x3F));
         } else if (i < length - 2) {
            char high = (char) ((char) (value & 0xF) << 12);
            i++;
            char middle = (char) (high | (char) (bytes[i] & 0x3F) << 6);
            i++;
            chars[count++] = (char) (middle | (char) (bytes[i] & 0x3F));
         }
         i++;
      }
      return new String(chars, 0, count);
   }

   // Decrypts the table entry selected by the arguments and caches the result.
   private static String decryptString(int index, long seed) {
      try {
         // The slot comes from xoring the index, the low 15 bits of the seed and a fixed mask; the
         // rest of the seed is only used as the key.
         int slot = index ^ (int) (seed & 0x7FFF) ^ 0x3F38;
         if (decodedCache[slot] == null) {
            Object[] tools;
            try {
               // Each thread keeps its own Cipher, because a Cipher keeps state between init and
               // doFinal.
               Long threadId = Thread.currentThread().getId();
               tools = (Object[]) threadCache.get(threadId);
               if (tools == null) {
                  tools = new Object[3];
                  tools[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  tools[1] = SecretKeyFactory.getInstance("DES");
                  tools[2] = new IvParameterSpec(new byte[8]);
                  threadCache.put(threadId, tools);
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/eo", e);
            }
            // The seed becomes the DES key, most significant byte first, exactly as in the static
            // block.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) tools[1]).generateSecret(spec);
            ((Cipher) tools[0]).init(2, secretKey, (IvParameterSpec) tools[2]);
            byte[] bytes = stringTable[slot].getBytes("ISO-8859-1");
            // Caching the plaintext means each slot is decrypted at most once; later calls return
            // the cached string.
            decodedCache[slot] = bytesToString(((Cipher) tools[0]).doFinal(bytes));
         }
         return decodedCache[slot];
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      // Builds a mutable call site whose first target is the handle from bootstrapHandle,
      // collecting the call's arguments into an Object[].
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[3];
         arguments[0] = lookup;
         arguments[1] = site;
         arguments[2] = name;
         // The lookup, the site and the name are bound in front, and explicitCastArguments adapts
         // the handle to the requested type, so the handle can later swap the site's own target.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
      } catch (Exception e) {
         throw new RuntimeException("flashy/eo" + " : " + name + " : " + type.toString(), e);
      }
      return site;
   }

   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] arguments) {
      // arguments[0] is the int index and arguments[1] the long seed, matching siteType.
      String decrypted = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
      MethodHandle constant = MethodHandles.constant(String.class, decrypted);
      Class[] dropped = new Class[2];
      dropped[0] = int.class;
      dropped[1] = long.class;
      // Relinks the site to return the decrypted string constantly while ignoring its int and long
      // arguments, so later calls through this site skip decryption.
      callSite.setTarget(MethodHandles.dropArguments(constant, 0, dropped));
      return decrypted;
   }

   private static MethodHandle bootstrapHandle() {
      // The handle is looked up once and kept in cell 0; a failed lookup is kept too, and get
      // rethrows that error on every later call.
      CallSiteCell linked = CallSiteCell.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(0, MethodHandles.lookup().findStatic(MenuScreen.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCell.keep(0, null, CallSiteCell.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(0, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      // Matches bootstrapString: lookup, call site, name and collected arguments, returning
      // Object.
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodHandle siteBootstrapHandle() {
      // Same caching as bootstrapHandle, but in cell 2 and with the call-site bootstrap signature.
      CallSiteCell linked = CallSiteCell.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(2, MethodHandles.lookup().findStatic(MenuScreen.class, "", siteBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCell.keep(2, null, CallSiteCell.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(2, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType siteBootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The shape of every text lookup: an int index and a long seed, returning a String.
    */
   private static MethodType siteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   // Resolves the string behind the call site kept in the given cell.
   private static String linkedString(int cell, int index, long seed) {
      // The first call for a cell builds its call site through the site bootstrap and keeps it,
      // and concurrent callers end up sharing one site. Later calls go straight to the site's
      // current target.
      CallSiteCell linked = CallSiteCell.cells.get(cell);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(cell, CallSiteCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(cell, null, error);
         }
      }
      try {
         // invokeExact requires the (int, long) String shape that siteType gives, which
         // CallSiteCell.site has already checked.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Each wrapper below pins one cell. Cells 0 and 2 hold the bootstrap handles, so the text
    * lookups use cell 1 and cells 3 to 17.
    */
   private static String discoveryErrorText(int index, long seed) {
      return linkedString(1, index, seed);
   }

   private static String titleText(int index, long seed) {
      return linkedString(3, index, seed);
   }

   private static String editButtonText(int index, long seed) {
      return linkedString(4, index, seed);
   }

   private static String deleteButtonText(int index, long seed) {
      return linkedString(5, index, seed);
   }

   private static String selectButtonText(int index, long seed) {
      return linkedString(6, index, seed);
   }

   private static String directButtonText(int index, long seed) {
      return linkedString(7, index, seed);
   }

   private static String addButtonText(int index, long seed) {
      return linkedString(8, index, seed);
   }

   private static String refreshButtonText(int index, long seed) {
      return linkedString(9, index, seed);
   }

   private static String cancelButtonText(int index, long seed) {
      return linkedString(10, index, seed);
   }

   private static String dialogTitleText(int index, long seed) {
      return linkedString(11, index, seed);
   }

   private static String dialogMessageText(int index, long seed) {
      return linkedString(12, index, seed);
   }

   private static String dialogMessageSuffix(int index, long seed) {
      return linkedString(13, index, seed);
   }

   private static String dialogYesText(int index, long seed) {
      return linkedString(14, index, seed);
   }

   private static String dialogNoText(int index, long seed) {
      return linkedString(15, index, seed);
   }

   private static String directEntryNameText(int index, long seed) {
      return linkedString(16, index, seed);
   }

   private static String newEntryNameText(int index, long seed) {
      return linkedString(17, index, seed);
   }

   /**
    * Holds either a resolved value or the LinkageError from resolving it, one per slot of an
    * 18-slot array.
    */
   private static final class CallSiteCell {
      static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(18);
      final Object value;
      final LinkageError error;

      CallSiteCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet lets only the first writer store a cell. Every caller, the losers of a race
       * included, gets back the stored cell, so all threads see the same value or error.
       */
      static CallSiteCell keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteCell(value, error));
         return cells.get(cell);
      }

      /**
       * A kept error is thrown again on every access, so a failed resolution is never retried.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      /**
       * Runs the bootstrap and checks that it returned a CallSite whose target type equals
       * arguments[2], the requested MethodType. Errors pass through unchanged, and other
       * throwables are wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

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
       * A LinkageError cause is returned as it is. Otherwise the reflective exception type selects
       * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
       * IncompatibleClassChangeError as the default, and the original cause is attached.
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
       * Same erasure technique as rethrow, used so that failures of invokeExact reach callers of
       * linkedString unwrapped.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
