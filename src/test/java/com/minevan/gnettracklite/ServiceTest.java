/*
 * Two Robolectric tests. The first starts MainActivity, takes the service start it requested, and
 * runs MyService through create, start and destroy. It checks the foreground notification's id,
 * channel, title, text and tap target, and that destroy removes it. The second checks that the
 * Material TextDrawableHelper returns a cached text width until the size is marked dirty.
 */
package com.minevan.gnettracklite;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;

import com.google.android.material.internal.TextDrawableHelper;
import com.google.android.material.resources.TextAppearance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Test
    public void trackingStartsTheForegroundNotificationAndClosingRemovesIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity asks for MyService during setup. That intent is captured here and passed to
        // buildService, so the service starts from the same intent.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // The channel named after the app must already exist, created by the activity, before the
        // service posts to it.
        assertNotNull(notifications.getNotificationChannel(MainActivity.appName));

        // startCommand(0, 1) passes no flags and start id 1. The foreground notification is
        // checked right after it.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(1007, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals(MainActivity.appName, shown.extras.getString(Notification.EXTRA_TITLE));
        // Only the end of the text is checked. The permissions granted here leave out background
        // location, which is what the text reports.
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("Background location is not allowed."));
        assertEquals(MainActivity.appName, shown.getChannelId());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        service.destroy();
        // After destroy, the service has left the foreground and id 1007 is no longer posted.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertNull(shadowOf(notifications).getNotification(1007));
    }

    @Test
    public void textWidthIsCachedUntilMarkedDirty() {
        // A null delegate is enough, since only width measurement is exercised.
        TextDrawableHelper helper = new TextDrawableHelper(null);
        helper.setTextAppearance(new TextAppearance(20f, Typeface.DEFAULT, null), RuntimeEnvironment.getApplication());
        float shortWidth = helper.getTextWidth("ab");
        // The longer string gets the width of "ab" back, which shows the width is cached and not
        // measured again for each text.
        assertEquals(shortWidth, helper.getTextWidth("a much longer text"), 0f);
        // Marking the size dirty makes the next call measure again.
        helper.setTextSizeDirty(true);
        float longWidth = helper.getTextWidth("a much longer text");
        assertNotEquals(shortWidth, longWidth, 0f);
        assertTrue(longWidth > shortWidth);
    }
}
