package flashy;

/**
 * Holds a status string, a timestamp and a message in volatile fields.
 */
@SuppressWarnings("all")
public class SessionState {
    public volatile String status = "0";
    public volatile long timestamp = 0L;
    public volatile String message = "";
}
