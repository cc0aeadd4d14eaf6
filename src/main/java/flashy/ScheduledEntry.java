/*
 * Pairs a task with its priority and the scheduler it was added to.
 */
package flashy;

class ScheduledEntry {

	public Task2 task;
	public int priority;
	final EntryScheduler owner;

	public ScheduledEntry(EntryScheduler entryScheduler, int priority, Task2 task) {
		this.owner = entryScheduler;
		this.priority = priority;
		this.task = task;
	}
}
