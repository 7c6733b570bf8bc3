/*
 * Home screen that ties each feature button to the activity it starts. It asks for storage
 * permission when created and lets the rating prompt hold back a back press.
 */
package com.ixralio.ringtonemaker.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixralio.ringtonemaker.Ringdroid.AudioUtils;
import com.ixralio.ringtonemaker.ads.AppRater;
import com.vidmusic.ringtonemaker.ixralio.R;

/**
 * The launcher: one button for each feature screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        open(R.id.cutter_button, TrimActivity.class);
        open(R.id.merger_button, MergerActivity.class);
        open(R.id.mixer_button, MixActivity.class);
        open(R.id.video_button, VideoToAudioActivity.class);
        open(R.id.output_button, OutputFolderActivity.class);
        findViewById(R.id.more_apps_button).setOnClickListener(v -> AppRater.openDeveloperPage(this));
        // Passing true requests any missing storage permission right away; the returned flag is
        // ignored here.
        AudioUtils.checkStoragePermission(this, true);
    }

    /**
     * Each button starts its screen through an explicit intent with no extras.
     */
    private void open(int buttonId, Class<?> screen) {
        findViewById(buttonId).setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }

    @Override
    public void onBackPressed() {
        // When showRatingIfNeeded reports that it showed the prompt, the back press is consumed
        // and the activity stays open.
        if (!AppRater.showRatingIfNeeded(this)) {
            super.onBackPressed();
        }
    }
}
