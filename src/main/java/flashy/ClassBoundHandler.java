/*
 * Abstract handler tied to one Class given at construction and exposed through a final getter, so
 * subclasses implement handle but cannot change the bound type.
 */
package flashy;

public abstract class ClassBoundHandler {

    private final Class type;


    public abstract void handle(Object value);

    public final Class getType() {
        return this.type;
    }

    public ClassBoundHandler(Class type) {
        this.type = type;
    }
}
