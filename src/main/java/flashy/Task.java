/*
 * A unit of work tied to a Runner that holds its phase, state, listener, observer and a list of
 * callbacks. Callbacks added with addTask before run2 wait in the list and all run when run2 marks
 * the task done; callbacks added afterwards run at once. One ReentrantLock guards run2, addTask
 * and setState, so a callback cannot slip in between the run and the started flag and be missed.
 * The getters and the listener and observer setters do not take the lock.
 */
package flashy;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class Task
{

    public void run2()
    {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try
        {
            // In FULL mode the runner is marked dirty only on the move to DONE; if the state is
            // already DONE this step is skipped.
            if(mode == TaskPhase.FULL && state != TaskState.DONE)
            {
                runner.setDirty(true);
            }
            // Set while the lock is still held, so any later addTask runs its callback immediately
            // instead of queueing it.
            started = true;
            state = TaskState.DONE;
            Runnable runnable = null;
            // Runs every stored callback in insertion order under the lock; the list is never
            // cleared, so a second run2 runs them all again.
            for(Iterator iterator = tasks.iterator(); iterator.hasNext(); runnable.run())
            {
                runnable = (Runnable)iterator.next();
            }

        }
        finally
        {
            lock.unlock();
        }
    }

    public RuleSet getObserver()
    {
        return observer;
    }

    public Dispatcher getListener()
    {
        return listener;
    }

    public boolean isStarted()
    {
        return started;
    }

    public void addTask(Runnable runnable)
    {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try
        {
            tasks.add(runnable);
            // The callback is stored even when it runs at once, so later run2 calls run it too.
            if(started)
            {
                runnable.run();
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    public Task(Runner runner, TaskPhase mode)
    {
        lock = new ReentrantLock();
        state = TaskState.PENDING;
        tasks = Lists.newArrayList();
        this.runner = runner;
        this.mode = mode;
    }

    public Runner getRunner()
    {
        return runner;
    }

    public TaskState getState()
    {
        return state;
    }

    public void setState(TaskState state1)
    {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try
        {
            state = state1;
        }
        finally
        {
            lock.unlock();
        }
    }

    public void setListener(Dispatcher listener1)
    {
        listener = listener1;
    }

    public void setObserver(RuleSet ruleset)
    {
        observer = ruleset;
    }

    public ReentrantLock getLock()
    {
        return lock;
    }

    public TaskPhase getMode()
    {
        return mode;
    }

    private final ReentrantLock lock;
    private final TaskPhase mode;
    private final Runner runner;
    private Dispatcher listener;
    private RuleSet observer;
    private TaskState state;
    private boolean started;
    private final List tasks;
}
