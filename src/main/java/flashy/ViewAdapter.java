/*
 * Registry named after a given entry, keeping that entry as its source.
 */
package flashy;

public class ViewAdapter extends AbstractRegistry
{

    private final RegistryEntry source;
    public static boolean assertionsDisabled;

    public ViewAdapter(final RegistryEntry source) {
        super(source.name);
        this.source = source;
    }
}
