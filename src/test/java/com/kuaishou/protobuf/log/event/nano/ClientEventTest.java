/*
 * Checks that a ClientEvent.EventPackage carrying a TaskEvent round-trips through nano protobuf
 * encoding. Every set field must come back, and re-encoding the parsed copy must give the same
 * bytes. RawEventPackage, reading those bytes, must hold the task event as its still-encoded form.
 */
package com.kuaishou.protobuf.log.event.nano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

public class ClientEventTest {

    @Test
    public void taskEventSurvivesTheWire() throws Exception {
        ClientEvent.TaskEvent task = new ClientEvent.TaskEvent();
        task.type = 2;
        task.status = 7;
        task.sessionId = "session-1";
        task.urlPackage = new ClientEvent.UrlPackage();
        task.urlPackage.page = "LOGIN";
        task.urlPackage.pageType = 3;
        task.elementPackage = new ClientEvent.ElementPackage();
        task.elementPackage.action = "CLICK_LOGIN";
        task.elementPackage.value = 1.5;
        ClientEvent.EventPackage event = new ClientEvent.EventPackage();
        event.taskEvent = task;

        byte[] bytes = MessageNano.toByteArray(event);
        ClientEvent.EventPackage back = ClientEvent.EventPackage.parseFrom(bytes);

        assertEquals("session-1", back.taskEvent.sessionId);
        assertEquals(2, back.taskEvent.type);
        assertEquals(7, back.taskEvent.status);
        assertEquals("LOGIN", back.taskEvent.urlPackage.page);
        assertEquals(3, back.taskEvent.urlPackage.pageType);
        assertEquals("CLICK_LOGIN", back.taskEvent.elementPackage.action);
        // A delta of 0 works because 1.5 is exact in binary and a double is encoded as its full 8
        // bytes.
        assertEquals(1.5, back.taskEvent.elementPackage.value, 0);
        // Byte-for-byte equality shows the parse lost nothing and that encoding these values gives
        // the same bytes every time.
        assertArrayEquals(bytes, MessageNano.toByteArray(back));
        // The raw view reads the same bytes, keeping the task event encoded.
        ClientEvent.RawEventPackage raw = ClientEvent.RawEventPackage.parseFrom(bytes);
        // raw.taskEvent is a byte array equal to the nested message encoded on its own, which is
        // the payload of the length-delimited field.
        assertArrayEquals(MessageNano.toByteArray(task), raw.taskEvent);
        // This guards against messageNanoEquals passing everything, since a filled message must
        // differ from an empty one.
        assertFalse(MessageNano.messageNanoEquals(event, new ClientEvent.EventPackage()));
    }
}
