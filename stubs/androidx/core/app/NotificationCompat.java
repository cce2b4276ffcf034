// Stand-in for the part of AndroidX Core that the app calls (an AAR no registry here serves): each
// call is handed on to android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

public class NotificationCompat {

    public static final int DEFAULT_ALL = Notification.DEFAULT_ALL;
    public static final int DEFAULT_VIBRATE = Notification.DEFAULT_VIBRATE;

    public static class Builder {

        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }

        public Builder setColor(int argb) { builder.setColor(argb); return this; }

        public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }

        public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }

        public Builder setGroupSummary(boolean isGroupSummary) { builder.setGroupSummary(isGroupSummary); return this; }

        public Builder setGroup(String groupKey) { builder.setGroup(groupKey); return this; }

        public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }

        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }

        public Builder setLargeIcon(Bitmap icon) { builder.setLargeIcon(icon); return this; }

        /**
         * A null style throws NullPointerException here, unlike AndroidX's
         * NotificationCompat.Builder, which accepts null to clear the style.
         */
        public Builder setStyle(Style style) { builder.setStyle(style.platformStyle()); return this; }

        public Builder setSound(Uri sound) { builder.setSound(sound); return this; }

        public Builder setDefaults(int defaults) { builder.setDefaults(defaults); return this; }

        public Builder addAction(int icon, CharSequence title, PendingIntent intent) { builder.addAction(icon, title, intent); return this; }

        public Notification build() { return builder.build(); }
    }

    public abstract static class Style {
        abstract Notification.Style platformStyle();
    }

    public static class BigPictureStyle extends Style {
        private final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        public BigPictureStyle bigPicture(Bitmap picture) { style.bigPicture(picture); return this; }

        public BigPictureStyle bigLargeIcon(Bitmap icon) { style.bigLargeIcon(icon); return this; }

        Notification.Style platformStyle() { return style; }
    }

    public static class BigTextStyle extends Style {
        private final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence text) { style.bigText(text); return this; }

        Notification.Style platformStyle() { return style; }
    }
}
