// Stand-in for the app's ad controller: ads are not rebuilt, so it shows nothing and its calls do nothing.
package com.minevan.gnettracklite;

import android.content.Context;

public class AdController {
    public AdController(Context context, boolean enabled, String unitId) {
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
