// Stand-in for Play Games v2's LeaderboardsClient implementation. No Play Games server is reached,
// so a submitted score goes nowhere.
package com.google.android.gms.internal.games_v2;

import android.content.Intent;

import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.Task;

public final class zzdq implements LeaderboardsClient {
    private final zzbw m_games;

    public zzdq(zzbw api) {
        m_games = api;
    }

    @Override
    public void submitScore(String leaderboardId, long score) {
    }

    @Override
    public Task<Intent> getAllLeaderboardsIntent() {
        return m_games.intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
    }
}
