/*
 * Launches the app's own launcher activity under Robolectric, opens a text input dialog over it,
 * types into its field and presses Done. It then checks that the first native call recorded
 * afterwards hands the accepted text to the engine.
 */
package com.DRATATIA;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TextInputDialogTest {
    @Test
    public void typedTextReachesTheEngineFromTheStartedGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The activity class is looked up from the manifest's launch intent, so the test runs
        // against whichever subclass of Activity the app starts with.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity game = (Activity) Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();

        TextInputDialog dialog = new TextInputDialog(game);
        dialog.buildView();
        dialog.configureEdit(EditorInfo.IME_ACTION_DONE, "Name", "", 12);
        dialog.show();
        EditText input = (EditText) dialog.findViewById(12345);
        input.setText("Rider of the long road");
        // Reading the size first makes get(before) pick the first call made after Done.
        int before = Activity.NATIVE_CALLS.size();
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Only the first twelve characters arrive, matching the length limit passed to
        // configureEdit.
        assertEquals("emitOnTextInputAccepted Rider of the", Activity.NATIVE_CALLS.get(before));
    }
}
