/*
 * Abstract base for activities that keep a list of audio files; subclasses fill and read
 * audioList, and the persistable onCreate only passes through to the superclass.
 */
package com.ixralio.ringtonemaker.Activities;

import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixralio.ringtonemaker.model.AudioFile;

import java.util.ArrayList;
import java.util.List;

public abstract class AudioListActivity extends AppCompatActivity {


  protected List<AudioFile> audioList = new ArrayList<>();

  @Override
  public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
    super.onCreate(savedInstanceState, persistentState);
  }
}
