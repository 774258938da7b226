// Stand-in for the vcedittext library's VerificationAction: the code input's listener.
package com.jkb.vcedittext;

public interface VerificationAction {

    void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener);

    interface OnVerificationCodeChangedListener {
        /** Every change of the input, as TextWatcher.onTextChanged gives it. */
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        /** All the figures are typed. */
        void onInputCompleted(CharSequence s);
    }
}
