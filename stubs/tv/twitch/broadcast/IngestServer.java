// Stand-in for the streaming service SDK's ingest server record.
package tv.twitch.broadcast;

public class IngestServer {
    public String serverName;
    public float bitrateKbps;
}
