// Stand-in for Play Games v2's LeaderboardsClient implementation: keeps each leaderboard's best score.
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
        if (m_games.signedIn()) {
            m_games.scores.merge(leaderboardId, score, Math::max);
        }
    }

    @Override
    public Task<Intent> getAllLeaderboardsIntent() {
        return m_games.intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
    }
}
