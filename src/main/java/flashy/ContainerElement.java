/*
 * Base for elements that hold child elements: subclasses must supply onMove, presses and releases
 * are never consumed, and init2 is forwarded to every child in list order.
 */
package flashy;

import java.util.ArrayList;

public abstract class ContainerElement extends Element {

    protected final ArrayList<Element> children = new ArrayList<>();

    public ContainerElement(Panel2 handler, double posX, double posY, double width, double height) {
        super(handler, posX, posY, width, height);
    }

    @Override
    public abstract void onMove(double mouseX, double mouseY);

    @Override
    public boolean onPress(int mouseButton) {
        return false;
    }

    public boolean onRelease(int mouseButton) {
        return false;
    }

    @Override
    public void initGui() {
    }

    @Override
    public void onScroll(int amount) {
    }

    @Override
    public void init2() {
        // Only children already in the list when this runs receive init2.
        for (Object child : this.children) {
            ((Element)child).init2();
        }
    }

    public ArrayList getChildren() {
        return this.children;
    }


}
