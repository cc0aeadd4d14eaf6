// Stand-in for one of the host game's crash-report system-detail callables. Which detail it reported is not in the first commit, so the stand-in reports none.
package flashy;

import java.util.concurrent.Callable;

class ReportTask3 implements Callable {
	final ErrorReport report;

	ReportTask3(ErrorReport report) {
		this.report = report;
	}

	@Override
	public Object call() {
		return null;
	}
}
