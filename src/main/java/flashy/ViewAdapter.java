package flashy;

public class ViewAdapter extends ViewBase
{

    private final MeasureUnit source;
    public static boolean assertionsDisabled;

    public ViewAdapter(final MeasureUnit source) {
        super(source.name);
        this.source = source;
    }
}
