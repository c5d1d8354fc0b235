/*
 * An Application subclass that adds nothing to the base class.
 */
package com.minevan.gnettracklite;

import android.app.Application;

public class GNetTrackPro extends Application {
}
