/*
 * Carries an error code and message to callbacks and across Parcels. writeToParcel and the Parcel
 * constructor must keep one field order, code then message, or a rebuilt error gets its fields
 * mixed.
 */
package ru.pelraro.mrgservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An error handed to the SDK's callbacks: a code and a message.
 */
public class MRGSError implements Parcelable {
    private final int errorCode;
    private final String message;

    public MRGSError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * Reads in writeToParcel's order: the int first, then the string.
     */
    protected MRGSError(Parcel in) {
        this.errorCode = in.readInt();
        this.message = in.readString();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors, so no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(message);
    }

    /**
     * Android rebuilds parceled instances through this CREATOR, using the Parcel constructor.
     */
    public static final Creator<MRGSError> CREATOR = new Creator<MRGSError>() {
        @Override
        public MRGSError createFromParcel(Parcel in) {
            return new MRGSError(in);
        }

        @Override
        public MRGSError[] newArray(int size) {
            return new MRGSError[size];
        }
    };

    @Override
    public String toString() {
        return "MRGSError{code=" + errorCode + ", message='" + message + "'}";
    }
}
