package flashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChunkCompileTaskTest {

	@Test
	public void finishingRunsTheQueuedActionsAndLaterOnesAtOnce() {
		Task task = new Task(null, TaskPhase.PARTIAL);
		int[] runs = new int[1];
		task.addTask(() -> runs[0]++);
		assertEquals(TaskState.PENDING, task.getState());
		assertEquals(0, runs[0]);

		task.run2();
		assertEquals(TaskState.DONE, task.getState());
		assertTrue(task.isStarted());
		assertEquals(1, runs[0]);

		task.addTask(() -> runs[0]++);
		assertEquals(2, runs[0]);
	}
}
