/*
 * Click handler for a row's download icon. It asks an ApiRequest to resolve the song's path, and
 * the attached ResolveListener then starts the file download. The handler also counts accepted
 * clicks to trigger an interstitial check.
 */
package com.cybenor.melodycapp;

import android.view.View;

class DownloadClickListener implements View.OnClickListener {
    final SongListAdapter adapter;
    final int position;
    final MainActivity.ViewHolder holder;

    DownloadClickListener(SongListAdapter adapter, int position, MainActivity.ViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        try {
            // Nothing happens when activity.hasDownload reports this title.
            if (!this.adapter.activity.hasDownload(AppConfig.songs.get(this.position).getTitle())) {
                this.holder.downloadView.setImageResource(R.drawable.downloads);
                // searchPosition stops a second click on the same row from starting another
                // request; it is only replaced when a different row is clicked.
                if (this.adapter.activity.searchPosition != this.position) {
                    this.adapter.activity.searchPosition = this.position;
                    ApiRequest apiRequest = new ApiRequest(AppConfig.songs.get(this.position).getPath());
                    apiRequest.addListener(new ResolveListener(this));
                    apiRequest.start();
                    this.adapter.activity.selectedIndex++;
                    // When the counter passes 5, it returns to 0 and adCounter is set to
                    // adInterval before maybeShowInterstitial runs.
                    if (this.adapter.activity.selectedIndex > 5) {
                        this.adapter.activity.adCounter = AppConfig.adInterval;
                        this.adapter.activity.selectedIndex = 0;
                        this.adapter.activity.maybeShowInterstitial();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
