/*
 * Declares a listening flag plus adding and removing TelemetryReporter listeners.
 */
package flashy;

public interface Notifier {

   boolean isListening();

   void addListener(TelemetryReporter clientpackethandler);

   void removeListener(TelemetryReporter clientpackethandler);
}
