// Stand-in for Play Games v2's internal SDK state (zza: initialize with a context, zzb: check it is
// initialized, zzc: the state). Sign-in is a stand-in: the device's Google account is the
// system property "playgames.account" (default "Player"; empty = no account, so sign-in fails).
// Nothing is signed in until a sign-in is asked for.
package com.google.android.gms.internal.games_v2;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzbw {
    private static final int SIGN_IN_REQUIRED = 4;

    private static Context s_context;
    private static final zzbw s_state = new zzbw();

    private volatile Player m_player;

    public static void zza(Context context) {
        s_context = context.getApplicationContext();
    }

    public static void zzb() {
        if (s_context == null) {
            throw new IllegalStateException("Play Games SDK is not initialized");
        }
    }

    public static zzbw zzc() {
        return s_state;
    }

    public boolean signedIn() {
        return m_player != null;
    }

    public Player player() {
        return m_player;
    }

    // The interactive sign-in: signs in the device's account, if it has one.
    boolean signIn() {
        String account = System.getProperty("playgames.account", "Player");
        if (!account.isEmpty()) {
            m_player = new GamesPlayer("g" + Integer.toUnsignedString(account.hashCode()), account);
        }
        return signedIn();
    }

    public <T> Task<T> done(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    // The call needs a signed-in player.
    public <T> Task<T> signInRequired() {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setException(new ApiException(new Status(SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED", null)));
        return source.getTask();
    }

    // A Play Games screen for the signed-in player.
    public Task<Intent> intent(String action) {
        return signedIn() ? done(new Intent(action).putExtra("player", m_player.getPlayerId())) : signInRequired();
    }

    private static final class GamesPlayer implements Player {
        private final String m_id;
        private final String m_name;

        GamesPlayer(String id, String name) {
            m_id = id;
            m_name = name;
        }

        @Override public String getPlayerId() { return m_id; }

        @Override public String getDisplayName() { return m_name; }

        @Override public boolean hasIconImage() { return false; }

        @Override public android.net.Uri getIconImageUri() { return null; }
    }
}
