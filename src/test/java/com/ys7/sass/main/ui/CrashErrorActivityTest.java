/*
 * Starts CrashErrorActivity the way the CustomActivityOnCrash library would, with a CaocConfig and
 * a stack trace as Intent extras under the library's key names, and checks what the screen builds
 * from them. Without extras the activity finishes at once. With restart and error details switched
 * on, it shows a restart button labelled 重启, a visible more-info button and, on a click, a dialog
 * whose message holds the stack trace.
 */
package com.ys7.sass.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ys7.sass.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cat.ereza.customactivityoncrash.config.CaocConfig;

/**
 * The crash screen reads the library's config and error details from the Intent that the library
 * starts it with (its extras, by the library's names).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashErrorActivityTest {

    @Test
    public void withoutConfigItCloses() {
        // No Intent is given here, so there is no config extra for the activity to read.
        CrashErrorActivity activity = Robolectric.buildActivity(CrashErrorActivity.class).setup().get();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void offersRestartAndShowsTheErrorDetails() {
        CaocConfig config = new CaocConfig();
        config.setShowRestartButton(true);
        config.setShowErrorDetails(true);
        // A plain Activity is enough as the restart target, since only the button's presence and
        // label are checked.
        config.setRestartActivityClass(Activity.class);
        Intent intent = new Intent()
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG", config)
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE", "java.lang.IllegalStateException: boom");

        CrashErrorActivity activity = Robolectric.buildActivity(CrashErrorActivity.class, intent).setup().get();

        assertFalse(activity.isFinishing());
        Button restart = activity.findViewById(R.id.customactivityoncrash_error_activity_restart_button);
        assertEquals("重启", restart.getText().toString());
        Button moreInfo = activity.findViewById(R.id.customactivityoncrash_error_activity_more_info_button);
        assertEquals(View.VISIBLE, moreInfo.getVisibility());

        moreInfo.performClick();
        // The click's dialog appears through the main looper, so it is idled before ShadowDialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // android.R.id.message is the AlertDialog's own message view, where the details text is
        // shown.
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("java.lang.IllegalStateException: boom"));
    }
}
