/*
 * Builds a scrolling list of key bindings grouped by name. The constructor sorts a copy of the
 * settings' bindings, adds a TitleEntry whenever the name changes, then adds a ModEntry for each
 * binding. It also records the widest label width. The static accessors give entries the screen,
 * the game and that width.
 */
package flashy;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class ModListWidget extends TileMap {
    private final Scene screen;
    private final GameClient2 game;
    private final TileVisitor[] entries;
    private int scrollOffset;

    public ModListWidget(Scene screen, GameClient2 game) {
        super(game, Scene.WIDTH, Scene.HEIGHT, 63, Scene.HEIGHT - 32, 20);
        boolean suspended = Flags.isSuspended();
        this.scrollOffset = 0;
        this.screen = screen;
        this.game = game;

        // Sorting a clone leaves the settings array in its own order.
        KeyBinding[] keyBindings = ArrayUtils.clone(game.settings.keyBindings);
        // Sized for every binding plus KeyBinding.getAll().size() extra slots for title rows.
        this.entries = new TileVisitor[keyBindings.length + KeyBinding.getAll().size()];
        // Groups come from adjacent equal names, so the sort order decides which bindings share a
        // title.
        Arrays.sort(keyBindings);

        String prevString = null;
        int index = 0;
        for (KeyBinding mod : keyBindings) {
            String group = mod.getName();
            boolean sameGroup = group.equals(prevString);
            // while suspended no entries are added
            if (suspended) {
                continue;
            }
            if (!sameGroup) {
                prevString = group;
                this.entries[index++] = new TitleEntry(this, group);
            }

            int width = game.font.getStringWidth(StringFormatter.format(mod.getTranslationKey()));
            // Despite its name, scrollOffset ends as the widest label width. For example, widths
            // 40, 72 and 55 leave it at 72.
            if (width > this.scrollOffset) {
                this.scrollOffset = width;
            }

            this.entries[index++] = new ModEntry(this, mod);
        }
    }

    @Override
    public int getFooterHeight() {
        return super.getFooterHeight() + 32;
    }

    @Override
    protected int getHeaderHeight() {
        return super.getHeaderHeight() + 15;
    }

    @Override
    protected int getEntryCount() {
        return this.entries.length;
    }

    @Override
    public TileVisitor getTile(int mouseX) {
        // The parameter is used as the entry index.
        return this.entries[mouseX];
    }

    static int getScrollOffset(ModListWidget list) {
        return list.scrollOffset;
    }

    static GameClient2 getGame(ModListWidget list) {
        return list.game;
    }

    static Scene getScreen(ModListWidget list) {
        return list.screen;
    }
}
