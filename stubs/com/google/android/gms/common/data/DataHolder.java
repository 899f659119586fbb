// Stand-in for Google Play services' DataHolder: the rows of a data buffer.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

public final class DataHolder {
    private final List<Object> m_rows;

    public DataHolder(List<?> rows) {
        m_rows = new ArrayList<>(rows);
    }

    public int getCount() {
        return m_rows.size();
    }

    public Object getRow(int index) {
        return m_rows.get(index);
    }
}
