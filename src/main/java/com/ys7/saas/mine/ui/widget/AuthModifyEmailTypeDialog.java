package com.ys7.saas.mine.ui.widget;

import android.content.Context;

/**
 * Asks how the account is verified before its e-mail is changed: the same choice, by a code to the
 * e-mail or to the phone, as before a phone change.
 */
public class AuthModifyEmailTypeDialog extends ChooseAuthTypeDialog {

    public AuthModifyEmailTypeDialog(Context context, OnSelectPhotoTypeListener listener) {
        super(context, listener);
    }
}
