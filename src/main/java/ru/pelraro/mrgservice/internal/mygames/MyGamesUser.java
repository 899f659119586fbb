/*
 * Holds a single user id restored from a Parcel; CREATOR reads one string from the parcel's
 * current position, which MyGamesUserStorage relies on after decrypting and unmarshalling the
 * stored bytes.
 */
package ru.pelraro.mrgservice.internal.mygames;

import android.os.Parcel;
import android.os.Parcelable;

class MyGamesUser implements Parcelable {
    public static final Parcelable.Creator<MyGamesUser> CREATOR = new Parcelable.Creator<MyGamesUser>() {
        @Override // android.os.Parcelable.Creator
        public MyGamesUser createFromParcel(Parcel parcel) {
            return new MyGamesUser(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public MyGamesUser[] newArray(int size) {
            return new MyGamesUser[size];
        }
    };
    /**
     * Null if the parcel held a null string; loadUserId passes it on as is.
     */
    public final String userId;

    public MyGamesUser(Parcel parcel) {
        this.userId = parcel.readString();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
