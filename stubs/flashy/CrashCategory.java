// Stand-in for the host game's crash report category: a titled list of details and the stack trace where it was added.
package flashy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class CrashCategory {
	/** The crash report the category belongs to. */
	private final Object report;
	private final String name;
	private final List<FailureRecord> details = new ArrayList<>();
	private StackTraceElement[] stackTrace = new StackTraceElement[0];

	public CrashCategory(Object report, String name) {
		this.report = report;
		this.name = name;
	}

	public static String describePosition(double x, double y, double z) {
		return String.format(Locale.ROOT, "%.2f,%.2f,%.2f", x, y, z);
	}

	public static String formatPosition(BlockPos pos) {
		return pos.getX() + "," + pos.getY() + "," + pos.getZ();
	}

	public static String describe(BlockPos pos) {
		return formatPosition(pos);
	}

	public void addDetail(String key, Callable callable) {
		try {
			addDetail(key, callable.call());
		} catch (Throwable t) {
			addDetail(key, (Object) t);
		}
	}

	public void addDetailCallable(String key, Callable callable) {
		addDetail(key, callable);
	}

	public void addDetail(String key, Object value) {
		details.add(new FailureRecord(key, value));
	}

	public void addDetailText(String key, String value) {
		addDetail(key, value);
	}

	public void addCrashSection(String key, Object value) {
		addDetail(key, value);
	}

	public void addFrameAt(String key, Object value) {
		addDetail(key, value);
	}

	/** Keeps the caller's stack below this call, less the given number of frames; returns its length. */
	public int captureStackTrace(int offset) {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		int skip = 3 + offset;
		if (trace.length <= skip) {
			return 0;
		}
		stackTrace = new StackTraceElement[trace.length - skip];
		System.arraycopy(trace, skip, stackTrace, 0, stackTrace.length);
		return stackTrace.length;
	}

	/** Whether the top of this trace is the given frame and the one below it the next frame. */
	public boolean matchesTrace(StackTraceElement current, StackTraceElement next) {
		if (stackTrace.length == 0 || current == null) {
			return false;
		}
		StackTraceElement top = stackTrace[0];
		if (!top.equals(current)) {
			return false;
		}
		if (next == null) {
			return stackTrace.length == 1;
		}
		return stackTrace.length > 1 && stackTrace[1].equals(next);
	}

	public void trimStackTrace(int count) {
		StackTraceElement[] trimmed = new StackTraceElement[Math.max(0, stackTrace.length - count)];
		System.arraycopy(stackTrace, 0, trimmed, 0, trimmed.length);
		stackTrace = trimmed;
	}

	public StackTraceElement[] getStackTrace() {
		return stackTrace;
	}

	public void appendTo(StringBuilder builder) {
		builder.append(name).append(':');
		for (FailureRecord detail : details) {
			builder.append('\n').append(detail.getName()).append(": ").append(detail.getMessage());
		}
		for (StackTraceElement element : stackTrace) {
			builder.append('\n').append(element);
		}
	}
}
