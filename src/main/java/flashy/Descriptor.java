package flashy;

public class Descriptor extends Toggleable {
    private Vector32 layout;
    private boolean active;
    public static boolean assertionsDisabled;
    private Block model;
    private BoundingBox3 controller;

    public void setLayout(Vector32 vector32) {
        this.layout = vector32;
    }

    public Descriptor(Block block, Vector32 vector32, BoundingBox3 boundingBox3, boolean bl) {
        this.model = block;
        this.layout = vector32;
        this.controller = boundingBox3;
        this.active = bl;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setController(BoundingBox3 boundingBox3) {
        this.controller = boundingBox3;
    }

    public void setModel(Block block) {
        this.model = block;
    }

    public BoundingBox3 getController() {
        return this.controller;
    }

    public Block getModel() {
        return this.model;
    }

    public Vector32 getLayout() {
        return this.layout;
    }
}
