/*
 * Registry entry that, on register, runs the inherited registration and then adds itself to
 * Action3.nodes; both constructors pass their arguments straight to the superclass.
 */
package flashy;

public class TrackedNode extends RegistryEntry
{

    public static boolean assertionsDisabled;

    @Override
    public RegistryEntry register() {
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
