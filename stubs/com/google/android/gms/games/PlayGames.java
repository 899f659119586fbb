// Stand-in for Play Games v2's PlayGames entry point: the achievements client. No Play Games
// server is reached, so unlocks and steps go nowhere; the screen is the games stand-in's (zzbw).
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.internal.games_v2.zzbw;
import com.google.android.gms.tasks.Task;

public final class PlayGames {
    private PlayGames() {
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        zzbw.zzb();
        final zzbw games = zzbw.zzc();
        return new AchievementsClient() {
            @Override
            public void unlock(String id) {
            }

            @Override
            public void setSteps(String id, int steps) {
            }

            @Override
            public Task<Intent> getAchievementsIntent() {
                return games.intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
            }
        };
    }
}
