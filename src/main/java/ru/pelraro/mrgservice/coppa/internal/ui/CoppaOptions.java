/*
 * Carries the COPPA page settings across a Parcel. A Builder is filled field by field, the public
 * constructor copies it into final fields, and writeToParcel and the Parcel constructor move the
 * same five values in the same order.
 */
package ru.pelraro.mrgservice.coppa.internal.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asset paths of the four COPPA pages and the restriction switch, handed to CoppaDialogFragment.
 */
public final class CoppaOptions implements Parcelable {
    public final String birthdayResources;
    public final String emailResources;
    public final String checkResources;
    public final String restrictResources;
    public final boolean restrictChildren;

    /**
     * Takes the builder's values as they are, nulls included. Later changes to the builder's
     * fields do not reach this object.
     */
    public CoppaOptions(Builder builder) {
        birthdayResources = builder.birthdayFile;
        emailResources = builder.emailFile;
        checkResources = builder.checkFile;
        restrictResources = builder.restrictFile;
        restrictChildren = builder.restrictEnabled;
    }

    CoppaOptions(Parcel in) {
        birthdayResources = in.readString();
        emailResources = in.readString();
        checkResources = in.readString();
        restrictResources = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false. The read order must match
        // writeToParcel field for field, or the values land in the wrong fields.
        restrictChildren = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(birthdayResources);
        dest.writeString(emailResources);
        dest.writeString(checkResources);
        dest.writeString(restrictResources);
        dest.writeInt(restrictChildren ? 1 : 0);
    }

    public static final Creator<CoppaOptions> CREATOR = new Creator<CoppaOptions>() {
        @Override
        public CoppaOptions createFromParcel(Parcel in) {
            return new CoppaOptions(in);
        }

        @Override
        public CoppaOptions[] newArray(int size) {
            return new CoppaOptions[size];
        }
    };

    /**
     * Fields start as null and false until the caller sets them.
     */
    public static final class Builder {
        public String birthdayFile;
        public String emailFile;
        public String checkFile;
        public String restrictFile;
        public boolean restrictEnabled;
    }
}
