/*
 * The two public methods differ only in which resource string names the second agreement, and both
 * build their text through make. make joins four parts into one string and works out each link's
 * character range from the part lengths. It then puts a LinkSpan with its own URL over each
 * agreement name. All the names and the link colour come from resources, so the offsets follow the
 * current language's strings.
 */
package com.ys7.saas.common.core.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ys7.saas.common.R;

/**
 * Agreement texts: a lead-in followed by the names of two agreements, each a link that opens its
 * page in the browser. The TextView showing it needs LinkMovementMethod for the links to work.
 */
public class PrivateServiceUtil {

    /**
     * text + 《服务协议》 + 和 + 《隐私政策》.
     *
     * @param underline whether the two links are underlined
     */
    public static SpannableString makeSpannableString(Context context, boolean underline, String text,
                                                      String serviceProtocolUrl, String privatePolicyUrl) {
        return make(context, underline, text,
                context.getString(R.string.private_service_service_protocol), serviceProtocolUrl,
                context.getString(R.string.private_service_private_policy), privatePolicyUrl);
    }

    /**
     * text + 《服务协议》 + 和 + 《登录协议》.
     *
     * @param underline whether the two links are underlined
     */
    public static SpannableString makeSpannableString2(Context context, boolean underline, String text,
                                                       String serviceProtocolUrl, String loginProtocolUrl) {
        return make(context, underline, text,
                context.getString(R.string.private_service_service_protocol), serviceProtocolUrl,
                context.getString(R.string.private_service_login_protocol), loginProtocolUrl);
    }

    private static SpannableString make(Context context, boolean underline, String text,
                                        String firstName, String firstUrl,
                                        String secondName, String secondUrl) {
        // A null lead-in counts as empty, so the first link starts at offset 0.
        String lead = text == null ? "" : text;
        String and = context.getString(R.string.private_service_and);
        // Example: a lead-in "Read " (5 chars), a first name of 6 chars and a joining word of 1
        // char put the first link on 5..11 and start the second at 5 + 6 + 1 = 12.
        SpannableString spannable = new SpannableString(lead + firstName + and + secondName);
        int linkColor = ContextCompat.getColor(context, R.color.private_service_link);
        int firstStart = lead.length();
        int secondStart = firstStart + firstName.length() + and.length();
        // EXCLUSIVE_EXCLUSIVE keeps any text later inserted at a link's edges out of the link.
        spannable.setSpan(new LinkSpan(context, firstUrl, linkColor, underline),
                firstStart, firstStart + firstName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new LinkSpan(context, secondUrl, linkColor, underline),
                secondStart, secondStart + secondName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private static class LinkSpan extends ClickableSpan {
        /**
         * Held for the click, so each span keeps this context alive for as long as the text does.
         */
        private final Context context;
        private final String url;
        private final int color;
        private final boolean underline;

        LinkSpan(Context context, String url, int color, boolean underline) {
            this.context = context;
            this.url = url;
            this.color = color;
            this.underline = underline;
        }

        @Override
        public void onClick(@NonNull View widget) {
            AppUtil.openBrowser(context, url);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // These calls replace ClickableSpan's default look, since super is not called: the
            // resource colour is used instead of the link colour, and the underline follows the
            // flag.
            ds.setColor(color);
            ds.setUnderlineText(underline);
        }
    }
}
