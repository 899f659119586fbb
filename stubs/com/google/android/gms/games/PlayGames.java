// Stand-in for Play Games v2's PlayGames entry point (a(): the achievements client). Achievements
// are kept for the signed-in player of the games stand-in (zzbw).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.internal.games_v2.zzbw;
import com.google.android.gms.tasks.Task;

public final class PlayGames {
    private PlayGames() {
    }

    public static AchievementsClient a() {
        zzbw.zzb();
        final zzbw games = zzbw.zzc();
        return new AchievementsClient() {
            @Override
            public void unlock(String id) {
                if (games.signedIn()) {
                    games.achievements.put(id, -1);
                }
            }

            @Override
            public void setSteps(String id, int steps) {
                if (games.signedIn()) {
                    games.achievements.merge(id, steps, Math::max);
                }
            }

            @Override
            public Task<Intent> getAchievementsIntent() {
                return games.intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
            }
        };
    }
}
