// Stand-in for Play Games v2's internal sign-in accessor: hands the SDK state to the sign-in client.
package com.google.android.gms.internal.games_v2;

public final class zzay {
    private zzay() {
    }

    public static zzbw zza(zzbw state) {
        return state;
    }
}
