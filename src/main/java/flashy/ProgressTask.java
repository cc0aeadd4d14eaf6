/*
 * Adapts a FileEntry into a list item for ResourcePackScreen. The entry's kind is the primary
 * text, its name is the secondary text and its kind code is the index. Before drawing, the entry
 * is visited with the screen's texture manager.
 */
package flashy;

public class ProgressTask extends BaseListItem {
    public static boolean assertionsDisabled;
    private final FileEntry task;

    @Override
    protected String getSecondaryText( ) {
        return task.getName();
    }

    @Override
    protected int getIndex( ) {
        return task.getKindCode();
    }

    @Override
    protected String getPrimaryText( ) {
        return task.getKind();
    }

    public ProgressTask( ResourcePackScreen context, FileEntry task ) {
        super( context );
        this.task = task;
    }

    public FileEntry getTask( ) {
        return task;
    }

    @Override
    protected void beginDraw( ) {
        // Runs on each beginDraw, and it runs before the item is drawn.
        task.visit( context.getTextureManager() );
    }
}
