package flashy;

/**
 * An unchecked exception that the obfuscated methods throw and pass through.
 */
public class FlowException extends RuntimeException {
}
