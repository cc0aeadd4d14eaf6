package flashy;

public class ServiceDefaults extends CommandRegistry {
   public static boolean assertionsDisabled;

   public ServiceDefaults() {
      this.register(new ReportCommand());
      this.register(new CommandTable());
      this.register(new CipherStrings());
      this.register(new EncryptedCommand());
      this.register(new EncryptedStringTable());
   }
}
