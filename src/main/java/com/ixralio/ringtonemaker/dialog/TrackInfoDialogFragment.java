/*
 * Shows a one-file info dialog whose AudioFile comes from the fragment arguments, so the dialog
 * can be rebuilt from them.
 */
package com.ixralio.ringtonemaker.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixralio.ringtonemaker.Ringdroid.AudioUtils;
import com.ixralio.ringtonemaker.model.AudioFile;
import com.vidmusic.ringtonemaker.ixralio.R;

/**
 * Shows one file's title, duration and path.
 */
public class TrackInfoDialogFragment extends DialogFragment {

    /**
     * The file is stored as a Parcelable under "AUDIO_FILE", the key onCreateDialog reads back;
     * arguments are kept when the fragment is recreated.
     */
    public static TrackInfoDialogFragment newInstance(AudioFile file) {
        TrackInfoDialogFragment fragment = new TrackInfoDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("AUDIO_FILE", file);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AudioFile file = requireArguments().getParcelable("AUDIO_FILE");
        // Duration is kept in milliseconds and divided by 1000 for formatDuration, so 125400 shows
        // as 02:05.
        String message = getString(R.string.common_audio_info_title, file.title) + "\n"
                + getString(R.string.common_audio_info_duration,
                AudioUtils.formatDuration(requireContext(), file.duration / 1000L)) + "\n"
                + getString(R.string.common_audio_info_path, file.path);
        return new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
