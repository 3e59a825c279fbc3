/*
 * Parcelable wrapper around one release note line, so a list of notes can travel in fragment
 * arguments.
 */
package com.valdelix.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ReleaseNote implements Parcelable {
    private final String text;

    public ReleaseNote(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds just this one string; createFromParcel reads it back in the same order,
        // so a new field means changing both.
        dest.writeString(text);
    }

    public static final Creator<ReleaseNote> CREATOR = new Creator<ReleaseNote>() {
        @Override
        public ReleaseNote createFromParcel(Parcel source) {
            return new ReleaseNote(source.readString());
        }

        @Override
        public ReleaseNote[] newArray(int size) {
            return new ReleaseNote[size];
        }
    };
}
