package flashy;

public class ServiceDefaults extends Handler2 {
   public static boolean assertionsDisabled;
}
