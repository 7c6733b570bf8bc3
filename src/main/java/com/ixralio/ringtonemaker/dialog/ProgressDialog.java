package com.ixralio.ringtonemaker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.vidmusic.ringtonemaker.ixralio.R;

/**
 * Shows the progress text of a running task. It cannot be cancelled by the user.
 */
public class ProgressDialog extends Dialog {
    private final TextView progressView;

    public ProgressDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_progress);
        setCancelable(false);
        progressView = findViewById(R.id.progress_text);
    }

    public void setProgressText(String text) {
        progressView.setText(text);
    }
}
