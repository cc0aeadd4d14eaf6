package flashy;

public class SettingsEntry extends Toggleable {
    public static boolean assertionsDisabled;
    private static boolean flag;
    private static Message owner;
    private boolean active;

    public SettingsEntry(Message packet, boolean bl) {
        owner = packet;
        this.active = bl;
    }

    public static Message getOwner() {
        return owner;
    }

    public static void setFlag(boolean flag) {
        SettingsEntry.flag = flag;
    }

    public void setOwner(Message packet) {
        owner = packet;
    }

    public boolean isActive() {
        return this.active;
    }
}
