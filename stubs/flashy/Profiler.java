// Stand-in for the host game's section profiler: named sections pushed and popped, their times summed per path.
package flashy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Profiler {
	public boolean enabled;
	private final List<String> paths = new ArrayList<>();
	private final List<Long> starts = new ArrayList<>();
	private final Map<String, Long> times = new HashMap<>();
	private String path = "";

	public void push(String name) {
		if (!enabled) {
			return;
		}
		if (!path.isEmpty()) {
			path = path + ".";
		}
		path = path + name;
		paths.add(path);
		starts.add(System.nanoTime());
	}

	public void pop() {
		if (!enabled || paths.isEmpty()) {
			return;
		}
		long elapsed = System.nanoTime() - starts.remove(starts.size() - 1);
		String done = paths.remove(paths.size() - 1);
		Long before = times.get(done);
		times.put(done, before == null ? elapsed : before + elapsed);
		path = paths.isEmpty() ? "" : paths.get(paths.size() - 1);
	}

	public void start(String name) {
		push(name);
	}

	public void stop() {
		pop();
	}

	public String currentPath() {
		return path;
	}

	/** The direct sections under the path, largest first: each one's share of the path and of all root sections, in percent. */
	public List getResults(String parent) {
		List<TimingEntry> results = new ArrayList<>();
		if (!enabled) {
			return results;
		}
		Long parentTime = times.get(parent);
		long rootTime = 0L;
		for (Map.Entry<String, Long> e : times.entrySet()) {
			if (e.getKey().indexOf('.') < 0) {
				rootTime += e.getValue();
			}
		}
		String prefix = parent.isEmpty() ? "" : parent + ".";
		long childTotal = 0L;
		for (Map.Entry<String, Long> e : times.entrySet()) {
			String key = e.getKey();
			if (key.startsWith(prefix) && key.length() > prefix.length() && key.indexOf('.', prefix.length()) < 0) {
				childTotal += e.getValue();
			}
		}
		long whole = parentTime != null ? Math.max(parentTime, childTotal) : childTotal;
		for (Map.Entry<String, Long> e : times.entrySet()) {
			String key = e.getKey();
			if (key.startsWith(prefix) && key.length() > prefix.length() && key.indexOf('.', prefix.length()) < 0) {
				double share = whole > 0 ? e.getValue() * 100.0D / whole : 0.0D;
				double ofRoot = rootTime > 0 ? e.getValue() * 100.0D / rootTime : 0.0D;
				results.add(new TimingEntry(key.substring(prefix.length()), share, ofRoot));
			}
		}
		Collections.sort(results, (a, b) -> Double.compare(b.percent, a.percent));
		return results;
	}

	public static class TimingEntry {
		public final String name;
		/** Share of the section the results were asked for. */
		public final double percent;
		/** Share of all root sections. */
		public final double parentPercent;

		public TimingEntry(String name, double percent, double parentPercent) {
			this.name = name;
			this.percent = percent;
			this.parentPercent = parentPercent;
		}
	}
}
