// Stand-in for androidx.core.view.WindowInsetsControllerCompat: drives the platform WindowInsetsController (API 30+).
package androidx.core.view;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public class WindowInsetsControllerCompat {
    private final WindowInsetsController controller;

    public WindowInsetsControllerCompat(Window window, View view) {
        // The view is not used here; below API 30 the library sets the window's system UI flags
        // instead of calling a controller.
        this.controller = window.getInsetsController();
    }

    /** Light (dark-icon) navigation bars on or off. */
    public void setAppearanceLightNavigationBars(boolean light) {
        setAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light);
    }

    /** Light (dark-icon) status bars on or off. */
    public void setAppearanceLightStatusBars(boolean light) {
        setAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light);
    }

    private void setAppearance(int flag, boolean on) {
        controller.setSystemBarsAppearance(on ? flag : 0, flag);
    }
}
