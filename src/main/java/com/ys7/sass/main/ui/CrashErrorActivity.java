/*
 * Error screen for CustomActivityOnCrash. It reads the library's config from the launching intent
 * and sets the main button to restart or to close the app. It shows an error-details dialog with
 * copy-to-clipboard when details are enabled, and applies the configured error image. Without a
 * config in the intent it finishes at once.
 */
package com.ys7.sass.main.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.ys7.sass.main.R;

/**
 * Error handler activity shown after the app crashes.
 */
public class CrashErrorActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the AppCompat theme attributes to check whether the current theme is an AppCompat
        // one.
        TypedArray typedArray = obtainStyledAttributes(R.styleable.AppCompatTheme);

        // An AppCompat theme sets windowActionBar; without it the activity takes one
        if (!typedArray.hasValue(R.styleable.AppCompatTheme_windowActionBar)) {
            // The AppCompat AlertDialog used below needs an AppCompat theme, and it must be set
            // before setContentView.
            setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
        }

        // The TypedArray has to be recycled once it has been read.
        typedArray.recycle();

        setContentView(R.layout.crash_error_layout);
        Button restartButton = findViewById(R.id.customactivityoncrash_error_activity_restart_button);

        final CaocConfig config = CustomActivityOnCrash.getConfigFromIntent(getIntent());

        if (config == null) {
            // No config in the intent, nothing to show
            finish();
            return;
        }

        // Restart is offered only when the config enables it and names an activity to restart.
        // Otherwise the same button closes the app and keeps its layout text.
        if (config.isShowRestartButton() && config.getRestartActivityClass() != null) {
            restartButton.setText("重启");
            restartButton.setOnClickListener(v -> {
                CustomActivityOnCrash.restartApplication(CrashErrorActivity.this, config);
            });
        } else {
            restartButton.setOnClickListener(v -> {
                CustomActivityOnCrash.closeApplication(CrashErrorActivity.this, config);
            });
        }

        Button moreInfoButton = findViewById(R.id.customactivityoncrash_error_activity_more_info_button);

        // When details are disabled the button is hidden.
        if (config.isShowErrorDetails()) {
            moreInfoButton.setOnClickListener(v -> {
                AlertDialog.Builder dialogBuilder =
                        new AlertDialog.Builder(CrashErrorActivity.this)
                                .setTitle(R.string.customactivityoncrash_error_activity_error_details_title)
                                .setMessage(CustomActivityOnCrash.getAllErrorDetailsFromIntent(CrashErrorActivity.this, getIntent()))
                                .setPositiveButton(R.string.customactivityoncrash_error_activity_error_details_close, null)
                                .setNeutralButton(R.string.customactivityoncrash_error_activity_error_details_copy, (dialog, which) -> copyErrorDetails());

                AlertDialog dialog = dialogBuilder.show();
                // The message view exists only after show(), so its text size is changed
                // afterwards, and only if it is found.
                TextView textView = dialog.findViewById(android.R.id.message);

                if (textView != null) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.customactivityoncrash_error_activity_error_details_text_size));
                }
            });
        } else {
            moreInfoButton.setVisibility(View.GONE);
        }

        // A null drawable id leaves the image defined in the layout.
        Integer defaultErrorActivityDrawableId = config.getErrorDrawable();
        ImageView errorImageView = findViewById(R.id.customactivityoncrash_error_activity_image);

        if (defaultErrorActivityDrawableId != null) {
            errorImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), defaultErrorActivityDrawableId, getTheme()));
        }
    }

    /**
     * Copies the same details text the dialog shows. If there is no clipboard service, nothing is
     * copied and no toast appears.
     */
    private void copyErrorDetails() {
        String errorInformation = CustomActivityOnCrash.getAllErrorDetailsFromIntent(CrashErrorActivity.this, getIntent());

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText(getString(R.string.customactivityoncrash_error_activity_error_details_clipboard_label), errorInformation);
            clipboard.setPrimaryClip(clip);

            Toast.makeText(CrashErrorActivity.this, R.string.customactivityoncrash_error_activity_error_details_copied, Toast.LENGTH_SHORT).show();
        }
    }
}
