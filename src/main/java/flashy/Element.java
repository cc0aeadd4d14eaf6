/*
 * Base GUI element that holds a position relative to its panel and a size, with input hooks that
 * do nothing and report nothing handled until a subclass overrides them.
 */
package flashy;

public class Element {

    public double posX;
    public double posY;

    protected Panel2 handler;

    public double width;
    public double height;

    public Element(Panel2 handler, double posX, double posY, double width, double height) {
        this.handler = handler;
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
    }

    public void onMove(double mouseX, double mouseY) {
    }

    public void setPosition(double x, double y) {
        // Stores the point relative to the panel origin: with panel x 100 and x 130, posX becomes
        // 30.
        this.posX = (double)x-handler.getX();
        this.posY = (double)y-handler.getY();
    }

    public boolean onKeyPressed(char typedChar, int keyCode) {
        return false;
    }

    public void initGui() {
    }

    public boolean onPress(int mouseButton) {
        return false;
    }

    public void onScroll(int amount) {
    }

    public void init2() {
    }
}
