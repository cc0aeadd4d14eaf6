package flashy;

import java.util.ArrayList;
import java.util.List;

/**
 * An unchecked exception for a failure while reading a configuration file: the entries it passed
 * through on the way out and the file it came from are added as it travels up.
 */
public class ConfigException extends RuntimeException {

	private final List<String> path = new ArrayList<>();
	private String sourceFile;

	public ConfigException(String message) {
		super(message);
	}

	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	public static ConfigException wrap(Throwable cause) {
		if (cause instanceof ConfigException) {
			return (ConfigException) cause;
		}
		return new ConfigException(cause.getMessage(), cause);
	}

	public void addDetail(String entry) {
		this.path.add(0, entry);
	}

	public void setSourceFile(String file) {
		this.sourceFile = file;
	}

	public void endSegment(String file) {
		setSourceFile(file);
	}

	@Override
	public String getMessage() {
		StringBuilder builder = new StringBuilder();
		if (this.sourceFile != null) {
			builder.append(this.sourceFile).append(": ");
		}
		for (String entry : this.path) {
			builder.append(entry).append(": ");
		}
		return builder.append(super.getMessage()).toString();
	}
}
