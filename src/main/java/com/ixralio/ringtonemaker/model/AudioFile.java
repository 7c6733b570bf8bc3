package com.ixralio.ringtonemaker.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One audio row of the media store. Travels between screens as a Parcelable.
 */
public class AudioFile implements Parcelable {
    public int id;
    public String title;
    public String path;
    /** Length in milliseconds. */
    public long duration;
    public long albumId;
    public boolean selected;

    public AudioFile() {
    }

    protected AudioFile(Parcel in) {
        id = in.readInt();
        title = in.readString();
        path = in.readString();
        duration = in.readLong();
        albumId = in.readLong();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeLong(albumId);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    /** Rows of two queries for the same file are equal, so a pick is found again after a search. */
    @Override
    public boolean equals(Object other) {
        return other instanceof AudioFile && Objects.equals(path, ((AudioFile) other).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioFile> CREATOR = new Creator<AudioFile>() {
        @Override
        public AudioFile createFromParcel(Parcel in) {
            return new AudioFile(in);
        }

        @Override
        public AudioFile[] newArray(int size) {
            return new AudioFile[size];
        }
    };
}
