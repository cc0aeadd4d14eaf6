// Stand-in for the host game's crash-report detail callable: a detail computed when the report is written.
package flashy;

import java.util.concurrent.Callable;

public interface CrashCallable extends Callable<String> {

	@Override
	String call();
}
