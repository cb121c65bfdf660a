/*
 * Click handler for a row's play button. It shows the loading bar and a toast naming the song,
 * asks MainActivity to play it and marks it as currentSong. It then takes one of two ad paths,
 * depending on AppConfig.bannerEnabled.
 */
package com.cybenor.melodycapp;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
    final SongListAdapter adapter;
    final int position;
    final MainActivity.ViewHolder holder;

    PlayClickListener(SongListAdapter adapter, int position, MainActivity.ViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        this.adapter.activity.loadingBar.setVisibility(View.VISIBLE);
        this.adapter.activity.showToast(this.adapter.activity.getResources().getString(R.string.string_cargando) + " " + AppConfig.songs.get(this.position).getTitle() + " ...");
        this.adapter.activity.playResult(this.position, AppConfig.songs.get(this.position).getTitle());
        // currentSong refers to the object returned from AppConfig.songs, so setting index on it
        // changes that object.
        this.adapter.activity.currentSong = AppConfig.songs.get(this.position);
        this.adapter.activity.currentSong.index = 0;
        // Colouring the title here shows the selection at once; getView applies the same colour on
        // later redraws by matching paths.
        this.holder.titleView.setTextColor(this.adapter.activity.selectedColor);
        if (AppConfig.bannerEnabled) {
            this.adapter.activity.maybeShowInterstitial();
        } else {
            this.adapter.activity.loadFacebookInterstitial(false);
            this.adapter.activity.adCounter++;
        }
    }
}
