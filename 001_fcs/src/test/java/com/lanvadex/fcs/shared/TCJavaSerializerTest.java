package com.lanvadex.fcs.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanvadex.fcs.client.NetConnection;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/*
 * Values written by TCJavaSerializer and read back by another one, as a message carries them.
 */
public class TCJavaSerializerTest
{
    public static class Score
    {
        public static final String KIND = "score";
        public int points;
        public long total;
        public float ratio;
        public Map first;
        public Map second;
    }

    private static TCJavaSerializer reader(TCJavaSerializer writer)
    {
        return new TCJavaSerializer(writer.GetBuf(), writer.GetPos());
    }

    // A registered class comes back with its number fields and with a shared value shared;
    // its class constants are not sent
    @Test
    public void registeredClassObject()
    {
        Score score = new Score();
        score.points = 3;
        score.total = 40000000000L;
        score.ratio = 0.5f;
        score.first = score.second = new HashMap();
        score.first.put("k", "v");
        NetConnection.registerClass("score", Score.class);
        try
        {
            TCJavaSerializer writer = new TCJavaSerializer();
            writer.PutVar(score, false);
            Score read = (Score)reader(writer).GetVar(false);
            assertEquals(3, read.points);
            assertEquals(40000000000L, read.total);
            assertEquals(0.5f, read.ratio, 0);
            assertEquals("v", read.first.get("k"));
            assertSame(read.first, read.second);

            NetConnection.unregisterClass("score", Score.class);
            Map fields = (Map)reader(writer).GetVar(false);
            assertTrue(fields.containsKey("points"));
            assertFalse(fields.containsKey("KIND"));
        }
        finally
        {
            NetConnection.unregisterClass("score", Score.class);
        }
    }

    // An object met twice in an array is read back as one, and skipping the array lands on
    // the value after it
    @Test
    public void arrayWithAReference()
    {
        Map shared = new HashMap();
        shared.put("k", "v");
        TCJavaSerializer writer = new TCJavaSerializer();
        writer.PutVar(new Object[] { shared, shared }, false);
        writer.PutVar("end", false);
        Object[] read = (Object[])reader(writer).GetVar(false);
        assertEquals(shared, read[0]);
        assertSame(read[0], read[1]);

        TCJavaSerializer skipper = reader(writer);
        assertEquals(10, skipper.skipVar());
        assertEquals("end", skipper.GetVar(false));
    }

    // The terminator goes after the written bytes, not at the end of a larger buffer
    @Test
    public void terminatedMessage()
    {
        TCMessage message = new TCMessage(8);
        message.write(new byte[] { 'a', 'b' });
        message.terminateString();
        assertEquals(3, message.getMsgLen());
        assertEquals(0, message.getMsgBuffer()[2]);
    }
}
