/*
 * Immutable result of a share action, holding a required status and an optional chosen target,
 * both fixed at construction and returned as given.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSShareResult;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class ShareResultImpl implements MRGSShareResult {

    @NonNull
    private final Status status;

    @Nullable
    private final String chosenTarget;

    public ShareResultImpl(@NonNull Status status, @Nullable String chosenTarget) {
        this.status = status;
        this.chosenTarget = chosenTarget;
    }

    @Nullable
    @Override
    public String getChosenTarget() {
        return chosenTarget;
    }

    @NonNull
    @Override
    public Status getStatus() {
        return status;
    }

    @NonNull
    @Override
    public String toString() {
        // A missing chosen target prints as 'null'.
        return "MRGSShareResult{" +
                "status=" + status +
                ", chosenTarget='" + chosenTarget + '\'' +
                '}';
    }
}
