/*
 * Holds app-wide static state that is shared without locking: the server address and paths, ad
 * switches, one MediaPlayer, the song list and the active downloads. ApiRequest reads baseUrl,
 * melodycappPath, timeout, vpnStatus, tid and packageName when it is constructed. vpnStatus and
 * packageName start empty and are filled by AppUtils.isVpnConnected and AppUtils.storePackageName.
 */
package com.cybenor.melodycapp;

import android.content.Intent;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {
    public static Intent intent;

    public static String timeout = "300";

    public static String baseUrl = "https://music-api.example/";

    public static String musicFolder = "/Melodycapp/";

    public static String [] folderList;

    public static List<FileDownloader> downloads = new ArrayList<FileDownloader>();

    public static List<Song> songs = new ArrayList<>();

    /**
     * Created when the class loads, so every caller shares this one player.
     */
    public static MediaPlayer player = new MediaPlayer();

    public static NotificationPlayer notificationPlayer;

    public static boolean bannerEnabled = true;

    public static boolean interstitialEnabled = true;

    public static boolean nativeEnabled = true;

    public static boolean rewardEnabled = true;

    public static String protocol = "https://";
    public static String bannersPath = "apis/banners.php";
    public static String monetizePath = "apis/monetizemelody.php";
    public static String melodycappPath = "apis/melodycapp.php";
    public static boolean adsEnabled = true;
    public static String adProvider = "admob";
    public static String adUnitId = "YOUR_AD_UNIT_ID";
    public static Integer adInterval = 5;
    public static String adNetwork = "admob";
    public static String tid = "";
    public static String vpnStatus = "";
    public static String packageName = "";
    public static ResultListener listener;

}
