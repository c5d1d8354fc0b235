/*
 * A started service that moves itself into the foreground, with a notification, on its first start
 * command and removes that notification when destroyed. The isForeground flag keeps repeated start
 * commands from posting again. onBind returns null, so the service cannot be bound.
 */
package com.minevan.gnettracklite;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class MyService extends Service {
    /**
     * Set before startForeground is called, and reset if the call fails, so it reflects whether
     * the foreground state was reached.
     */
    private boolean isForeground = false;

    private void showForegroundNotification() {
        try {
            if (!isForeground) {
                isForeground = true;
                NotificationCompat.Builder builder = new NotificationCompat
                        .Builder(this)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle(MainActivity.appName)
                        .setContentText(
                            MainActivity.appName + " " + MainActivity.appVersion +
                            "\nBackground location is" +
                            (MainActivity.backgroundLocationAllowed?"":" not") +
                            " allowed.");
                // The notification channel id is the app name.
                builder = builder.setChannelId(MainActivity.appName);
                Intent intent = new Intent(this, MainActivity.class);
                // Tapping the notification brings MainActivity forward. CLEAR_TOP with SINGLE_TOP
                // reuses an existing top instance instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                builder = builder.setContentIntent(pendingIntent);
                // startForeground rejects id 0.
                startForeground(1007, builder.build());
            }
        } catch (Exception e) {
            // Not in the foreground: the next start command tries again.
            isForeground = false;
        }
    }

    private void hideForegroundNotification() {
        try {
            if (isForeground) {
                isForeground = false;
                // Passing true also removes the notification.
                stopForeground(true);
            }
        } catch (Exception e) {}
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        hideForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showForegroundNotification();
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }
}
