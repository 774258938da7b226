/*
 * Wraps an EditText and a clear button from an inflated layout in one single-line input, exposing
 * common EditText methods by delegating to the inner field. A text watcher shows the clear button
 * only while there is text and adjusts the field's right padding so the text does not run under
 * the button. The maxLength styled attribute decides the initial input filters.
 */
package com.ys7.saas.common.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ys7.saas.common.R;
import com.ys7.saas.common.core.ui.widget.util.ViewUtil;

public class SingleEditText extends FrameLayout {

    private EditText mEditText;
    private ImageButton mClearButton;

    public SingleEditText(Context context) {
        this(context, null);
    }

    public SingleEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleEditText(Context context, AttributeSet attrs, int defStyle) {
        // The order matters: findViews inflates and assigns both views, setAttributes then needs
        // mEditText for filters, and initViews reads the current text to set the button's first
        // visibility.
        super(context, attrs, defStyle);
        findViews();
        setAttributes(attrs, defStyle);
        initViews();
    }

    private void findViews() {
        // Inflating with this as the root attaches the layout's views directly to this
        // FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.ys_single_edittext, this);
        mClearButton = (ImageButton) findViewById(R.id.del_button);
        mEditText = (EditText) findViewById(R.id.text);
    }

    private void initViews() {
        mClearButton.setVisibility(mEditText.getText().length() == 0 ? View.GONE : View.VISIBLE);
        setEditTextPaddingRight();

        mClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null text clears the field, and the watcher below then hides the button
                // and restores the default padding.
                mEditText.setText(null);
            }
        });
        mEditText.setSingleLine(true);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText calls, so visibility and padding always
                // follow the text length.
                mClearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                setEditTextPaddingRight();
            }
        });
    }

    private void setAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ysSingleEditText, defStyle, 0);
        // A missing maxLength gives −1, which installs an empty filter array and so removes any
        // filters set in the layout; 0 installs LengthFilter(0), which blocks all input.
        int maxLength = a.getInt(R.styleable.ysSingleEditText_maxLength, -1);
        if (maxLength >=0) {
            mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        } else {
            mEditText.setFilters(new InputFilter[]{});
        }
        // The TypedArray is recycled once the single value has been read.
        a.recycle();
    }

    private void setEditTextPaddingRight() {
        // The right padding is 10dp converted by ViewUtil.dp2px, plus the button icon's intrinsic
        // width while the button is showing: at 30px for 10dp and a 48px icon it is 78px. Top and
        // bottom padding are reset to 0 on every call.
        int defPad = ViewUtil.dp2px(getContext(), 10);
        if (mClearButton.getVisibility() != View.GONE) {
            int width = mClearButton.getDrawable().getIntrinsicWidth();
            int pad = defPad + width;
            mEditText.setPadding(mEditText.getPaddingLeft(), 0, pad, 0);
        } else {
            mEditText.setPadding(mEditText.getPaddingLeft(), 0, defPad, 0);
        }
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    /**
     * The selection helpers act directly on the inner field's Editable.
     */
    public void extendSelection(int index) {
        Selection.extendSelection(getText(), index);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public InputFilter[] getFilters() {
        return mEditText.getFilters();
    }

    public CharSequence getHint() {
        return mEditText.getHint();
    }

    public TextPaint getPaint() {
        return mEditText.getPaint();
    }

    public int getSelectionEnd() {
        return Selection.getSelectionEnd(getText());
    }

    public int getSelectionStart() {
        return Selection.getSelectionStart(getText());
    }

    public Editable getText() {
        return mEditText.getText();
    }

    /**
     * Returns the same inner EditText as getEditText.
     */
    public EditText getmEditText() {
        return mEditText;
    }

    public void removeTextChangedListener(TextWatcher watcher) {
        mEditText.removeTextChangedListener(watcher);
    }

    public void selectAll() {
        Selection.selectAll(getText());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEditText.setEnabled(enabled);
        // Disabling hides the clear button; enabling again does not show it, and it reappears only
        // on the next text change.
        if ( !enabled ) {
            mClearButton.setVisibility(View.GONE);
        }
    }

    public void setFilters(InputFilter[] filters) {
        mEditText.setFilters(filters);
    }

    public void setGravity(int gravity) {
        mEditText.setGravity(gravity);
    }

    public void setHint(int res) {
        mEditText.setHint(res);
    }

    public void setHint(CharSequence hint) {
        mEditText.setHint(hint);
    }

    public void setSelection(int index) {
        Selection.setSelection(getText(), index);
    }

    public void setSelection(int start, int stop) {
        Selection.setSelection(getText(), start, stop);
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    public void setText(int res) {
        mEditText.setText(res);
    }
}
