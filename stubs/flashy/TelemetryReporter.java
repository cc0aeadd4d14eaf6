// Stand-in for the host game's usage reporter: collects the named values a server adds to its usage report (sends nothing).
package flashy;

import java.util.LinkedHashMap;
import java.util.Map;

public class TelemetryReporter {

	private final Map<String, Object> data = new LinkedHashMap<>();

	public void addData(String name, Object value) {
		this.data.put(name, value);
	}

	public Map<String, Object> getEntries() {
		return this.data;
	}

	/** The collected values as one text. */
	public String getSummary() {
		return this.data.toString();
	}
}
