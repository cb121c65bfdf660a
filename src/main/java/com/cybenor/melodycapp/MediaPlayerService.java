/*
 * Started service that takes commands as the "DO" string extra, such as those sent by
 * NotificationPlayer's buttons. "app" brings MainActivity forward. "exit" calls stopService with
 * AppConfig.intent, cancels the notification and kills the process. Any other command goes to
 * AppConfig.listener, and if that fails, MainActivity is opened with the same command. The service
 * also creates the shared AppConfig.player when none exists.
 */
package com.cybenor.melodycapp;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerService extends Service {
    List<ResultListener> queue = new ArrayList<>();

    public void playSong(String command) {
        try {
            // If the listener is null or throws, the command is delivered to MainActivity as its
            // own "DO" extra instead.
            AppConfig.listener.onResult(command);
        } catch (Exception e) {
            e.printStackTrace();
            openMainActivity(command);
        }
    }

    void openMainActivity(String action) {
        try {
            Intent mainIntent = new Intent();
            mainIntent.setClass(this, MainActivity.class);
            // REORDER_TO_FRONT brings an existing MainActivity forward. If this start throws, the
            // retry adds FLAG_ACTIVITY_NEW_TASK, which a start from a service context can require.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mainIntent.putExtra("DO", action);
            startActivity(mainIntent);
        } catch (Exception e) {
            Intent mainIntent2 = new Intent();
            mainIntent2.setClass(this, MainActivity.class);
            mainIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent2.putExtra("DO", action);
            startActivity(mainIntent2);
        }
    }

    @Override
    public void onCreate() {
        // A player is made only when none exists, so a restarted service keeps the existing one.
        if (AppConfig.player == null) {
            AppConfig.player = new MediaPlayer();
        }
    }

    @Override
    public int onStartCommand(Intent commandIntent, int flags, int startId) {
        if (commandIntent != null) {
            String action = commandIntent.getStringExtra("DO");
            if (action != null) {
                if (action.equals("app") || action.equals("exit")) {
                    commandIntent = null;
                    if (action.equals("app")) {
                        openMainActivity(action);
                        action = "";
                    }
                    if (action.equals("exit")) {
                        try {
                            stopService(AppConfig.intent);
                            AppConfig.notificationPlayer.cancelNotification();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Killing the current process ends everything, so nothing after this
                            // runs for "exit".
                            Process.killProcess(Process.myPid());
                        } catch (Exception e2) {
                        }
                    }
                } else {
                    playSong(action);
                }
            }
        }
        return super.onStartCommand(commandIntent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
