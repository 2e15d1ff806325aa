package com.lanvadex.fcs.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

/*
 * The test programs' server address is hidden, so each one's run is: it starts, reaches its
 * connect and gets the failure status, with no crash before that point. Those with a status
 * sink print it; Hello2 and Hello4 only go through their connects, which end at once.
 */
public class TestProgramsTest
{
    @Test
    public void eachProgramReachesItsConnectAndGetsTheFailureStatus() throws Exception
    {
        Class[] programs = { Hello1.class, Hello3.class, HelloServer.class, CallTest.class, ServiceTest.class,
                SharedObjectTest.class, SyncNCTest.class, Hello2.class, Hello4.class };
        PrintStream stdout = System.out;
        try
        {
            for (int i = 0; i < programs.length; i++)
            {
                final Class program = programs[i];
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                // A one-element array lets the lambda hand a failure back to the test thread.
                final Throwable[] crash = new Throwable[1];
                System.setOut(new PrintStream(out, true));
                Thread thread = new Thread(() -> {
                    try
                    {
                        program.getMethod("main", String[].class).invoke(null, (Object)new String[0]);
                    }
                    catch (InvocationTargetException e)
                    {
                        // An exception thrown after the status was printed is the expected end of
                        // a failed connect, so it does not count as a crash.
                        if (!out.toString().contains("StatusInfo["))
                            crash[0] = e.getCause();
                    }
                    catch (Exception e)
                    {
                        crash[0] = e;
                    }
                });
                // A daemon thread cannot keep the JVM alive if a program hangs in its connect.
                thread.setDaemon(true);
                thread.start();
                boolean printing = i < 7;
                // This polls for up to 500 × 20 ms = 10 s. A printing program can stop waiting as
                // soon as its status appears.
                for (int wait = 0; wait < 500 && thread.isAlive() && !(printing && out.toString().contains("StatusInfo[")); wait++)
                    Thread.sleep(20);
                assertNull(program.getName(), crash[0]);
                if (printing)
                    assertTrue(program.getName(), out.toString().contains("StatusInfo["));
                else
                    assertFalse(program.getName(), thread.isAlive());
            }
        }
        finally
        {
            // Standard output is restored even when an assertion fails partway through the loop.
            System.setOut(stdout);
        }
    }
}
