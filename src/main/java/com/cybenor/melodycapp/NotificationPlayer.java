/*
 * Builds and posts the app's ongoing player notification from a custom RemoteViews layout. The
 * constructor gets the notification manager, creates a low-importance channel with vibration and
 * lights off on Android 8 and later, and makes a builder, then posts a first notification at once.
 * Each showNotification call rebuilds the notification under the same id, so it replaces the one
 * before. bindButtons sets the title and wires the open-app area and the pause, prev, next and
 * exit buttons to MediaPlayerService commands.
 */
package com.cybenor.melodycapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class NotificationPlayer extends Notification {
    private Context context;
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;
    /**
     * Set once at construction, so every posted notification shows the same time.
     */
    private long startTime = System.currentTimeMillis();
    private CharSequence title;
    private RemoteViews contentViews;
    private RemoteViews expandedViews;

    public NotificationPlayer(Context context) {
        try {
            this.context = context;
            // One RemoteViews object is reused for every post; bindButtons rewrites its text,
            // click actions and icon each time.
            this.contentViews = new RemoteViews(context.getPackageName(), R.layout.notificationlayout);
            this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("mnotifychan", "mnotifychan", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription("MelodycApp music player");
                notificationChannel.enableVibration(false);
                notificationChannel.enableLights(false);
                // audioAttributes here is the field this class inherits from Notification.
                notificationChannel.setSound(Uri.EMPTY, audioAttributes);
                this.notificationManager.createNotificationChannel(notificationChannel);
            }
            this.builder = new NotificationCompat.Builder(context, "mnotifychan");
            showNotification(this.context, "MelodycApp ready !", "No audio file ready");
        } catch (Exception e) {
            // A failure is only printed, and any field not yet assigned stays null.
            e.printStackTrace();
        }
    }

    public void cancelNotification() {
        // cancelAll removes every notification this app has posted, not only the player one.
        this.notificationManager.cancelAll();
    }

    public void showNotification(Context context, String songTitle, String songArtist) {
        this.title = songTitle;
        // The builder supplies a base notification, and its legacy public fields are then set
        // directly.
        Notification notification = this.builder.build();
        notification.when = this.startTime;
        notification.tickerText = this.title;
        notification.icon = R.drawable.launch;
        bindButtons(this.contentViews);
        notification.contentView = this.contentViews;
        // An ongoing notification cannot be swiped away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // The fixed id makes each call update the same notification rather than add another.
        this.notificationManager.notify(548853, notification);
    }

    public void bindButtons(RemoteViews views) {
        this.expandedViews = views;
        // The title is applied by calling setText on the view with id textView6.
        this.expandedViews.setCharSequence(R.id.textView6, "setText", this.title);
        Intent mainIntent = new Intent(this.context, MainActivity.class);
        this.expandedViews.setOnClickPendingIntent(R.id.txtViewClick, PendingIntent.getActivity(this.context, 1, mainIntent, 0));
        Intent pauseIntent = new Intent(this.context, MediaPlayerService.class);
        pauseIntent.putExtra("DO", "pause");
        // Each service PendingIntent gets its own request code (1, 2, 3, 6). Intents that differ
        // only in their extras would otherwise match one PendingIntent, and every button would
        // send the same command.
        this.expandedViews.setOnClickPendingIntent(R.id.imageRepPla, PendingIntent.getService(this.context, 1, pauseIntent, 0));
        Intent prevIntent = new Intent(this.context, MediaPlayerService.class);
        prevIntent.putExtra("DO", "prev");
        this.expandedViews.setOnClickPendingIntent(R.id.imageView, PendingIntent.getService(this.context, 2, prevIntent, 0));
        Intent nextIntent = new Intent(this.context, MediaPlayerService.class);
        nextIntent.putExtra("DO", "next");
        this.expandedViews.setOnClickPendingIntent(R.id.imageViewstop, PendingIntent.getService(this.context, 3, nextIntent, 0));
        Intent exitIntent = new Intent(this.context, MediaPlayerService.class);
        exitIntent.putExtra("DO", "exit");
        this.expandedViews.setOnClickPendingIntent(R.id.imgExit, PendingIntent.getService(this.context, 6, exitIntent, 0));
        // The play or pause icon reflects AppConfig.player only at bind time, so showNotification
        // must be called again after playback changes for the icon to follow.
        if (AppConfig.player == null) {
            Log.e("Globales.mPlayer", "NOT NULL");
        } else {
            Log.e("Globales.mPlayer", "NOT NULL");
            if (AppConfig.player.isPlaying()) {
                this.expandedViews.setInt(R.id.imageRepPla, "setImageResource", R.drawable.pause);
            } else {
                this.expandedViews.setInt(R.id.imageRepPla, "setImageResource", R.drawable.play);
            }
        }
    }
}
