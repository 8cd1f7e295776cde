package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.ModelRenderer;

import com.evvolia.needforspeed.Engines.Engine.HyperThreading.HyperThread;
import com.evvolia.needforspeed.Engines.Engine.Material.BakeQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs queued bakes one at a time on a HyperThread worker. The executing flag ensures only one
 * drain loop is started at a time.
 */
public class LodGenQueue
{
    private static final List<BakeQueue> bakeList = new ArrayList<BakeQueue>();

    /**
     * Rejects null before locking. The bake is queued first, then a drain is started if none is
     * running.
     */
    public static void add(BakeQueue bakeQueue)
    {
        if(bakeQueue==null){throw new NullPointerException("bakeQueue can't be null");}
        synchronized (bakeList)
        {
            bakeList.add(bakeQueue);
        }
        execute();
    }

    private static final AtomicBoolean executing = new AtomicBoolean();

    /**
     * Only the caller that flips executing from false to true submits the runnable; the others
     * return and leave their bake in the list.
     */
    private static void execute()
    {
        boolean exec = false;
        synchronized (executing)
        {
            if(executing.compareAndSet(false, true))
            {
                exec = true;
            }
        }

        if(exec)
        {
            HyperThread.execute(hyperRunnable);
        }
    }

    /**
     * Drops pending bakes only; a bake already removed by the drain loop still runs.
     */
    public static void clear()
    {
        synchronized (bakeList)
        {
            bakeList.clear();
        }
    }

    private static final Runnable hyperRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            boolean go;
            synchronized (bakeList) {go = !bakeList.isEmpty();}
            BakeQueue bake;
            // Each bake runs outside the list lock, so add and clear are not blocked while it
            // executes.
            while(go)
            {
                // A clear since the check may have emptied the list.
                synchronized (bakeList){bake = bakeList.isEmpty() ? null : bakeList.remove(0);}
                if(bake!=null) {bake.execute();}
                synchronized (bakeList){go = !bakeList.isEmpty();}
            }
            // Cleared only after the list was seen empty, so the next add starts a new drain.
            synchronized (executing) {executing.set(false);}
            // An add between the last check and the reset saw the flag still set; drain it now.
            synchronized (bakeList) {go = !bakeList.isEmpty();}
            if(go) {execute();}
        }
    };
}
