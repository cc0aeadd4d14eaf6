package flashy;

/**
 * An unchecked exception carrying the error report of a failure.
 */
public class ReportedException extends RuntimeException {

	private final ErrorReport report;

	public ReportedException(ErrorReport report) {
		this.report = report;
	}

	public ErrorReport getReport() {
		return this.report;
	}
}
