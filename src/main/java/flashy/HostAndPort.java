package flashy;

/**
 * Immutable host and port pair built from a {@link ServerEndpoint}.
 */
@SuppressWarnings("all")
public class HostAndPort {
    private final String host;
    private final int port;

    /**
     * Parses an address string through {@link ServerEndpoint#parse(String)}.
     * 
     * @param s Address string
     * @return New {@link HostAndPort} with the parsed host and port
     * @see ServerEndpoint#parse(String)
     */
    public static HostAndPort parse(final String s) {
        final ServerEndpoint serverEndpoint = ServerEndpoint.parse(s);
        return new HostAndPort(serverEndpoint.getAsciiHost(), serverEndpoint.getPort());
    }

    /**
     * Returns the port number component.
     */
    public int getPort() {
        return this.port;
    }

    protected HostAndPort(final String host, final int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Returns the hostname component.
     */
    public String getHost() {
        return this.host;
    }

}
