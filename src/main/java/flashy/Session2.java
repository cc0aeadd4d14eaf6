package flashy;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class Session2
{

    public void run2()
    {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try
        {
            if(mode == Mode.REBUILD && state != State.DONE)
            {
                runner.setDirty(true);
            }
            started = true;
            state = State.DONE;
            Runnable runnable = null;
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

    public Listener getListener()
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

    public Session2(Runner runner, Mode mode)
    {
        lock = new ReentrantLock();
        state = State.PENDING;
        tasks = Lists.newArrayList();
        this.runner = runner;
        this.mode = mode;
    }

    public Runner getRunner()
    {
        return runner;
    }

    public State getState()
    {
        return state;
    }

    public void setState(State state1)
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

    public void setListener(Listener listener1)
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

    public Mode getMode()
    {
        return mode;
    }

    private final ReentrantLock lock;
    private final Mode mode;
    private final Runner runner;
    private Listener listener;
    private RuleSet observer;
    private State state;
    private boolean started;
    private final List tasks;
}
