package flashy;

import com.mojang.util.UUIDTypeAdapter;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class Screen {

    public static final int GAP = 8;
    private static final long cipherKey = CachedNode.combine(
                0xd61456c69d7f3bb9L ^ 0x488b2221a02a14dL,
                0x7450b62163074d09L ^ 0xee8392882b388a29L,
                MethodHandles.lookup().lookupClass()
            ).findNext(0x67fd12e4fd9d85d3L ^ 0x67fdb0aa217c2779L);
    public static final int ICON_SIZE = 8;
    public int selectedIndex;
    public static final int PADDING = 8;
    private ListScreenWrapper wrapper = new ListScreenWrapper(this);
    public int scrollOffset;
    public static final int SLOT_SIZE = 8;
    public static final int PANEL_WIDTH = 64;
    public static final int INNER_GAP = 8;
    
    protected GameClient2 client;
    
    public void drawText(String text, int x, int y, int color) {
        wrapper.drawText(text, x, y, color);
    }
    
    public void render(int mouseX, int mouseY, float partialTicks) {
        long cipherKey3 = cipherKey ^ (0x1cd2ad4e7294c1f6L ^ 0x1cd29533e83705d5L);
        boolean updated=Flags.isActive();
        // While the flag is set the first entry is drawn without a size check and the loop keeps running.
        for ( int i = 0 ; updated||i < wrapper.getEntryValues().size() ; i++ ) {
            try {
                if ( (updated && i == 0) || i < wrapper.getEntryValues().size() ) {
                    ((TextButton)wrapper.getEntryValues().get(i)).draw(mouseX, mouseY);
                }
            } catch ( FlashyException FlashyException ) {
                throw passThrough(FlashyException);
            }
        }
    }
    
    public static final int PANEL_HEIGHT = 64;
    
    public void confirmResult(boolean confirmed, int id) {
        
    }
    
    public void keyPressed(char keyChar, int keyCode) {

    }
    
    public void setEntries(List names, int lineCount, int charPerLine) {
        ((BaseScreen)wrapper).setEntries(names, lineCount, charPerLine);
    }
    
    public ListScreenWrapper getWrapper() {
        return wrapper;
    }
    
    public void select(int select) {
        ((BaseScreen)wrapper).setSelected(select);
    }
    
    public void buttonClicked(TextButton button) {

    }
    
    public static final int BORDER = 8;
    
    public static void applySkin(String playerUuid, String playerName)
    {
        long cipherKey2 = cipherKey ^ (0x67e20f3fe21b9a7bL ^ 0x67e2583b93a6bb93L);
        boolean updated=Flags.isEnabled();
        ResourceLocation playerSkin = SkinnedPlayer.getLocationFor(playerName);

        if ( updated && playerSkin == null ) {
            playerSkin = DefaultSkins.getDefaultSkin(UUIDTypeAdapter.fromString(playerUuid));
        }

        SkinnedPlayer.getOrCreateTexture(playerSkin, playerName);
        GameClient2.getInstance().getTextureManager().register( playerSkin );
    }
    
    public static final int MARGIN = 8;
    
    public void drawBox(int x, int y, int w, int h, int rotY, int t) {
        ListScreenWrapper.drawGradientRect(x, y, w, h, rotY, t);
    }
    
    public static final int TITLE_HEIGHT = 40;
    
    public void mouseDragged(int lx, int ly, int x1, int y, int lx2, int ly2) {
        wrapper.onMouseDragged(lx, ly, x1, y, lx2, ly2);
    }
    
    public void removeEntry(TextButton t) {
        wrapper.removeEntry(t);
    }
    
    public void mouseReleased(int lx, int x, int y) {
        //Don't do anything by default
    }
    
    public void init() {
        //Don't do anything by default
    }
    
    public void mouseClicked(int x, int y, int val) {

    }
    
    public void onEvent(int mouseX, int mouseY, int button, long time) {

    }
    
    public void removed() {
        
    }
    
    public void tick() {
        
    }
    
    public int getDefaultWidth() {
        return wrapper.width;
    }

    public TextField2 createTextField(int id, int x, int y, int width, int height) {
        return new TextField2(id, x, y, width, height);
    }
    
    private static FlashyException passThrough(FlashyException w1)
    {
        return w1;
    }
    
    public void drawBackground(GameClient2 client, int mouseX, int mouseY) {
        //Don't do anything by default
    }
    
    public List getEntries(String text, int width) {
        return this.wrapper.getEntries(text, width);
    }
    
    public static TextButton createButton(int x, int y, int width, int height, int rotate, String text) {
        return new TextButton(x, y, width, height, rotate, text);
    }
    
    public int getSpacing() {
        return wrapper.getSpacing();
    }

    public static TextButton createButton(int x, int y, int w, String text) {
        return new TextButton(x, y, w, text);
    }

    public void drawTextFloat(String text, int x, int y, int color) {
        this.wrapper.drawTextFloat(text, x, y, color);
    }

    public static String format(String data, Object[] args) {
        return StringFormatter.format(data, args);
    }
    
    public List getEntryValues() {
        return wrapper.getEntryValues();
    }
    
    public static void drawScaledTexture(int x, int y, float u, float v, int uWidth, int vHeight, int width, int height, float textureWidth, float textureHeight) {
        ShapeRenderer2.drawScaledTexture(x, y, u, v, uWidth, vHeight, width, height, textureWidth, textureHeight);
    }
    
    public void drawLabel(String label, int centerX, int y) {
        ((BaseScreen)wrapper).drawLabel(label, centerX, y);
    }
    
    public void layout() {
        // No-op
    }
    
    public static void bindTexture(String path) {
        ResourceLocation rl = new ResourceLocation(path);
        GameClient2.getInstance().getTextureManager().register(rl);
    }
    
    public static void drawTexturedQuad(int x, int y, float u, float v, int width, int height, float textureWidth, float textureHeight) {
        ShapeRenderer2.drawTexturedQuad(x, y, u, v, width, height, textureWidth, textureHeight);
    }

    public FileStorage getSaveList() {
        return new FileStorage(GameClient2.getInstance().getSaveDir());
    }
    
    public void drawStringAt(String text, int x, int y, int color) {
        this.wrapper.drawStringAt(text, x, y, color);
    }
    
    public void clearEntries() {
        this.wrapper.clearEntries();
    }
    
    public void refresh() {
        this.wrapper.refresh();
    }

    public int getDefaultHeight() {
        return wrapper.height;
    }

    public void mouseEvent() {
        
    }
    
    public int indexOf(String text) {
        return this.wrapper.indexOf(text);
    }

    public static String formatPlain(String text) {
        return StringFormatter.format(text, new Object[0]);
    }
    
    public void addEntry(TextButton button) {
        wrapper.addEntry(button);
    }
    
    public boolean hasEntries() {
        return wrapper.hasEntries();
    }
    
    public void drawItem(ItemStack2 itemstack, int x, int y) {
        ((BaseScreen)wrapper).drawItem(itemstack, x, y);
    }
}
