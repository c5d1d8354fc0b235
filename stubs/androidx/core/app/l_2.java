// Stand-in for androidx.core.app.NotificationCompat under its short name; e_2 is its Builder, built on the platform Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class l_2 {
    private l_2() {
    }

    public static class e_2 {
        private final Notification.Builder builder;

        public e_2(Context context) {
            this.builder = new Notification.Builder(context, (String) null);
        }

        /** Notification. */
        public Notification b() {
            return builder.build();
        }

        /** Channel id. */
        public e_2 f(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        /** Content intent. */
        public e_2 g(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Content text. */
        public e_2 h(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Content title. */
        public e_2 i(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Small icon. */
        public e_2 o(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }
    }
}
