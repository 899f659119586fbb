// Stand-in for Play Games v2's GamesSignInClient implementation.
package com.google.android.gms.internal.games_v2;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.tasks.Task;

/**
 * Ignores its first constructor argument. signIn shows no sign-in screen and completes at once,
 * unlike Play Games.
 */
public final class zzcv implements GamesSignInClient {
    private final zzbw m_games;

    public zzcv(zzbw signIn, zzbw api) {
        m_games = api;
    }

    @Override
    public Task<AuthenticationResult> isAuthenticated() {
        return m_games.done(new AuthenticationResult(m_games.signedIn()));
    }

    @Override
    public Task<AuthenticationResult> signIn() {
        return m_games.done(new AuthenticationResult(m_games.signIn()));
    }
}
