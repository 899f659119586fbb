// Stand-in for Play Games v2's PlayersClient implementation: the signed-in player and friends.
package com.google.android.gms.internal.games_v2;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.tasks.Task;

import java.util.Collections;

/**
 * loadFriends ignores both arguments and always gives an empty list, unlike Play Games, which
 * loads the player's friends.
 */
public final class zzem {
    private final zzbw m_games;

    public zzem(zzbw api) {
        m_games = api;
    }

    public Task<Player> getCurrentPlayer() {
        return m_games.signedIn() ? m_games.done(m_games.player()) : m_games.signInRequired();
    }

    public Task<AnnotatedData<PlayerBuffer>> loadFriends(int pageSize, boolean forceReload) {
        if (!m_games.signedIn()) {
            return m_games.signInRequired();
        }
        // the stand-in's account has no friends
        return m_games.done(new AnnotatedData<>(new PlayerBuffer(new DataHolder(Collections.emptyList()))));
    }
}
