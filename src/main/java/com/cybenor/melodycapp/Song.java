package com.cybenor.melodycapp;

/**
 * Mutable holder for one track's title, path, duration, thumbnail, artist and album. Each of these
 * stays null until it is set, and AppConfig.songs keeps the shared list.
 */
public class Song {
    /**
     * Public and defaults to 0; no method in this class changes it.
     */
    public int index = 0;
    private String title;
    private String path;
    private String duration;
    private String thumb;
    private String artist;
    private String album;

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getPath() {

        return path;
    }

    public String getDuration() {
        return duration;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
