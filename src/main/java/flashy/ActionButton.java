/*
 * Clickable element that runs its Action only when a press arrives while the mouse is over it. It
 * uses its own hit-box width, height and offsets rather than the inherited width and height.
 * onPress asks isHovered, which tests the mouse against the owning panel's origin plus these
 * values, and onMove moves the button to the given point.
 */
package flashy;

public class ActionButton extends Element {

    private Action action;
    /**
     * Hit-box size used by isHovered and by the width and height getters and setters; the setters
     * leave the inherited width and height unchanged.
     */
    private double width2;
    private double height2;

    private double offsetX;
    private double offsetY;


    public ActionButton(Panel2 handler, double posX, double posY, double width, double height,Action action) {
        super(handler, posX, posY, width, height);
        this.action = action;
        this.offsetX = 0;
        this.offsetY = 0;
        this.width2 = width;
        this.height2 = height;
    }

    public void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
    }

    public void setHeight(double height2) {
        this.height2 = height2;
    }

    public double getHeight() {
        return height2;
    }

    public void setWidth(double width2) {
        this.width2 = width2;
    }

    public double getWidth() {
        return width2;
    }

    @Override
    public void onMove(double mouseX, double mouseY){
        this.setPosition(mouseX,mouseY);
    }

    public void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }

    public Action getAction() {
        return action;
    }


    protected boolean isHovered() {
        // Offsets move only the left and top edges, while the right and bottom edges stay at posX
        // plus width2 and posY plus height2; e.g. panel x 100, posX 10, offsetX 5 and width2 40
        // give an x range of 115 to 150.
        final boolean inside = this.handler.isMouseInside(handler.getX() + this.posX + this.offsetX, handler.getX() + this.posX + this.width2, handler.getY() + this.posY + this.offsetY, handler.getY() + this.posY + this.height2);
        return inside;
    }

    public double getOffsetX() {
        return offsetX;
    }

    @Override
    public boolean onPress(int mouseButton) {
        if (this.isHovered()) {
            // Returning true reports the press as handled, and it only happens after the action
            // has run.
            this.action.perform(mouseButton);
            return true;
        }
        else {
            return false;
        }
    }
}
