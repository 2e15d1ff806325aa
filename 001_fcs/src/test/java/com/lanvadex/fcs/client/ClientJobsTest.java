/*
 * Runs each client job end to end against a StandInServer that every test starts on port 0 and
 * closes afterwards. A Sink collects the library's callbacks in two blocking queues, and tests
 * read them with a 10-second poll, so each assertion follows the order in which callbacks arrive.
 * The connect helper registers the sink, connects, and waits until the first status mentions
 * "connected". The tests cover plain calls, calls answered by another client, the blocking
 * SyncNetConnection, streams passing data and audio between two connections, and one shared object
 * seen from two connections.
 */
package com.lanvadex.fcs.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvadex.fcs.common.Message;
import com.lanvadex.fcs.common.OnMessageHandler;
import com.lanvadex.fcs.common.OnRemoteCallHandler;
import com.lanvadex.fcs.common.OnResultHandler;
import com.lanvadex.fcs.common.OnStatusHandler;
import com.lanvadex.fcs.common.OnSyncHandler;
import com.lanvadex.fcs.common.StatusInfo;
import com.lanvadex.fcs.common.SyncInfo;
import com.lanvadex.fcs.shared.TCJavaSerializer;
import com.lanvadex.fcs.standin.StandInServer;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/*
 * Each job of the library, run through its public calls against the stand-in server.
 */
public class ClientJobsTest
{
    /**
     * Set by startServer before each test; url carries the port the server actually bound.
     */
    StandInServer server;
    String url;

    // Records what the library hands to it: results apart, everything else in order
    public static class Sink implements OnStatusHandler, OnResultHandler, OnRemoteCallHandler, OnMessageHandler, OnSyncHandler
    {
        /**
         * Status infos, messages, sync lists and method names share one queue in arrival order,
         * while results have their own queue, so waiting for a result never consumes a status.
         */
        final LinkedBlockingQueue events = new LinkedBlockingQueue();
        final LinkedBlockingQueue results = new LinkedBlockingQueue();

        public void onStatus(StatusInfo info) { events.add(info); }

        public void onResult(Object result) { results.add(result); }

        /**
         * Every message is recorded and answered with true.
         */
        public boolean onMessage(Message message) { events.add(message); return true; }

        public void onUnhandledMessage(Message message) { }

        public void onSync(List list) { events.add(list); }

        /**
         * Only names the library resolves through this hook reach events; the throw makes the
         * remote caller see a status containing "failed", as answerCallsFromTheServer checks.
         */
        public Object onResolve(String method, Object[] args) throws NoSuchMethodException
        {
            events.add(method);
            throw new NoSuchMethodException(method);
        }

        /**
         * Called by name when another client calls "greet" on this connection; the events entry
         * lets the test see that the call arrived.
         */
        public String greet(String name)
        {
            events.add("greet " + name);
            return "hello " + name;
        }

        Object next() throws InterruptedException { return poll(events); }

        Object result() throws InterruptedException { return poll(results); }

        /**
         * A poll that returns null after 10 seconds fails the test with "nothing arrived" instead
         * of leaving it blocked.
         */
        static Object poll(LinkedBlockingQueue queue) throws InterruptedException
        {
            Object event = queue.poll(10, TimeUnit.SECONDS);
            assertNotNull("nothing arrived", event);
            return event;
        }
    }

    @Before
    public void startServer() throws Exception
    {
        // Port 0 makes the server pick a free port; getPort then reports the real one for the URL.
        server = new StandInServer(0);
        server.start();
        url = "rtmp://localhost:" + server.getPort() + "/app";
    }

    @After
    public void stopServer() throws Exception
    {
        server.close();
    }

    /**
     * The sink is registered before connect so the first status cannot be missed; the toString
     * check accepts any status whose text contains "connected".
     */
    NetConnection connect(Sink sink, String uri) throws Exception
    {
        NetConnection connection = new NetConnection();
        connection.registerSink(sink);
        connection.connect(uri);
        assertTrue(sink.next().toString().contains("connected"));
        return connection;
    }

    @Test
    public void connectGetStatusAndClose() throws Exception
    {
        Sink sink = new Sink();
        NetConnection connection = connect(sink, url);
        assertTrue(connection.isConnected());
        assertEquals(server.getPort(), connection.getURI().port);
        connection.close();
        // Closing produces one more status event, which must be drained before checking
        // isConnected.
        assertTrue(sink.next() instanceof StatusInfo);
        assertFalse(connection.isConnected());
    }

    // The result is the call's arguments (a string past 64 KB among them, and one past 32 KB);
    // a call that another client cannot answer fails
    @Test
    public void callResultAndFailure() throws Exception
    {
        Sink sink = new Sink();
        NetConnection connection = connect(sink, url);
        String longText = "x".repeat(70000);
        // With two arguments echo returns them as an Object[]; with one, as the next assertion
        // shows, it returns the value itself.
        connection.call("echo", sink, "hi", longText);
        assertArrayEquals(new Object[] { "hi", longText }, (Object[])sink.result());
        String shortFormText = "y".repeat(40000);
        connection.call("echo", sink, shortFormText);
        assertEquals(shortFormText, sink.result());

        LinkedBlockingQueue statuses = new LinkedBlockingQueue();
        NetConnection other = new NetConnection();
        // The cast picks OnStatusHandler as the lambda's interface, so this client can report
        // status but has nothing that answers calls.
        other.registerSink((OnStatusHandler)statuses::add);
        other.connect(url);
        // Waits for the second client's first status so that it is connected before the next echo.
        Sink.poll(statuses);
        connection.call("echo", sink, "hi");
        // The failure comes as a status in events, not as a result.
        assertTrue(sink.next().toString().contains("failed"));
        connection.close();
        other.close();
    }

    @Test
    public void answerCallsFromTheServer() throws Exception
    {
        Sink caller = new Sink(), callee = new Sink();
        NetConnection a = connect(caller, url), b = connect(callee, url);
        a.call("greet", caller, "Ann");
        assertEquals("greet Ann", callee.next());
        // The caller's result is the argument it sent, "Ann".
        assertEquals("Ann", caller.result());
        // The sink has no public method "missing", so the lookup falls through to onResolve, which
        // records the name and throws.
        a.call("missing", caller, "Ann");
        assertEquals("missing", callee.next());
        assertTrue(caller.next().toString().contains("failed"));
        a.close();
        b.close();
    }

    @Test
    public void synchronousConnectCallAndTimeout() throws Exception
    {
        SyncNetConnection connection = new SyncNetConnection();
        // connectWait blocks until the connection is up, so isConnected can be checked at once.
        connection.connectWait(url);
        assertTrue(connection.isConnected());
        assertEquals("v", connection.callWait("echo", "v"));
        connection.close();
        try
        {
            // This connection never connected; with a 200 ms limit callWait throws WaitException,
            // and the exception carries a StatusInfo.
            new SyncNetConnection().callWait("echo", new Object[0], 200);
            fail();
        }
        catch (SyncNetConnection.WaitException e)
        {
            assertNotNull(e.statusInfo);
        }
        // a connect that fails at once ends the wait at once
        long start = System.currentTimeMillis();
        // The 5000 ms limit passed here is the bound the elapsed time is checked against.
        new SyncNetConnection().connectWait("no uri", new Object[0], 5000);
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    public void publishAndPlayAStream() throws Exception
    {
        // The player runs on b and the publisher on a, so the stream data has to cross between the
        // two connections.
        NetConnection a = connect(new Sink(), url), b = connect(new Sink(), url);
        Sink playerSink = new Sink(), publisherSink = new Sink();
        NetStream player = new NetStream(b);
        player.registerSink(playerSink);
        // The player subscribes before anything is published on "live".
        player.play("live");
        assertTrue(playerSink.next().toString().contains("playing live"));
        NetStream publisher = new NetStream(a);
        publisher.registerSink(publisherSink);
        publisher.publish("live", "live");
        assertTrue(publisherSink.next().toString().contains("publishing live"));

        // send returns true and arrives at the player as a Message of TYPE_DATA.
        assertTrue(publisher.send("onText", new Object[] { "hello" }));
        Message data = (Message)playerSink.next();
        assertEquals(Message.TYPE_DATA, data.getType());
        // The payload holds the handler name and then each argument, read in order with
        // GetVar(false).
        TCJavaSerializer values = new TCJavaSerializer(data.getData(), data.getData().length);
        assertEquals("onText", values.GetVar(false));
        assertEquals("hello", values.GetVar(false));
        // Each byte holds its index modulo 256, so any reordering or truncation changes the array
        // compared below.
        byte[] audio = new byte[3000];
        for (int i = 0; i < audio.length; i++)
            audio[i] = (byte)i;
        publisher.sendMessage(1.5, Message.TYPE_AUDIO, audio);
        Message sound = (Message)playerSink.next();
        assertArrayEquals(audio, sound.getData());
        // The message time 1.5 must come back exactly, hence the delta of 0.
        assertEquals(1.5, sound.getTime(), 0);
        a.close();
        b.close();
    }

    // Two clients on one object (told apart by host name, as getRemote shares one instance per URI)
    @Test
    public void sharedObjectSetOnOneSeenByTheOther() throws Exception
    {
        NetConnection a = connect(new Sink(), url);
        NetConnection b = connect(new Sink(), "rtmp://127.0.0.1:" + server.getPort() + "/app");
        // Both handles name the same object "scores" but come from different URIs, so each handle
        // is its own instance.
        SharedObject soA = SharedObject.getRemote("scores", a.getURI(), SharedObject.ON_SERVER_ONLY);
        SharedObject soB = SharedObject.getRemote("scores", b.getURI(), SharedObject.ON_SERVER_ONLY);
        Sink sinkA = new Sink(), sinkB = new Sink();
        soA.registerSink(sinkA);
        soB.registerSink(sinkB);
        soA.connect(a);
        // The first sync after connect is an empty list because the object has no properties yet.
        assertTrue(((List)sinkA.next()).isEmpty());
        soB.connect(b);
        assertTrue(((List)sinkB.next()).isEmpty());

        // The setter's own sink receives the change as well as the other client's, and each list
        // starts with a SyncInfo for "x".
        soA.setProperty("x", new Double(5));
        assertEquals("x", ((SyncInfo)((List)sinkA.next()).get(0)).getName());
        assertEquals("x", ((SyncInfo)((List)sinkB.next()).get(0)).getName());
        assertEquals(new Double(5), soB.getProperty("x"));

        // Setting null removes the property; sinkA's change is drained first so its queue stays
        // aligned, and sinkB's SyncInfo still carries the old value 5.
        soA.setProperty("x", null);
        sinkA.next();
        assertEquals(new Double(5), ((SyncInfo)((List)sinkB.next()).get(0)).getOldValue());
        assertNull(soB.getProperty("x"));

        // The message reaches both sinks, the sender's included; Sink has no "ping" method, so the
        // recorded "ping" comes from onResolve.
        soB.send("ping", new Object[] { "hi" });
        assertEquals("ping", sinkA.next());
        assertEquals("ping", sinkB.next());
        soA.close();
        // After close, send reports failure by returning false.
        assertFalse(soA.send("ping", new Object[0]));
        soB.close();
        a.close();
        b.close();
    }
}
