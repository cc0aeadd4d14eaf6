/*
 * Holds the owner, key and display name of an entry, with a fixed height of 50 and a width sized
 * to fit the name.
 */
package flashy;

public class ElementInfo {

    private double height;

    public double getHeight() {
        return height;
    }

    private double width;
    private String name;
    private String key;
    private Parent owner;

    public ElementInfo(Parent owner, String key, String name) {
        height = 50;
        this.owner = owner;
        this.key = key;
        this.name = name;
        // Width is 30 plus the name's rendered width, with a floor of 150: a name 80 wide gives
        // 110, which is raised to 150.
        this.width = 30 + FontRegistry.font18pt12.getStringWidth(name);
        if(this.width < 150)
            this.width = 150;
    }

    public Parent getOwner() {
        return owner;
    }

    public String getKey() {
        return key;
    }

    public double getWidth() {
        return width;
    }

    public String getName() {
        return name;
    }
}
