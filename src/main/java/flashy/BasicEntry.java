package flashy;

public class BasicEntry extends Toggleable {
    public static boolean assertionsDisabled;
}
