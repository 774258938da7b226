/*
 * Runs PrivacyAction alone on a blank activity, with a stub next link that records that it ran. On
 * a fresh install it shows the privacy dialog. Agreeing stores the flag in MMKVUtil, closes the
 * dialog and goes on. Refusing stores nothing and finishes the activity. With the flag already
 * set, it goes on with no dialog.
 */
package com.ys7.sass.main.init;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tencent.mmkv.MMKV;
import com.ys7.saas.tools.LibToolsSDK;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.saas.tools.SPUtil;
import com.ys7.sass.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The first link of the welcome chain: the privacy dialog on a fresh install. Set up as
 * SophixStubApplication would (its class can't load here yet).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacyActionTest {

    private Activity welcome;
    /**
     * Set only by the stub next link; JUnit builds a new instance for each test, so it starts
     * false.
     */
    private boolean nextRan;
    private PrivacyAction privacyAction;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        LibToolsSDK.getInstance().init(app);
        SPUtil.init(app);
        MMKV.initialize(app);
        // MMKVUtil keeps its store across tests in this JVM: start as a fresh install
        MMKVUtil.setAlreadyShowPrivacy(false);
        welcome = Robolectric.buildActivity(Activity.class).setup().get();
        privacyAction = new PrivacyAction(welcome);
        privacyAction.setNext(new AbsAction() {
            @Override
            public void execute() {
                nextRan = true;
            }
        });
    }

    @Test
    public void freshInstallShowsTheDialogAndAgreeingStoresItAndGoesOn() {
        privacyAction.start();
        // Idles the main loop so whatever start queued has run before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(nextRan);

        // Clicks the button whose text is the agree string, found by walking the dialog's views.
        button(dialog, welcome.getString(R.string.ys_agreement)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MMKVUtil.isAlreadyShowPrivacy());
        assertTrue(nextRan);
        assertFalse(dialog.isShowing());
        // Agreeing must leave the welcome activity open for the next link.
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void refusingStoresNothingAndLeavesWithoutGoingOn() {
        privacyAction.start();
        shadowOf(Looper.getMainLooper()).idle();

        button(ShadowDialog.getLatestDialog(), welcome.getString(R.string.ys_disagree)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(MMKVUtil.isAlreadyShowPrivacy());
        assertFalse(nextRan);
        // Refusing finishes the welcome activity, so the app leaves.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void onceAgreedTheChainGoesOnWithoutTheDialog() {
        MMKVUtil.setAlreadyShowPrivacy(true);

        privacyAction.start();
        shadowOf(Looper.getMainLooper()).idle();

        // No dialog was created at all in this test, not merely hidden.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(nextRan);
    }

    private static Button button(Dialog dialog, String text) {
        Button button = find(dialog.getWindow().getDecorView(), text);
        // Fails with the missing text in the message, instead of a later NullPointerException on
        // the click.
        assertNotNull("no button " + text, button);
        return button;
    }

    /**
     * Walks the views depth first and returns the first Button whose text matches, or null.
     */
    private static Button find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
