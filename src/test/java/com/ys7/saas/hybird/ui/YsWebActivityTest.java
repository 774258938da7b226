/*
 * Walks to the web page screen as a user would. It follows the launcher intent, agrees in the
 * first dialog, opens the mine tab and the About screen, taps the ICP text, and checks the URL the
 * WebView loaded; back must finish that screen. It then has OblatixRNManager.navigateTo open the
 * screen with another URL. open() starts a given intent, or waits for the next screen the app
 * started and builds it with Robolectric; find searches the view tree by text, and click runs the
 * looper after each tap.
 */
package com.ys7.saas.hybird.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ys7.backend.BackendStandIn;
import com.ys7.saas.iot_program.ezrn.OblatixRNManager;
import com.ys7.sass.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The web page screen, from the app's start as a user reaches it and from a React Native page's link. */
@RunWith(RobolectricTestRunner.class)
public class YsWebActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theAboutScreensIcpLinkAndAnRnPagesLinkOpenTheirPage() throws Exception {
        // The app's requests are pointed at this local server before the first screen starts.
        BackendStandIn.start().pointAppHere();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The agreement button is found by its text in the dialog shown at launch.
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.ys_agreement)));
        // Passing null makes open pick up the screen that the previous click started.
        Activity guide = open(null);
        // The tab is clicked through the parent of its label, not the label itself.
        click((View) find(guide.getWindow().getDecorView(), app.getString(R.string.app_tab_name_mine)).getParent());
        click(guide.findViewById(R.id.ll_about));
        // The About screen is opened here and its ICP text view is tapped in the same line.
        click(open(null).findViewById(R.id.tv_bottom_ipc));
        Activity web = open(null);
        // The WebView shadow records the last URL given to loadUrl, so this checks what the screen
        // asked to load.
        assertEquals("https://beian.miit.gov.cn/", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        click(web.findViewById(R.id.ys_title_bar_back));
        assertTrue(web.isFinishing());

        // The React Native manager's navigation alone must start a web screen, with no view
        // clicked.
        OblatixRNManager.getOblatixRNManager().navigateTo("https://example.test/board");
        web = open(null);
        assertEquals("https://example.test/board", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** Starts the given screen, or else the one the app last asked for (waiting for it a few seconds). */
    private Activity open(Intent intent) throws Exception {
        // Each round advances the main looper by 500 ms of its clock and then checks for a newly
        // started screen, until 5 s of real time pass. If none appears, intent is still null and
        // the next line throws.
        for (long end = System.currentTimeMillis() + 5000; intent == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            intent = shadowOf(app).getNextStartedActivity();
        }
        // The class comes from the intent's component, so the intent must name one explicitly.
        // setup() takes the screen through create, start and resume.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // A further second of looper time lets delayed posts from startup run before the screen is
        // used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static void click(View view) {
        // The looper is idled after the click so the work the click posts, such as starting a
        // screen, has run when click returns.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // The search is depth-first in child order and returns the first view whose text equals
        // the string. It returns null when none matches, and click then throws.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
