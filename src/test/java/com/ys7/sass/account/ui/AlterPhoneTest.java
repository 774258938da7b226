/*
 * Tests the change-of-phone flow under Robolectric with a fresh BackendStandIn: AlterPhoneActivity
 * checks the new number against the stored global account and its format, then starts
 * AlterPhoneCheckSmsActivity with the number and the SMS code it was given. The second test checks
 * the VerificationCodeEditText listener on its own, which must report every change and exactly one
 * completion.
 */
package com.ys7.sass.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jkb.vcedittext.VerificationAction;
import com.jkb.vcedittext.VerificationCodeEditText;
import com.ys7.backend.BackendStandIn;
import com.ys7.saas.account.R;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.sass.account.util.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Change of phone number: the new number's checks, then the code screen for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlterPhoneTest {

    private static final String OLD = "13800000008";
    private static final String NEW = "13900000001";

    private BackendStandIn server;

    @Before
    public void setUp() throws IOException {
        server = AccountTestSupport.start();
        // The old number is stored as the global account so the same-number check has something to
        // compare against, and UserData is cleared so nothing from an earlier test carries over.
        MMKVUtil.setGlobalAccount(OLD);
        UserData.clear();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    @Test
    public void newNumberIsCheckedAndTakenToTheCodeScreen() {
        // EXTRA_SMSCODE given here is expected to reach the code screen unchanged.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AlterPhoneActivity.class)
                .putExtra("EXTRA_SMSCODE", "246810");
        AlterPhoneActivity activity = Robolectric.buildActivity(AlterPhoneActivity.class, intent).setup().get();
        EditText phone = activity.findViewById(R.id.etPhone);

        phone.setText(OLD);
        // Each click follows an idle because the ButterKnife listener takes one click per
        // main-loop turn.
        AccountTestSupport.idle();
        activity.findViewById(R.id.btnNextStep).performClick();
        assertEquals("待修改手机号与原手机号一致未变更", ShadowToast.getTextOfLatestToast());

        // A seven-digit number is refused with a toast and starts no screen.
        phone.setText("1390000");
        AccountTestSupport.idle();
        activity.findViewById(R.id.btnNextStep).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(AccountTestSupport.nextStarted(activity));

        phone.setText(NEW);
        AccountTestSupport.idle();
        activity.findViewById(R.id.btnNextStep).performClick();
        Intent next = AccountTestSupport.nextStarted(activity);
        assertNotNull(next);
        assertEquals(AlterPhoneCheckSmsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(NEW, next.getStringExtra("EXTRA_PHONE_NUMBER"));
        assertEquals("246810", next.getStringExtra("EXTRA_SMSCODE"));

        AlterPhoneCheckSmsActivity check = Robolectric.buildActivity(AlterPhoneCheckSmsActivity.class, next).setup().get();
        // The tip masks the middle four digits of 13900000001, keeping 139 and 0001.
        assertEquals(check.getString(R.string.ys_send_sms_tip, "139****0001"),
                ((TextView) check.findViewById(R.id.tvTargetTip)).getText().toString());
        // Opening asked for the code: the waiting dialog shows.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The waiting dialog from opening is dismissed so the next checks see only whether typing
        // submits the code.
        check.dismissWaitingDialog();
        ((EditText) check.findViewById(R.id.etSmsCode)).setText("1357");
        // Four digits are not a complete code, so nothing is submitted; appending 90 makes the six
        // digits 135790.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        ((EditText) check.findViewById(R.id.etSmsCode)).append("90");
        // The completed code is submitted: the waiting dialog shows again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void codeInputReportsEachChangeAndTheCompletedCode() {
        AlterPhoneActivity host = Robolectric.buildActivity(AlterPhoneActivity.class).setup().get();
        VerificationCodeEditText input = new VerificationCodeEditText(host);
        // With a length limit of 6, the code counts as complete once it reaches six characters.
        input.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(6)});
        List<String> changes = new ArrayList<>();
        List<String> completed = new ArrayList<>();
        input.setOnVerificationCodeChangedListener(new VerificationAction.OnVerificationCodeChangedListener() {
            @Override
            public void onVerCodeChanged(CharSequence s, int start, int before, int count) {
                changes.add(s.toString());
            }

            @Override
            public void onInputCompleted(CharSequence s) {
                completed.add(s.toString());
            }
        });
        // setText and append each report a change, the last being 123456, but completion is
        // reported only once, when the sixth digit arrives.
        input.setText("12");
        input.append("3456");
        assertTrue(changes.contains("12"));
        assertEquals("123456", changes.get(changes.size() - 1));
        assertEquals(1, completed.size());
        assertEquals("123456", completed.get(0));
    }
}
