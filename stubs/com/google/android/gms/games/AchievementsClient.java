// Stand-in for Play Games v2's AchievementsClient.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public interface AchievementsClient {
    void unlock(String id);

    void setSteps(String id, int steps);

    Task<Intent> getAchievementsIntent();
}
