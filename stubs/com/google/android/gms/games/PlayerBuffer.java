// Stand-in for Play Games v2's PlayerBuffer: a list of players over a DataHolder.
package com.google.android.gms.games;

import com.google.android.gms.common.data.DataHolder;

public final class PlayerBuffer {
    public final DataHolder mDataHolder;

    public PlayerBuffer(DataHolder holder) {
        mDataHolder = holder;
    }

    public int getCount() {
        return mDataHolder.getCount();
    }
}
