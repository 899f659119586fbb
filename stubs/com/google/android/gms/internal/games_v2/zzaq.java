// Stand-in for Play Games v2's internal API accessor: hands the SDK state to the games clients.
package com.google.android.gms.internal.games_v2;

public final class zzaq {
    private zzaq() {
    }

    public static zzbw zza(zzbw state) {
        return state;
    }
}
