package flashy;

public class SettingsEntry extends Toggleable {
    public static boolean assertionsDisabled;
    private static boolean flag;
    private static Packet owner;
    private boolean active;

    public SettingsEntry(Packet packet, boolean bl) {
        owner = packet;
        this.active = bl;
    }

    public static Packet getOwner() {
        return owner;
    }

    public static void setFlag(boolean flag) {
        SettingsEntry.flag = flag;
    }

    public void setOwner(Packet packet) {
        owner = packet;
    }

    public boolean isActive() {
        return this.active;
    }
}
