/*
 * Holds an immutable description of a share request (title, subject, text, file list and email
 * recipients) that can cross process boundaries as a Parcelable. BuilderImpl collects the values.
 * Its build() replaces null lists with empty ones before handing itself to the constructor, which
 * copies both lists. Getters return fresh copies, so neither the builder's lists nor callers'
 * lists share storage with the instance. writeToParcel and the private Parcel constructor must
 * handle the five fields in the same order, because a Parcel is read back positionally.
 */
package games.my.mrgs.internal;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSShareOptions;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class ShareOptionsImpl extends MRGSShareOptions {

    /**
     * Android rebuilds the object from a Parcel through this static CREATOR. Each call of
     * createFromParcel reads the fields in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<ShareOptionsImpl> CREATOR = new Parcelable.Creator<ShareOptionsImpl>() {
        @Override
        public ShareOptionsImpl createFromParcel(Parcel source) {
            return new ShareOptionsImpl(source);
        }

        @Override
        public ShareOptionsImpl[] newArray(int size) {
            return new ShareOptionsImpl[size];
        }
    };

    @Nullable
    private final String title;
    @Nullable
    private final String subject;
    @Nullable
    private final String text;
    @NonNull
    private final List<String> files;
    @NonNull
    private final List<String> emailRecipients;

    @VisibleForTesting
    public ShareOptionsImpl(@NonNull final BuilderImpl builder) {
        title = builder.title;
        subject = builder.subject;
        text = builder.text;
        files = new ArrayList<>(builder.files);
        emailRecipients = new ArrayList<>(builder.emailRecipients);
    }

    /**
     * The read order title, subject, text, files, recipients mirrors writeToParcel. Reordering
     * either side would put values into the wrong fields.
     */
    private ShareOptionsImpl(Parcel parcel) {
        this.title = parcel.readString();
        this.subject = parcel.readString();
        this.text = parcel.readString();
        this.files = parcel.createStringArrayList();
        this.emailRecipients = parcel.createStringArrayList();
    }

    @Override
    public int describeContents() {
        // Zero signals that no file descriptors are written into the parcel.
        return 0;
    }

    @NonNull
    @Override
    public List<String> getEmailRecipients() {
        // Each call returns a new list, so callers may modify the result without affecting this
        // object.
        return new ArrayList<>(emailRecipients);
    }

    @NonNull
    @Override
    public List<String> getFiles() {
        return new ArrayList<>(files);
    }

    @Nullable
    @Override
    public String getSubject() {
        return subject;
    }

    @Nullable
    @Override
    public String getText() {
        return text;
    }

    @Nullable
    @Override
    public String getTitle() {
        return title;
    }

    @NonNull
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MRGSShareOptions{");
        sb.append("title='").append(title).append('\'');
        sb.append(", subject='").append(subject).append('\'');
        sb.append(", text='").append(text).append('\'');
        sb.append(", files=").append(files);
        sb.append(", emailRecipients=").append(emailRecipients);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null. writeString and readString carry null through the parcel as null.
        dest.writeString(this.title);
        dest.writeString(this.subject);
        dest.writeString(this.text);
        dest.writeStringList(this.files);
        dest.writeStringList(this.emailRecipients);
    }

    /**
     * Setters store references as given. Lists are copied only when build() creates the instance.
     */
    public static final class BuilderImpl implements MRGSShareOptions.Builder {
        private String title;
        private String subject;
        private String text;
        private List<String> files;
        private List<String> emailRecipients;

        @NonNull
        @Override
        public MRGSShareOptions.Builder setEmailRecipients(List<String> emailRecipients) {
            this.emailRecipients = emailRecipients;
            return this;
        }

        @NonNull
        @Override
        public MRGSShareOptions.Builder setFiles(@Nullable List<String> files) {
            this.files = files;
            return this;
        }

        @NonNull
        @Override
        public MRGSShareOptions.Builder setSubject(@Nullable String subject) {
            this.subject = subject;
            return this;
        }

        @NonNull
        @Override
        public MRGSShareOptions.Builder setText(@Nullable String text) {
            this.text = text;
            return this;
        }

        @NonNull
        @Override
        public MRGSShareOptions.Builder setTitle(@Nullable String title) {
            this.title = title;
            return this;
        }

        @NonNull
        @Override
        public MRGSShareOptions build() {
            // build() fills the builder's own null lists with empty lists, so the builder keeps
            // these empty lists if it is used again.
            if (files == null) {
                files = new ArrayList<>();
            }
            if (emailRecipients == null) {
                emailRecipients = new ArrayList<>();
            }
            return new ShareOptionsImpl(this);
        }
    }
}
