/*
 * Runs the main screen and carries out the player commands shared with the service and
 * notification. A search sends the typed text through ApiRequest, and SearchListener brings the
 * reply back to the main thread. There showResults parses it into AppConfig.songs and a
 * SongListAdapter. Playing a row resolves its stream URL the same way, through PlayRequestListener
 * and PlayStarter, before startPlayback drives AppConfig.player. Downloads live in
 * AppConfig.downloads and the folder library in DatabaseHelper; the spinner position picks which
 * rows the file list shows. AppConfig's static fields carry the state this class shares with the
 * service, the notification and the adapter.
 */
package com.cybenor.melodycapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.inmobi.ads.rendering.InMobiAdActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: search, the result list, the song now playing, downloads and the folder library.
 * It also carries out the player notification's commands as the shared ResultListener.
 */
public class MainActivity extends Activity implements ResultListener, AdapterView.OnItemSelectedListener {

    /**
     * onResult builds one of these with only titleView set, so PlayClickListener can run when no
     * row view exists.
     */
    static class ViewHolder {
        ImageView downloadView;
        ImageView playButtonView;
        ImageView thumbView;
        TextView titleView;
        TextView artistView;
        TextView albumView;
    }

    int searchPosition = -1;
    int selectedIndex;
    int adCounter;
    /**
     * -1 means no row is selected; highlightResultPlay sets it, and the adapter's rebind reads it.
     */
    int selectedResultIndex = -1;
    /**
     * Spinner position stored by onItemSelected; folderFilter holds a folder name only for
     * positions above 1 and is empty for the two fixed entries.
     */
    int folderFilterIndex;
    int selectedColor = Color.rgb(255, 193, 7);
    int highlightColor = Color.rgb(3, 169, 244);
    String folderFilter = "";
    Song currentSong;
    View loadingBar;

    DatabaseHelper databaseHelper;
    SongListAdapter adapter;
    ListView resultList;
    ListView downloadList;
    ListView fileList;
    TextView nowPlaying;
    Spinner folderSpinner;
    InterstitialAd facebookInterstitial;

    /**
     * Order matters here. The database helper exists before the refresh calls read it, and
     * AppConfig.listener is set before the service starts so its commands have a target.
     * runCommand comes last so a command in the launching intent finds every view ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        AppUtils.createDirectories();
        AppUtils.storePackageName(this);
        AppUtils.isVpnConnected();
        this.databaseHelper = new DatabaseHelper(getApplicationContext());
        this.loadingBar = findViewById(R.id.loadingBar);
        this.resultList = (ListView) findViewById(R.id.resultList);
        this.downloadList = (ListView) findViewById(R.id.downloadList);
        this.fileList = (ListView) findViewById(R.id.fileList);
        this.nowPlaying = (TextView) findViewById(R.id.nowPlaying);
        this.folderSpinner = (Spinner) findViewById(R.id.folderSpinner);
        AppConfig.listener = this;
        AppConfig.notificationPlayer = new NotificationPlayer(this);
        AppConfig.intent = new Intent(this, MediaPlayerService.class);
        startService(AppConfig.intent);

        final EditText searchText = (EditText) findViewById(R.id.searchText);
        // The reply reaches showResults through SearchListener, which moves to the main thread
        // with runOnUiThread, so the list changes only after the request completes.
        findViewById(R.id.searchButton).setOnClickListener(v -> {
            ApiRequest apiRequest = new ApiRequest(searchText.getText().toString());
            apiRequest.addListener(new SearchListener(this));
            apiRequest.start();
        });
        findViewById(R.id.downloadButton).setOnClickListener(v -> {
            if (this.currentSong != null) {
                ApiRequest apiRequest = new ApiRequest(this.currentSong.getPath());
                apiRequest.addListener(new SongRequestListener(this));
                apiRequest.start();
            }
        });
        final EditText folderText = (EditText) findViewById(R.id.folderText);
        findViewById(R.id.addFolderButton).setOnClickListener(v -> {
            // Trimming rejects blank input and stores " Road " as "Road"; DatabaseHelperTest shows
            // a repeated name adds no second row.
            String folderName = folderText.getText().toString().trim();
            if (!folderName.isEmpty()) {
                this.databaseHelper.insertFolder(folderName);
                refreshFolders();
            }
        });
        this.folderSpinner.setOnItemSelectedListener(this);
        refreshFolders();
        refreshFileList();
        refreshDownloads();
        runCommand(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        runCommand(intent);
    }

    /**
     * Carries out the "DO" command that MediaPlayerService hands over when its listener fails.
     */
    void runCommand(Intent intent) {
        if (intent.getStringExtra("DO") != null) {
            onResult(intent.getStringExtra("DO"));
        }
    }

    /**
     * Fills the result list from the search reply. Each song row is its own view type, and a
     * ListView reads the type count only in setAdapter, so every non-empty result gets a new
     * adapter.
     */
    void showResults(String reply) {
        // A null reply from a failed request and a body parseXml cannot read both end here with a
        // toast, and the previous results stay on screen.
        Document doc = reply == null ? null : AppUtils.parseXml(reply);
        if (doc == null) {
            showToast(getString(R.string.string_search_error));
            return;
        }
        List<Song> songs = new ArrayList<>();
        // Song elements match at any depth. A missing child tag gives an empty string from
        // getChildText rather than null, so every field gets a value.
        NodeList nodes = doc.getElementsByTagName("song");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            Song song = new Song();
            song.setTitle(AppUtils.unescapeHtml(AppUtils.getChildText(e, "title")));
            song.setArtist(AppUtils.unescapeHtml(AppUtils.getChildText(e, "artist")));
            song.setAlbum(AppUtils.unescapeHtml(AppUtils.getChildText(e, "album")));
            song.setDuration(AppUtils.unescapeHtml(AppUtils.getChildText(e, "duration")));
            song.setThumb(AppUtils.unescapeHtml(AppUtils.getChildText(e, "thumb")));
            song.setPath(AppUtils.unescapeHtml(AppUtils.getChildText(e, "path")));
            songs.add(song);
        }
        AppConfig.songs = songs;
        // Positions from the earlier list no longer point at the same songs, so both markers go
        // back to -1.
        this.searchPosition = -1;
        this.selectedResultIndex = -1;
        if (!songs.isEmpty()) {
            this.adapter = new SongListAdapter(this, this, R.layout.resultlayout, AppConfig.songs);
            this.resultList.setAdapter(this.adapter);
        } else if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resolves the song's stream URL; the reply body is the URL, played by startPlayback.
     */
    void playResult(int position, String title) {
        // position indexes AppConfig.songs, the list the rows were built from. The Song itself
        // travels with the listener, so its title and artist are known when the URL arrives.
        ApiRequest apiRequest = new ApiRequest(AppConfig.songs.get(position).getPath());
        apiRequest.addListener(new PlayRequestListener(this, AppConfig.songs.get(position)));
        apiRequest.start();
    }

    void startPlayback(Song song, String url) {
        this.loadingBar.setVisibility(View.GONE);
        try {
            // reset puts the player back in its idle state, the only state that accepts
            // setDataSource, whatever it played before. prepare is the blocking form, so start
            // always follows a ready player.
            AppConfig.player.reset();
            AppConfig.player.setDataSource(url);
            AppConfig.player.prepare();
            AppConfig.player.start();
        } catch (Exception e) {
            showToast(getString(R.string.string_play_error));
            return;
        }
        this.nowPlaying.setText(song.getTitle());
        AppConfig.notificationPlayer.showNotification(this, song.getTitle(), song.getArtist());
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Commands of the player notification: "pause" toggles the player, "next" and "prev" play the
     * neighbouring row as a tap on its play control would. Other commands do nothing.
     */
    @Override
    public void onResult(String command) {
        if (command.equals("pause")) {
            if (AppConfig.player.isPlaying()) {
                AppConfig.player.pause();
            } else {
                AppConfig.player.start();
            }
        } else if (command.equals("next") || command.equals("prev")) {
            // indexOf compares with equals, and a null currentSong is rejected by the check below.
            // Example: with the current song at index 3 of 10, "prev" gives 2 and "next" gives 4.
            // At index 9, "next" gives 10, which fails the size check, so nothing plays.
            int position = AppConfig.songs.indexOf(this.currentSong);
            position += command.equals("next") ? 1 : -1;
            if (this.currentSong != null && position >= 0 && position < AppConfig.songs.size()) {
                ViewHolder holder = new ViewHolder();
                holder.titleView = new TextView(this);
                new PlayClickListener(this.adapter, position, holder).onClick(null);
            }
        } else {
            return;
        }
        // Unknown commands have already returned, so only the three known commands redraw the
        // notification, using the title on screen and an empty artist.
        AppConfig.notificationPlayer.showNotification(this, this.nowPlaying.getText().toString(), "");
    }

    void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    boolean hasDownload(String title) {
        for (FileDownloader downloader : AppConfig.downloads) {
            if (downloader.getLabel().equals(title)) {
                return true;
            }
        }
        return false;
    }

    void refreshDownloads() {
        List<String> labels = new ArrayList<>();
        // Labels are copied in list order into a fresh adapter, so the list is a snapshot that
        // needs another call after AppConfig.downloads changes.
        for (FileDownloader downloader : AppConfig.downloads) {
            labels.add(downloader.getLabel());
        }
        this.downloadList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        // The rows' download icons follow the downloads and the files on disk.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Filter 0 lists every mp3 in the music folder, 1 the new files, and above 1 the files of the
     * folder named by folderFilter.
     */
    void refreshFileList() {
        List<String> names = new ArrayList<>();
        if (this.folderFilterIndex == 0) {
            // The empty filter keeps every name. A missing folder gives null, which the loop
            // condition turns into an empty list.
            String[] files = AppUtils.listMp3Files(AppConfig.musicFolder, "");
            for (int i = 0; files != null && i < files.length; i++) {
                names.add(AppUtils.removeExtension(files[i]));
            }
        } else {
            // Column 1 of both cursors holds the file name. DatabaseHelperTest shows the new files
            // query returns at most 30 names, newest first.
            Cursor cursor = this.folderFilterIndex == 1 ? this.databaseHelper.queryNewFiles("")
                    : this.databaseHelper.queryFolderFiles(this.folderFilter, "");
            while (cursor.moveToNext()) {
                names.add(AppUtils.removeExtension(cursor.getString(1)));
            }
            cursor.close();
        }
        this.fileList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    void refreshFolders() {
        List<String> folders = new ArrayList<>();
        // These two entries always take positions 0 and 1, so folder rows start at 2, which
        // onItemSelected and refreshFileList rely on.
        folders.add(getString(R.string.all_songs));
        folders.add(getString(R.string.new_files));
        Cursor cursor = this.databaseHelper.queryFolders();
        while (cursor.moveToNext()) {
            folders.add(cursor.getString(0));
        }
        cursor.close();
        AppConfig.folderList = folders.toArray(new String[0]);
        this.folderSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, AppConfig.folderList));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.folderFilterIndex = position;
        // Example: after adding Road, the spinner holds all songs, new files and Road. Position 2
        // sets folderFilter to "Road", while 0 or 1 clears it.
        this.folderFilter = position > 1 ? AppConfig.folderList[position] : "";
        refreshFileList();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Hands a finished file to the library: it moves to the head of the new files. The mp3 stays
     * on disk.
     */
    void deleteSongFile(String fileName) {
        // insertNewFile ignores a name already present, so the old row goes first. The fresh
        // insert then sorts to the head of the newest-first query.
        this.databaseHelper.deleteNewFile(fileName);
        this.databaseHelper.insertNewFile(fileName);
    }

    void addSongToFolder(String fileName, String folder) {
        this.databaseHelper.insertFolderFile(folder, fileName);
    }

    void maybeShowInterstitial() {
        // The counter resets only when the ad activity starts; while ads are off it keeps growing,
        // so the first call after they are on shows one at once. Example with adInterval 5: calls
        // one to five raise it to 5, and the sixth starts the ad.
        if (AppConfig.adsEnabled && AppConfig.interstitialEnabled && this.adCounter >= AppConfig.adInterval) {
            this.adCounter = 0;
            startActivity(new Intent(this, InMobiAdActivity.class));
        } else {
            this.adCounter++;
        }
    }

    void loadFacebookInterstitial(boolean show) {
        this.facebookInterstitial = new InterstitialAd(this, AppConfig.adUnitId);
        this.facebookInterstitial.loadAd();
        if (show) {
            this.facebookInterstitial.show();
        }
    }

    /**
     * Makes the pressed row the selected one, so the adapter scrolls its title.
     */
    void highlightResultPlay(int position, ImageView view, int color) {
        // notifyDataSetChanged rebinds every visible row, so the row selected before loses its
        // selected state as this one gains it.
        this.selectedResultIndex = position;
        this.adapter.notifyDataSetChanged();
    }
}
