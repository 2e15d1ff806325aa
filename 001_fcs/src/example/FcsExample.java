/*
 * Runs an end-to-end check of the client library against the server at the URL in the first
 * argument. Two SyncNetConnections join the same URL, and the second one's Answerer answers the
 * first one's "greet" call. Every Sink feeds one shared queue, and next() takes events in arrival
 * order, so each step waits for the event it expects before going on. Each sink is registered
 * before the call whose events it waits for.
 */
import com.lanvadex.fcs.client.NetConnection;
import com.lanvadex.fcs.client.NetStream;
import com.lanvadex.fcs.client.SharedObject;
import com.lanvadex.fcs.client.SyncNetConnection;
import com.lanvadex.fcs.common.Message;
import com.lanvadex.fcs.common.OnMessageHandler;
import com.lanvadex.fcs.common.OnRemoteCallHandler;
import com.lanvadex.fcs.common.OnStatusHandler;
import com.lanvadex.fcs.common.OnSyncHandler;
import com.lanvadex.fcs.common.StatusInfo;
import com.lanvadex.fcs.common.SyncInfo;
import com.lanvadex.fcs.shared.TCJavaSerializer;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/*
 * Uses the client library against a server (the stand-in server, see README) at the URL given:
 * two connections, a call that the other connection answers, a shared-object property,
 * and a stream published on one connection and played on the other.
 */
public class FcsExample
{
    /**
     * Filled by every Sink method and read only by next(); main reads it strictly in order, so an
     * extra or missing event shifts every later cast.
     */
    static final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();

    // Answers the server's calls: a public method per call
    public static class Answerer implements OnRemoteCallHandler
    {
        /**
         * Found by MessageDispatcher.findMethod by its name and its single parameter; the returned
         * string becomes the reply's value.
         */
        public String greet(String name)
        {
            System.out.println("answering greet(" + name + ")");
            return "hello " + name;
        }

        /**
         * Calls with no matching public method land here; the exception is caught by the
         * dispatcher, so this sink counts as not having answered.
         */
        public Object onResolve(String method, Object[] args) throws NoSuchMethodException
        {
            throw new NoSuchMethodException(method);
        }
    }

    // Collects statuses, shared-object updates and stream messages
    public static class Sink implements OnStatusHandler, OnSyncHandler, OnMessageHandler
    {
        public void onStatus(StatusInfo info) { events.add(info); }

        public void onSync(List list) { events.add(list); }

        /**
         * Returning true marks the message as taken, so the dispatcher never calls
         * onUnhandledMessage for it.
         */
        public boolean onMessage(Message message) { events.add(message); return true; }

        public void onUnhandledMessage(Message message) { }
    }

    /**
     * Returns null if no event arrives within 10 seconds; the casts in main then fail or print
     * "null".
     */
    static Object next() throws InterruptedException
    {
        return events.poll(10, TimeUnit.SECONDS);
    }

    public static void main(String[] args) throws Exception
    {
        // Falls back to a local address when no argument is given.
        String url = args.length > 0 ? args[0] : "rtmp://localhost:1935/app";
        SyncNetConnection caller = new SyncNetConnection();
        caller.connectWait(url);
        SyncNetConnection answerer = new SyncNetConnection();
        // Registered before connectWait so the sink list already holds the Answerer when the
        // connection comes up.
        answerer.registerSink(new Answerer());
        answerer.connectWait(url);
        System.out.println("connected: " + caller.isConnected() + ", " + answerer.isConnected());

        System.out.println("result of greet: " + caller.callWait("greet", "world"));

        SharedObject so = SharedObject.getRemote("settings", caller.getURI(), SharedObject.ON_SERVER_ONLY);
        so.registerSink(new Sink());
        so.connect(caller);
        // Drops the first event from the shared object after connect, so the next one read is the
        // update caused by setProperty.
        next();
        so.setProperty("color", "blue");
        // The update is a List of SyncInfo, and get(0) is its first change.
        System.out.println("shared object update of: " + ((SyncInfo)((List)next()).get(0)).getName());
        System.out.println("color = " + so.getProperty("color"));

        NetStream player = new NetStream(answerer);
        player.registerSink(new Sink());
        // The player starts before the publisher, so the status read next belongs to the player.
        player.play("demo");
        System.out.println("player: " + next());
        NetStream publisher = new NetStream(caller);
        publisher.registerSink(new Sink());
        publisher.publish("demo", "live");
        System.out.println("publisher: " + next());
        publisher.send("onText", new Object[] { "hello stream" });
        Message message = (Message)next();
        // The body holds the handler name and then its argument, read in that order by the two
        // GetVar calls to match send("onText", ...).
        TCJavaSerializer data = new TCJavaSerializer(message.getData(), message.getData().length);
        System.out.println("played: " + data.GetVar(false) + "(" + data.GetVar(false) + ")");

        so.close();
        caller.close();
        answerer.close();
        // Ends the process even if non-daemon threads remain.
        System.exit(0);
    }
}
