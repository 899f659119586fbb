// Stand-in for Play Games v2's PlayerRef: the player at one row of a DataHolder.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.common.data.DataHolder;

public final class PlayerRef implements Player {
    private final Player m_row;

    public PlayerRef(DataHolder holder, int row) {
        m_row = (Player) holder.getRow(row);
    }

    @Override public String getPlayerId() { return m_row.getPlayerId(); }

    @Override public String getDisplayName() { return m_row.getDisplayName(); }

    @Override public boolean hasIconImage() { return m_row.hasIconImage(); }

    @Override public Uri getIconImageUri() { return m_row.getIconImageUri(); }
}
