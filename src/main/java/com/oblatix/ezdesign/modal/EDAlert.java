package com.oblatix.ezdesign.modal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.oblatix.ezdesign.R;
import com.oblatix.ezdesign.utils.EmojiExcludeFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：对话框，标题、内容(或自定义view、输入框)和左右两个按钮，由Builder创建
 * 点击按钮先关闭对话框，再回调按钮的监听
 */
public class EDAlert extends Dialog {

    /**
     * 输入框，输入模式下显示
     */
    public EditText mEditText;
    /**
     * 确定按钮
     */
    public TextView mPositiveButton;
    private TextView mNegativeButton;

    private EDAlert(@NonNull Context context) {
        super(context, R.style.EDCommonDialog);
        setContentView(R.layout.ed_alert_layout);
        mEditText = findViewById(R.id.et_input);
        mPositiveButton = findViewById(R.id.btn_positive);
        mNegativeButton = findViewById(R.id.btn_negative);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(ContextCompat.getColor(context, R.color.ed_system_backgrounds_primary));
        background.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.dp_16));
        findViewById(R.id.ll_alert_content).setBackground(background);
    }

    /**
     * 获取输入的内容
     */
    public String getInput() {
        return mEditText.getText().toString();
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private boolean messageLinkSpan;
        private View view;
        private boolean cancelable = true;

        private boolean inputMode;
        private String inputLabel;
        private int inputMaxLength;
        private int inputMinLength;
        private String inputHint;
        private String inputText;
        private boolean inputPassword;
        private boolean inputNumber;
        private boolean inputExcludeEmoji;

        private String positiveText;
        private int positiveTextColor;
        private int positiveBackgroundColor;
        private DialogInterface.OnClickListener positiveListener;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setTitle(@StringRes int titleId) {
            return setTitle(context.getString(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(@StringRes int messageId) {
            return setMessage(context.getString(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * 内容中的链接(ClickableSpan)可点击
         */
        public Builder enableMessageLinkSpan() {
            this.messageLinkSpan = true;
            return this;
        }

        /**
         * 自定义内容view，显示在内容下方
         */
        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 是否显示输入框
         */
        public Builder setInputMode(boolean inputMode) {
            this.inputMode = inputMode;
            return this;
        }

        /**
         * 输入框配置
         *
         * @param label        输入框上方的说明，为空不显示
         * @param maxLength    最大长度
         * @param minLength    最小长度，不足时确定按钮不可点
         * @param hint         提示
         * @param text         初始内容
         * @param password     密码输入
         * @param number       数字输入
         * @param excludeEmoji 是否过滤表情
         */
        public Builder setInputConfig(String label, int maxLength, int minLength, String hint, String text,
                                      boolean password, boolean number, boolean excludeEmoji) {
            this.inputLabel = label;
            this.inputMaxLength = maxLength;
            this.inputMinLength = minLength;
            this.inputHint = hint;
            this.inputText = text;
            this.inputPassword = password;
            this.inputNumber = number;
            this.inputExcludeEmoji = excludeEmoji;
            return this;
        }

        /**
         * @param textColor       文字颜色
         * @param backgroundColor 背景颜色，0为透明
         */
        public Builder setPositiveButton(String text, int textColor, int backgroundColor,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveTextColor = textColor;
            this.positiveBackgroundColor = backgroundColor;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * 创建并显示对话框
         */
        public EDAlert show() {
            EDAlert dialog = new EDAlert(context);
            dialog.setCancelable(cancelable);

            TextView tvTitle = dialog.findViewById(R.id.tv_title);
            tvTitle.setText(title);
            tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

            TextView tvMessage = dialog.findViewById(R.id.tv_message);
            tvMessage.setText(message);
            tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            if (messageLinkSpan) {
                tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
            }

            if (view != null) {
                FrameLayout container = dialog.findViewById(R.id.fl_custom_container);
                container.addView(view);
                container.setVisibility(View.VISIBLE);
            }

            if (inputMode) {
                initInput(dialog);
            }

            if (positiveText != null) {
                dialog.mPositiveButton.setText(positiveText);
                dialog.mPositiveButton.setTextColor(positiveTextColor);
                dialog.mPositiveButton.setBackgroundColor(positiveBackgroundColor);
                dialog.mPositiveButton.setVisibility(View.VISIBLE);
                dialog.mPositiveButton.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            if (negativeText != null) {
                dialog.mNegativeButton.setText(negativeText);
                dialog.mNegativeButton.setVisibility(View.VISIBLE);
                dialog.mNegativeButton.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            dialog.show();
            return dialog;
        }

        private void initInput(EDAlert dialog) {
            if (!TextUtils.isEmpty(inputLabel)) {
                TextView tvInputLabel = dialog.findViewById(R.id.tv_input_label);
                tvInputLabel.setText(inputLabel);
                tvInputLabel.setVisibility(View.VISIBLE);
            }
            EditText editText = dialog.mEditText;
            editText.setVisibility(View.VISIBLE);
            List<InputFilter> filters = new ArrayList<>();
            if (inputMaxLength > 0) {
                filters.add(new InputFilter.LengthFilter(inputMaxLength));
            }
            if (inputExcludeEmoji) {
                filters.add(new EmojiExcludeFilter());
            }
            editText.setFilters(filters.toArray(new InputFilter[0]));
            if (inputNumber) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER
                        | (inputPassword ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : 0));
            } else if (inputPassword) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            editText.setHint(inputHint);
            editText.setText(inputText);
            if (inputText != null) {
                editText.setSelection(editText.getText().length());
            }
            // 不足最小长度时确定按钮不可点
            dialog.mPositiveButton.setEnabled(editText.length() >= inputMinLength);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    dialog.mPositiveButton.setEnabled(s.length() >= inputMinLength);
                }
            });
        }
    }
}
