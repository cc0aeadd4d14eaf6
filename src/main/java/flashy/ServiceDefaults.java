package flashy;

public class ServiceDefaults extends CommandRegistry {
   public static boolean assertionsDisabled;
}
