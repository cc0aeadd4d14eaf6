package flashy;

/**
 * An unchecked exception that the obfuscated methods throw and pass through.
 */
public class SynapseClientException extends RuntimeException {

	public SynapseClientException() {
	}

	public SynapseClientException(String message) {
		super(message);
	}

	public SynapseClientException(String message, Throwable cause) {
		super(message, cause);
	}

	public SynapseClientException(Throwable cause) {
		super(cause);
	}
}
