/*
 * Stand-in for the support library's NotificationCompat (android.support.v4.app.NotificationCompat)
 * and its Builder (obfuscated setter names): hands each call on to android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Small icon. */
        public Builder a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Auto-cancel: the notification goes away when tapped. */
        public Builder a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Ongoing: the user cannot swipe the notification away. */
        public Builder b(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** Custom content view. */
        public Builder a(RemoteViews contentView) {
            builder.setCustomContentView(contentView);
            return this;
        }

        /** Builds the Notification. */
        public Notification a() {
            return builder.build();
        }
    }
}
