/*
 * Checks how Activity fans its callbacks out to registered platform extensions, using two
 * recorders that log into one shared list. Lifecycle events reach both recorders in registration
 * order. An activity result stops at the first extension that returns true. A command is answered
 * by the first extension that returns non-null. A last test cancels a text input dialog and checks
 * the dismiss call sent to the engine.
 */
package com.jalsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.DRATATIA.TextInputDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    /**
     * Shared by every Recorder so that one list shows the order of calls across extensions;
     * start() clears it before each activity is built.
     */
    private static final List<String> seen = new ArrayList<>();
    /**
     * Registration is static on Activity, so this guard keeps repeated start() calls from
     * registering the recorders again, which would log every event twice.
     */
    private static boolean registered;

    static class Recorder extends PlatformExtension {
        final String name;
        final boolean consumes;

        Recorder(String name, boolean consumes) {
            this.name = name;
            this.consumes = consumes;
        }

        @Override public void onActivityCreated(Activity a, Bundle b) { seen.add(name + " created"); }
        @Override public void onActivityStarted(Activity a) { seen.add(name + " started"); }
        @Override public void onActivityResumed(Activity a) { seen.add(name + " resumed"); }
        @Override public void onActivityPaused(Activity a) { seen.add(name + " paused"); }
        @Override public void onActivityStopped(Activity a) { seen.add(name + " stopped"); }
        @Override public void onActivityDestroyed(Activity a) { seen.add(name + " destroyed"); }

        @Override
        public boolean onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
            seen.add(name + " result " + requestCode);
            return consumes;
        }

        @Override
        public String process(Activity a, String cmd, String params) {
            // Answers its own test command or the shared test_any one, and returns null otherwise
            // so the next extension is asked.
            return cmd.equals("test_" + name) || cmd.equals("test_any") ? name + ":" + params : null;
        }
    }

    private static ActivityController<Activity> start() {
        if (!registered) {
            registered = true;
            Activity.registerPlatformExtension(new Recorder("first", true));
            Activity.registerPlatformExtension(new Recorder("second", false));
        }
        seen.clear();
        return Robolectric.buildActivity(Activity.class).setup();
    }

    @Test
    public void lifecycleReachesEveryExtensionInOrder() {
        start().pause().stop().destroy();
        assertEquals(List.of("first created", "second created", "first started", "second started",
                "first resumed", "second resumed", "first paused", "second paused",
                "first stopped", "second stopped", "first destroyed", "second destroyed"), seen);
    }

    @Test
    public void firstExtensionAnsweringTrueConsumesTheResult() {
        Activity activity = start().get();
        // Clears the lifecycle entries that setup logged, leaving only what the result call adds.
        seen.clear();
        activity.onActivityResult(7, -1, null);
        // first returns true and so consumes the result, which means second logs nothing.
        assertEquals(List.of("first result 7"), seen);
    }

    @Test
    public void processAnswersFirstNonNullOrNull() throws Exception {
        Activity activity = start().get();
        // first returns null for test_second, so second answers; for test_any both match, and
        // first, registered earlier, wins.
        assertEquals("second:x", activity.processPlatformExtension("test_second", "x"));
        assertEquals("first:y", activity.processPlatformExtension("test_any", "y"));
        assertNull(activity.processPlatformExtension("no_such_command", ""));
    }

    @Test
    public void textInputDialogCancelReportsDismiss() {
        Activity activity = start().get();
        TextInputDialog dialog = new TextInputDialog(activity);
        dialog.buildView();
        dialog.show();
        int before = com.DRATATIA.Activity.NATIVE_CALLS.size();
        dialog.cancel();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("emitOnTextInputDismiss", com.DRATATIA.Activity.NATIVE_CALLS.get(before));
    }
}
