// Stand-in for the Play Games client: it keeps the view its pop-ups would show over.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    public static View viewForPopups = null;

    public void setViewForPopups(View view) {
        viewForPopups = view;
    }
}
