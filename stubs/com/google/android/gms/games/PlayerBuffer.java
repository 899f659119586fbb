// Stand-in for Play Games v2's PlayerBuffer: a list of players over a DataHolder.
package com.google.android.gms.games;

import com.google.android.gms.common.data.DataHolder;

public final class PlayerBuffer {
    // the rows
    public final DataHolder a;

    public PlayerBuffer(DataHolder holder) {
        a = holder;
    }

    public int getCount() {
        return a.getCount();
    }
}
