/*
 * Runs the cloud mode against a Host binder that bindService hands out for the CloudAppService
 * intent. The first test sends launch data and waits for the game to set its listener. It then
 * checks that the game's frames reach the host and that host frames reach the game's
 * accepted-command listener. Frames builds and parses frames in the game's own format. The second
 * test makes sure a send issued before the connection is ready returns within 5 s. CloudRunMode's
 * static sConnector is shared across tests, so it is cleared around that case.
 */
package com.kwai.common.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;

import com.android.cloudapp.ICloudAppCommunication;
import com.android.cloudapp.ICloudAppListener;
import com.kwai.common.GlobalData;
import com.kwai.opensdk.allin.cloudgame.CloudGameDataSenderParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A launch intent with cloud launch data connects to the cloud host's service (the
 * com.android.cloudapp stand-in, bound in-process) and commands pass both ways.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudRunModeTest {

    /** The host's side: keeps what the game sent and the listener it set. */
    static class Host extends ICloudAppCommunication.Stub {
        /**
         * Binder calls can arrive off the test thread, so received frames are kept in a
         * copy-on-write list.
         */
        final CopyOnWriteArrayList<byte[]> received = new CopyOnWriteArrayList<>();
        /**
         * volatile because the connection sets it while the test thread polls it.
         */
        volatile ICloudAppListener listener;

        @Override
        public void sendCloudAppData(byte[] data) {
            received.add(data);
        }

        @Override
        public void setOnCloudAppRecvDataListener(ICloudAppListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Overriding send keeps the framed bytes instead of sending them, so the test can make frames
     * and parse them.
     */
    private static final class Frames extends CloudGameDataSenderParser {
        byte[] last;

        @Override
        public boolean send(byte[] data) {
            last = data;
            return true;
        }
    }

    @Test
    public void commandsPassBothWays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.setContext(app);
        Host host = new Host();
        // Any bindService for this package and action now connects to host.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("CloudAppService").setPackage("com.android.cloudapp"),
                new ComponentName("com.android.cloudapp", "CloudAppService"), host);

        final CopyOnWriteArrayList<String> got = new CopyOnWriteArrayList<>();
        CloudRunMode.addAllInCloudReceivedDataListener(new AllInCloudReceivedDataListener() {
            @Override
            public boolean isAcceptedCmd(String cmd) {
                // Only GAME.PING is accepted, so the OTHER.CMD frame below must be dropped.
                return "GAME.PING".equals(cmd);
            }

            @Override
            public void onCloudReceivedData(String cmd, String data) {
                got.add(cmd + ":" + data);
            }
        });

        Intent intent = new Intent(app, Activity.class);
        // The launch data that turns cloud mode on and carries the auth code read back below.
        intent.putExtra("launchData", "{\"runMode\":1,\"providerId\":2,\"authCode\":\"abc\"}");
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        // Cloud mode is switched on from the activity's creation, using its intent.
        CloudRunMode.onActivityCreated(activity);
        assertTrue(CloudRunMode.isOn());
        assertEquals("abc", CloudRunMode.getAuthCode());

        // Up to 100 polls of 50 ms, 5 s in all; idling the main looper lets the connection
        // callback run.
        for (int i = 0; i < 100 && host.listener == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("listener set by the game", host.listener);

        assertTrue(CloudRunMode.sendData("GAME.HELLO", "{\"a\":1}"));
        // The newest received frame is parsed back into command and data.
        Pair<String, String> up = new Frames().parse(host.received.get(host.received.size() - 1));
        assertEquals("GAME.HELLO", up.first);
        assertEquals("{\"a\":1}", up.second);

        Frames frames = new Frames();
        frames.sendData("GAME.PING", "pong");
        // Frames made by the game's own format are delivered as if they came from the host.
        host.listener.onCloudAppRecvData(frames.last);
        frames.sendData("OTHER.CMD", "x");
        host.listener.onCloudAppRecvData(frames.last);
        // Up to 40 polls of 50 ms, 2 s in all, for delivery on the main looper.
        for (int i = 0; i < 40 && got.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Exactly one entry: the accepted command arrived and OTHER.CMD was dropped.
        assertEquals(1, got.size());
        assertEquals("GAME.PING:pong", got.get(0));
    }

    @Test
    public void aSendBeforeTheServiceConnectsDoesNotFreezeTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.setContext(app);
        // the connection is process-wide: one an earlier test made is not this app's
        ReflectionHelpers.setStaticField(CloudRunMode.class, "sConnector", null);
        Host host = new Host();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("CloudAppService").setPackage("com.android.cloudapp"),
                new ComponentName("com.android.cloudapp", "CloudAppService"), host);
        Intent intent = new Intent(app, Activity.class);
        intent.putExtra("launchData", "{\"runMode\":1,\"providerId\":2,\"authCode\":\"abc\"}");
        try {
            CloudRunMode.onActivityCreated(Robolectric.buildActivity(Activity.class, intent).setup().get());

            // the game sends at once, on its main thread, while the service is still connecting
            long start = System.nanoTime();
            CloudRunMode.sendData("GAME.HELLO", "{}");
            // 5000_000_000 ns is 5 s; the call must return well before the connection completes.
            assertTrue("main thread not held", System.nanoTime() - start < 5000_000_000L);

            for (int i = 0; i < 100 && host.listener == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // Once the listener is set the connection is up and the send succeeds.
            assertTrue(CloudRunMode.sendData("GAME.HELLO", "{}"));
        } finally {
            // Clearing it again keeps this connection from reaching later tests.
            ReflectionHelpers.setStaticField(CloudRunMode.class, "sConnector", null);
        }
    }
}
