/*
 * Lists the audio files stored under one output directory and offers actions on each file from an
 * overflow menu. onCreate reads the directory type from the fragment arguments and queries the
 * matching files before onCreateView builds the views, so the list exists by the time the adapter
 * gets it. The adapter and the fragment hold the same list object, so removals done in
 * confirmDelete show in the adapter at once. Every menu action takes the row position and looks
 * the file up in audioFiles, so positions and list indexes must stay in step.
 */
package com.ixralio.ringtonemaker.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixralio.ringtonemaker.Ringdroid.AudioUtils;
import com.ixralio.ringtonemaker.dialog.AudioPlayerDialog;
import com.ixralio.ringtonemaker.dialog.TrackInfoDialogFragment;
import com.ixralio.ringtonemaker.model.AudioFile;
import com.ixralio.ringtonemaker.media.AudioLoader;
import com.ixralio.ringtonemaker.media.OutputDirs;
import com.ixralio.ringtonemaker.media.RingtonePermissions;
import com.ixralio.ringtonemaker.media.RingtoneSetter;
import com.vidmusic.ringtonemaker.ixralio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OutputFolderFragment extends Fragment {

  private Context context;
  private List<AudioFile> audioFiles = new ArrayList<>();
  private FileAdapter fileAdapter;

  private int outputFolderType;

  /**
   * Stores the type under the argument key that onCreate reads back; the fragment must be created
   * through here for any type other than 0 to reach onCreate.
   */
  static OutputFolderFragment newInstance(int type) {
    OutputFolderFragment fragment = new OutputFolderFragment();
    Bundle args = new Bundle();
    args.putInt("output_folder_path", type);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments outputFolderType stays 0, and that type's directory is listed.
    if (getArguments() != null) {
      outputFolderType = getArguments().getInt("output_folder_path");
    }
    // Kept for the helpers below, which run later from click listeners.
    context = getContext();
    // LIKE pattern matching every file below the output directory
    String pattern = OutputDirs.getOutputDir(outputFolderType) + "%";
    audioFiles = AudioLoader.queryAudioFiles(context, new String[]{pattern});
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_output_folder, container,
        false);
    RecyclerView recyclerView = rootView
        .findViewById(R.id.recycler_view);
    // Passes the same list reference, not a copy, so later removals from audioFiles are seen by
    // the adapter.
    fileAdapter = new FileAdapter(getContext(), audioFiles);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setAdapter(fileAdapter);
    AppCompatTextView pathView = rootView.findViewById(R.id.tv_path);
    pathView.setText(
        context.getString(R.string.save_path, OutputDirs.getOutputDir(outputFolderType)));

    TextView emptyView = rootView.findViewById(R.id.tv_empty);
    // Visible when the query gave null or no files; it is set only here, when the view is created.
    emptyView.setVisibility(audioFiles != null && audioFiles.size() > 0 ? View.GONE : View.VISIBLE);
    return rootView;
  }

  public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

    private List<AudioFile> files;

    private Context context;

    FileAdapter(Context context, List<AudioFile> files) {
      this.context = context;
      this.files = files;
    }

    @Override
    public int getItemCount() {
      // A null list shows zero rows instead of failing.
      return files == null ? 0 : files.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(FileViewHolder holder,
        int position) {
      // The extension is shown in upper case, e.g. a path ending in .mp3 gives MP3.
      String suffix = FileUtils.getFileExtension(files.get(position).path).toUpperCase();
      String size = FileUtils.getSize(files.get(position).path);
      String duration = AudioUtils.formatDuration(context, files.get(position).duration / 1000L);
      // Builds "size｜duration｜SUFFIX", with duration turned from milliseconds into seconds, e.g.
      // 61000 gives 61 seconds.
      holder.descriptionView.setText(size + "｜" + duration + "｜" + suffix);
      holder.titleView.setText(FileUtils.getFileNameNoExtension(files.get(position).path));
      // The listener keeps the position from bind time; after a deletion, notifyDataSetChanged
      // rebinds the rows so these captured positions match the list again.
      holder.playView.setOnClickListener(v -> {
        new AudioPlayerDialog(context, audioFiles.get(position)).show();
      });
      // Rows here use the overflow button, not selection, so the checkbox is hidden and the more
      // view shown.
      holder.checkBox.setVisibility(View.GONE);
      holder.moreView.setVisibility(View.VISIBLE);
      holder.moreView.setOnClickListener(v -> {
        showPopupMenu(v, position);
      });
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new FileViewHolder(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_file, parent, false));

    }

    /**
     * Routes each menu item to one fragment helper with the same position. Set-as first checks
     * whether the write-settings permission is still needed and, if so, shows that dialog instead
     * of the type chooser.
     */
    public void showPopupMenu(View v, final int position) {
      PopupMenu popupMenu = new PopupMenu(context, v);
      popupMenu.setOnMenuItemClickListener(menuItem -> {
        switch (menuItem.getItemId()) {
          case R.id.popup_song_cut:
            openInTrimEditor(position);
            break;
          case R.id.popup_song_delete:
            confirmDelete(position);
            break;
          case R.id.popup_song_info:
            showFileInfo(position);
            break;
          case R.id.popup_song_open_with:
            openWith(position);
            break;
          case R.id.popup_song_set_as:
            if (RingtonePermissions.needsWriteSettings(context)) {
              RingtonePermissions.createWriteSettingsDialog(context);
            } else {
              showSetAsMenu(v, position);
            }
            break;
          case R.id.popup_song_share:
            shareFile(position);
            break;
        }
        return false;
      });
      popupMenu.inflate(R.menu.popup_song_more);
      popupMenu.show();
    }

    /**
     * Holds the row's views, looked up once per inflated row so binding does not search the layout
     * again.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {

      private TextView titleView;
      private TextView descriptionView;
      private ImageView playView;
      private AppCompatCheckBox checkBox;
      private ImageView moreView;

      FileViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title_view);
        descriptionView = itemView.findViewById(R.id.description_view);
        moreView = itemView.findViewById(R.id.more_view);
        checkBox = itemView.findViewById(R.id.check_box);
        playView = itemView.findViewById(R.id.play_view);
      }
    }
  }

  private void openWith(int position) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setDataAndType(FileProvider
        .getUriForFile(context, context.getApplicationContext().getPackageName(),
            new File(audioFiles.get(position).path)), "audio/*");
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    startActivity(intent);
  }

  /**
   * The trim editor receives the file path in the FILE_PATH extra.
   */
  private void openInTrimEditor(int position) {
    Intent intent = new Intent(context, TrimEditActivity.class);
    intent.putExtra("FILE_PATH", audioFiles.get(position).path);
    startActivity(intent);
  }

  private void shareFile(int position) {
    // A null chooser title lets the system use its default.
    startActivity(Intent.createChooser(createShareIntent(audioFiles.get(position), context), null));
  }

  private void showFileInfo(int position) {
    TrackInfoDialogFragment.newInstance(audioFiles.get(position)).show(getParentFragmentManager(), "INFO");
  }

  /**
   * Single-choice dialog that defaults to index 0, ringtone. The chosen index lives in a
   * one-element array because the lambdas can only capture effectively final locals; SET passes it
   * to setAsRingtone, e.g. picking Notification gives 2. It is not cancelable, so only the two
   * buttons close it.
   */
  private void showSetAsMenu(View v, int position) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(context.getResources().getText(R.string.set_as));
    final int[] selectIndex = new int[]{0};
    builder.setSingleChoiceItems(
        new String[]{context.getResources().getString(R.string.ringtone),
            context.getResources().getString(R.string.alarm),
            context.getResources().getString(R.string.notification)}, 0,
        (dialog, which) -> {
          selectIndex[0] = which;
        });
    builder.setNegativeButton("CANCEL", null);
    builder.setPositiveButton("SET", (dialog, which) -> {
      setAsRingtone(selectIndex[0], position);
    });
    builder.setCancelable(false);
    builder.show();
  }

  // Index follows the dialog's order: ringtone, alarm, notification
  private void setAsRingtone(int index, int position) {
    RingtoneSetter ringtoneSetter = new RingtoneSetter();
    // Any other index sets nothing.
    switch (index) {
      case 0: {
        ringtoneSetter.setAsRingtone(context, audioFiles.get(position), RingtoneManager.TYPE_RINGTONE);
        break;
      }
      case 1: {
        ringtoneSetter.setAsRingtone(context, audioFiles.get(position), RingtoneManager.TYPE_ALARM);
        break;
      }
      case 2: {
        ringtoneSetter.setAsRingtone(context, audioFiles.get(position), RingtoneManager.TYPE_NOTIFICATION);
        break;
      }
      default:
    }
  }


  /**
   * Asks before deleting; only the positive button starts the deletion, and the negative button
   * just closes the dialog.
   */
  private void confirmDelete(int position) {
    MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
    builder.title(context.getResources().getString(R.string.dialog_delete_file_title));
    builder.content(context.getResources().getString(R.string.dialog_delete_file_message));
    builder.positiveText(context.getResources().getString(R.string.delete_ok_button));
    builder.negativeText(context.getResources().getString(R.string.delete_cancel_button));
    builder.onPositive((dialog, which) -> {
      // Order matters. The file is deleted first, then the list entry at the same index is
      // removed, then the adapter is told about that index. position must still point at the same
      // entry when this runs. A file that could not be deleted keeps its row.
      if (!deleteFromMediaStore(audioFiles.get(position))) return;
      audioFiles.remove(position);
      fileAdapter.notifyItemRemoved(position);
      // notifyItemRemoved alone would leave the rows below the removed one bound with their old
      // positions, so menu actions there would reach the next file; the full refresh rebinds them.
      fileAdapter.notifyDataSetChanged();
    });
    builder.build().show();
  }

  /** True once the media store entry is deleted; false when there is no cursor or it is refused. */
  private boolean deleteFromMediaStore(AudioFile file) {
    // The selection is built from the id, e.g. id 42 gives _id IN (42).
    String idString = String.valueOf(file.id);
    String[] projection = new String[]{"_id", "_data"};
    StringBuilder selectionString = new StringBuilder();
    selectionString.append("_id IN (" + idString + ")");
    // try-with-resources closes the cursor on every path out, including the early return.
    try (Cursor c = context.getContentResolver()
          .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
              selectionString.toString(), null, null)) {
      if (c != null) {
        // The media store row goes first. The file on disk is then deleted once for each row the
        // cursor returned, so a cursor with no rows leaves the file in place yet still returns
        // true.
        context.getContentResolver()
            .delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectionString.toString(), null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
          FileUtils.delete(file.path);
          c.moveToNext();
        }
        return true;
      }
    } catch (SecurityException e) {
      // Only a refused access is caught and turned into false; other exceptions reach the caller.
      e.printStackTrace();
    }
    return false;
  }

  /**
   * getUriForFile throws IllegalArgumentException when the path lies outside the paths the
   * FileProvider is set up for. In that case a toast is shown and the bare intent from the first
   * line, with no action or stream, is returned.
   */
  private static Intent createShareIntent(AudioFile file, Context context) {
    Intent shareIntent = new Intent();
    try {
      shareIntent = new Intent()
          .setAction(Intent.ACTION_SEND)
          .putExtra(Intent.EXTRA_STREAM, FileProvider
              .getUriForFile(context,
                  context.getApplicationContext().getPackageName(),
                  new File(file.path)))
          .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
          .setType("audio/*");
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      Toast.makeText(context,
          "Could not share this file, I'm aware of the issue.", Toast.LENGTH_SHORT).show();
    }
    return shareIntent;
  }
}
