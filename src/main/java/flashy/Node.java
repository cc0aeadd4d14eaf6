/*
 * Declares the node contract: a value transform plus access to parent, weight, enabled flag and
 * name.
 */
package flashy;

public interface Node {

    public double transform(double value);

    public Node getParent();

    public double getWeight();

    public boolean isEnabled();

    public String getName();
}
