package com.lanvadex.fcs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/*
 * The thread pool, the alarms and the connector's reference count that the transport rests on.
 */
public class ThreadsAndAlarmsTest
{
    // The default pool, whose name is null, runs a task; after a shutdown a busy thread ends
    // once its task is done
    @Test
    public void poolRunsTasksAndShutsDown() throws Exception
    {
        CountDownLatch ran = new CountDownLatch(1);
        ThreadPool.get().addTask(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        ThreadPool pool = new ThreadPool(1, 1, 5000);
        CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1);
        pool.addTask(() -> {
            started.countDown();
            try { release.await(); } catch (InterruptedException e) { }
        });
        assertTrue(started.await(5, TimeUnit.SECONDS));
        pool.shutdown();
        release.countDown();
        for (int i = 0; i < 50 && pool.getStats().threads > 0; i++)
            Thread.sleep(100);
        assertEquals(0, pool.getStats().threads);
    }

    // An alarm renewed when it is delivered is delivered again
    @Test
    public void renewedAlarmComesAgain() throws Exception
    {
        LowResAlarm alarms = new LowResAlarm(new BasicLogChannel("alarms", new PrintWriter(new StringWriter()), null, null, null, 0), 1);
        CountDownLatch deliveries = new CountDownLatch(2);
        alarms.createAlarm((alarm, now, data) -> {
            deliveries.countDown();
            alarms.renewAlarm(alarm, 1000);
            return 0;
        }, 1000, null);
        assertTrue(deliveries.await(6, TimeUnit.SECONDS));
        alarms.kill();
    }

    @Test
    public void releaseUndoesRetain()
    {
        int count = Connector.getReferenceCount();
        Connector.retain();
        Connector.release();
        assertEquals(count, Connector.getReferenceCount());
    }
}
