package flashy;

public class TrackedNode extends MeasureUnit
{

    public static boolean assertionsDisabled;

    @Override
    public MeasureUnit register() {
        super.register();
        Action3.nodes.add(this);
        return this;
    }

    public TrackedNode(String s, Expression expression, NameLookup namingDelegate) {
        super(s, expression, namingDelegate);
    }

    public TrackedNode(String s, Expression expression) {
        super(s, expression);
    }

}
