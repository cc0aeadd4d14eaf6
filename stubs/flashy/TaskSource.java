// Stand-in for the host game's chunk render dispatcher: the queues of compile tasks and free builder sets; nothing is uploaded here.
package flashy;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskSource {
	private final BlockingQueue<Task> tasks = new LinkedBlockingQueue<>();
	private final BlockingQueue<Dispatcher> results = new LinkedBlockingQueue<>();

	public Task takeTask() throws InterruptedException {
		return this.tasks.take();
	}

	public void addResult(Dispatcher result) {
		this.results.add(result);
	}

	public Dispatcher takeResult() throws InterruptedException {
		return this.results.take();
	}

	public ListenableFuture scheduleCompile(RenderType type, VertexBuilder buffer, Runner runner, RuleSet result) {
		return Futures.immediateFuture(null);
	}
}
