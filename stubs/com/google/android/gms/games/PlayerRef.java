// Stand-in for Play Games v2's PlayerRef: the player at one row of a DataHolder.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.common.data.DataHolder;

public final class PlayerRef implements Player {
    private final Player m_row;

    public PlayerRef(DataHolder holder, int row) {
        m_row = (Player) holder.getRow(row);
    }

    @Override public String H0() { return m_row.H0(); }

    @Override public String l() { return m_row.l(); }

    @Override public boolean x() { return m_row.x(); }

    @Override public Uri k() { return m_row.k(); }
}
