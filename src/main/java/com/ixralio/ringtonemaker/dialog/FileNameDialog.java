/*
 * Asks the user for an output file name and pre-fills one that does not clash with the files
 * already in the output directory for the given storage type. Existing names, without extensions,
 * are loaded once in the constructor. Every edit is checked against them, and an empty or taken
 * name shows an error line and a red divider. Save passes the text to the listener only when the
 * name is valid, and Cancel notifies the listener. setListener must be called before either button
 * is pressed.
 */
package com.ixralio.ringtonemaker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.ixralio.ringtonemaker.media.FileRenamer;
import com.ixralio.ringtonemaker.media.OutputDirs;
import com.vidmusic.ringtonemaker.ixralio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileNameDialog extends Dialog {

    private EditText fileNameInput;
    private TextView errorText;
    private View dividerView;
    private Context context;
    private List<String> existingNames;
    private OnFileNameListener listener;
    private int storageType;

    public FileNameDialog(Context context, String originalName, int storageType) {
        super(context);
        // The content view is set in the constructor so that the findViewById calls below can find
        // the views.
        setContentView(R.layout.dialog_file_name);
        this.context = context;
        this.storageType = storageType;
        // Loaded before the watcher and the pre-fill, because validateName reads this list. Files
        // created later are not seen.
        existingNames = loadExistingNames();

        errorText = findViewById(R.id.error_text);
        dividerView = findViewById(R.id.divider_view);
        fileNameInput = findViewById(R.id.filename);
        fileNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name is validated on every change, so the error appears or clears as the
                // user types.
                validateName();
            }
        });

        // Runs after the watcher is attached, so the setText inside it triggers validation
        // straight away.
        prefillName(originalName);

        final Button saveBtn = findViewById(R.id.save);
        saveBtn.setOnClickListener(v -> {
            // Save is refused while the current text is empty or taken.
            if (validateName()) {
                listener.onSave(fileNameInput.getText().toString());
                dismiss();
            }

        });
        final Button cancelBtn = findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(v -> {
            listener.onCancel();
            dismiss();
        });
    }

    private void prefillName(String originalName) {

        FileRenamer.renameUnique(new File(OutputDirs.getOutputDir(storageType) + "/" + originalName));

        // Append a counter until the name does not clash with an existing file
        String newName = originalName;
        int counter = 1;
        // Tries the original name, then "name 1" up to "name 998". For example, if "Song" and
        // "Song 1" exist, "Song 2" is filled in. If every candidate exists, the field stays empty.
        while (counter < 1000) {
            if (!existingNames.contains(newName)) {
                this.fileNameInput.setText(newName);
                // Puts the cursor at the end of the pre-filled text.
                fileNameInput.setSelection(fileNameInput.getText().length());
                break;
            }
            newName = originalName + " " + counter;
            counter++;
        }
    }

    private boolean validateName() {
        // Only an empty string counts as empty, so a name of spaces passes this check.
        if (fileNameInput.getText().toString().isEmpty()) {
            dividerView.setBackgroundColor(context.getResources().getColor(R.color.red_color));
            errorText.setText(context.getResources().getString(R.string.file_name_is_empty));
            errorText.setVisibility(View.VISIBLE);
            return false;
        }

        // The match is exact and case-sensitive against names without extensions, so "song" passes
        // when "Song.mp3" exists.
        if (existingNames.contains(fileNameInput.getText().toString())) {
            dividerView.setBackgroundColor(context.getResources().getColor(R.color.red_color));
            errorText.setText(context.getResources().getString(R.string.the_name_already_exists));
            errorText.setVisibility(View.VISIBLE);
            return false;
        } else {
            dividerView.setBackgroundColor(context.getResources().getColor(R.color.common_dialog_divider_color));
            errorText.setVisibility(View.GONE);
            return true;
        }
    }

    private List<String> loadExistingNames() {
        List<String> names = new ArrayList<>();
        for (File file : FileUtils.listFilesInDir(OutputDirs.getOutputDir(storageType))) {
            // Extensions are dropped, so files that differ only by extension add the same name
            // twice. Duplicates do not change the contains checks.
            names.add(FileUtils.getFileNameNoExtension(file));
        }
        return names;
    }

    public void setListener(OnFileNameListener listener) {
        this.listener = listener;
    }

    public interface OnFileNameListener {
        void onCancel();

        void onSave(String filename);
    }
}
