/*
 * Drives the real app under Robolectric so a person can inspect it; it asserts nothing. start
 * brings up the stub server, binds the downloader services and sets up AppActivity. Then, for each
 * non-blank entry of the "calls" property, it calls invoke, settle and report in that order.
 * settle advances the main looper's clock and also gives other threads real time. report prints
 * new script strings, builds any activities started since the last report, prints the texts of the
 * newest dialog or the top activity, and saves a picture. mScriptSeen and mDialogsSeen carry over
 * between reports, so each report shows only what its own step added.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's start (not a test): the app starts from its manifest (Application, then AppActivity)
 * with the server stand-in up, then the game-script calls named in the property "calls" are made
 * in order, each a MySDKWrapper static method with its arguments ("name:arg[:arg]", separated by
 * ","), e.g. {@code mvn test -Dtest=StartGame -Dcalls=showRewardVideoAd:1}. After each call it
 * prints the script strings handed to evalString, the activity, dialog or view shown with its
 * texts, and writes a PNG of the top window to target/start-N.png.
 */
@RunWith(RobolectricTestRunner.class)
// The app is made on first use, so the server stand-in is up before AllInApplication starts.
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

    /**
     * How many evaluated script strings the earlier reports have already printed.
     */
    private int mScriptSeen;
    /**
     * Count of shown dialogs at the last report; a larger count now means this step showed a
     * dialog.
     */
    private int mDialogsSeen;

    @Test
    public void start() throws Exception {
        // Brings up the stub server before getApplication, on the next line, creates the lazy app.
        StubServer.get();
        // The services are bound before the activity is built, so bindService calls made while it
        // starts already find their binders.
        HostServices.bindDownloaderServices(org.robolectric.RuntimeEnvironment.getApplication());
        // setup() drives the activity through create, start, post-create, resume and visible.
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        settle();
        report("start", game);
        // Empty by default, so only the start report is made; -Dcalls=a:1,b gives steps 1 and 2.
        String calls = System.getProperty("calls", "");
        int n = 1;
        for (String call : calls.split(",")) {
            // Blank entries, e.g. from a trailing comma, are skipped and take no step number.
            if (call.trim().isEmpty()) {
                continue;
            }
            invoke(call.trim());
            settle();
            // n counts only the calls made, so the pictures are start-1.png, start-2.png and so
            // on, in call order.
            report(n++ + " " + call.trim(), game);
        }
    }

    /**
     * Picks the first public static MySDKWrapper method with this name and argument count; among
     * overloads of the same count, the order that getMethods returns decides.
     */
    private static void invoke(String call) throws Exception {
        // "showRewardVideoAd:1" gives the name showRewardVideoAd and the args ["1"]; "name" or
        // "name:" gives no args, since split drops trailing empty parts.
        String[] parts = call.split(":");
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        for (Method method : MySDKWrapper.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(parts[0]) && types.length == args.length
                    && java.lang.reflect.Modifier.isStatic(method.getModifiers())) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    // Only boolean parameters are converted; every other parameter gets the String
                    // as it is, so a parameter of any other non-String type makes invoke throw
                    // IllegalArgumentException.
                    values[i] = types[i] == boolean.class ? Boolean.parseBoolean(args[i]) : args[i];
                }
                System.out.println("> " + call);
                // A null target, because the method is static; an exception thrown by the call
                // leaves start wrapped in InvocationTargetException.
                method.invoke(null, values);
                return;
            }
        }
        // An unknown name or a wrong argument count is only printed; the run still goes on to
        // settle and report this step.
        System.out.println("> " + call + ": no such script call");
    }

    /** Runs what the main looper and the GL thread have queued, the main looper's clock running on. */
    private static void settle() throws InterruptedException {
        // Five rounds of 500 ms of looper time, 2.5 s in all, each followed by 100 ms of real time
        // so that work on other threads can post back.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        // A last idle runs whatever the final sleep let other threads post, without moving the
        // clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void report(String step, Activity game) throws Exception {
        System.out.println("== " + step);
        List<String> script = Cocos2dxJavascriptJavaBridge.getEvaluated();
        // The bridge's list is indexed from mScriptSeen, so only the entries added since the last
        // report are printed.
        for (int i = mScriptSeen; i < script.size(); i++) {
            System.out.println("script: " + script.get(i));
        }
        mScriptSeen = script.size();
        Intent started;
        Activity top = game;
        // Drains every activity started since the last report and builds each one in turn; the
        // last one built successfully becomes top.
        while ((started = shadowOf(game.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("activity: " + started.getComponent());
            try {
                // Built with the started intent, so it gets that intent's extras; any failure
                // while building is printed and that activity is skipped, leaving top as it was.
                top = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup().get();
                settle();
            } catch (Throwable e) {
                System.out.println("  (not shown: " + e + ")");
            }
        }
        View window = top.getWindow().getDecorView();
        // only a dialog first shown in this step
        Dialog dialog = ShadowDialog.getShownDialogs().size() > mDialogsSeen
                ? ShadowDialog.getLatestDialog() : null;
        // Counted after the check, so the next step compares against every dialog shown so far.
        mDialogsSeen = ShadowDialog.getShownDialogs().size();
        // A dialog shown in this step but already dismissed falls back to the activity's window
        // for the texts and the picture.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
            window = dialog.getWindow().getDecorView();
        } else {
            System.out.println(top.getClass().getSimpleName() + ": " + texts(window));
        }
        // The step "1 showRewardVideoAd:1" names the file start-1.png, and the start step gives
        // start-start.png.
        png(window, step.split(" ")[0]);
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    /**
     * Depth-first, in child order; a view that is not VISIBLE hides its whole subtree, and empty
     * TextViews are left out.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static void png(View view, String name) throws Exception {
        // A window with no layout yet, of width 0, is measured and laid out at 480x800 so that
        // draw has a size; if only the height is 0, the layout is kept and the picture is 800
        // pixels high.
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        // Drawn in ARGB_8888; PNG compression is lossless, so the quality of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", "start-" + name + ".png");
        // The path is relative to the working directory, and mkdirs creates the target folder if
        // it is missing.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closed even if compress throws.
            out.close();
        }
        System.out.println("picture: " + file.getPath());
    }
}
