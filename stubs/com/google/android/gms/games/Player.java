// Stand-in for Play Games v2's Player (obfuscated getters as the code calls them).
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {
    // player id
    String H0();

    // display name
    String l();

    // has an icon image
    boolean x();

    // icon image uri
    Uri k();
}
