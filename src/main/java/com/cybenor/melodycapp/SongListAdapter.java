/*
 * List adapter that reads positions and counts from AppConfig.songs directly rather than from the
 * list passed to its constructor. Each row shows either a server message or a song with a
 * thumbnail, a play button and a download icon. The icon's state comes from the file on disk and
 * from MainActivity's active downloads. Taps go to PlayClickListener, DownloadClickListener and
 * TouchHighlightListener, which are created fresh with the row position on each bind.
 */
package com.cybenor.melodycapp;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

class SongListAdapter extends ArrayAdapter<Song> {
    private LayoutInflater inflater;
    final MainActivity activity;

    SongListAdapter(MainActivity activity, Context context, int resource, List<Song> objects) {
        super(context, resource, objects);
        this.activity = activity;
    }

    @Override
    public int getViewTypeCount() {
        // Together with getItemViewType returning the position, this gives each row its own view
        // type. A recycled view only comes back for the same position, so message rows never
        // receive a song layout or the reverse.
        return AppConfig.songs.size();
    }

    @Override
    public Song getItem(int position) {
        return AppConfig.songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getCount() {
        try {
            // Any failure reading the list, such as a null list, counts as zero rows.
            return AppConfig.songs.size();
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Song song = AppConfig.songs.get(position);
            MainActivity.ViewHolder holder;
            if (convertView == null) {
                holder = new MainActivity.ViewHolder();
                // Rows whose duration holds "SERVERMSG" are message rows; their layout has no play
                // button or thumbnail, so those holder fields stay unset.
                if (!AppConfig.songs.get(position).getDuration().equals("SERVERMSG")) {
                    convertView = this.inflater.inflate(R.layout.resultlayout, null);
                    holder.downloadView = (ImageView) convertView.findViewById(R.id.result_play);
                    holder.titleView = (TextView) convertView.findViewById(R.id.result_title);
                    holder.artistView = (TextView) convertView.findViewById(R.id.result_description);
                    holder.albumView = (TextView) convertView.findViewById(R.id.result_size);
                    holder.playButtonView = (ImageView) convertView.findViewById(R.id.result_preview);
                    holder.thumbView = (ImageView) convertView.findViewById(R.id.imgThumb);
                } else {
                    convertView = this.inflater.inflate(R.layout.resultlayout_servermsg, null);
                    holder.downloadView = (ImageView) convertView.findViewById(R.id.result_play);
                    holder.titleView = (TextView) convertView.findViewById(R.id.result_title);
                    holder.artistView = (TextView) convertView.findViewById(R.id.result_description);
                    holder.albumView = (TextView) convertView.findViewById(R.id.result_size);
                }
                // The holder is stored as the tag so a recycled view skips the findViewById
                // lookups.
                convertView.setTag(holder);
            } else {
                holder = (MainActivity.ViewHolder) convertView.getTag();
            }
            if (AppConfig.songs.get(position).getDuration().equals("SERVERMSG")) {
                holder.titleView.setText(song.getTitle());
                holder.artistView.setText(song.getArtist());
                holder.albumView.setText(song.getAlbum());
                // Message rows show their thumb image, uncropped, in the download icon slot.
                Picasso.with(this.activity.getApplicationContext()).load(song.getThumb()).into(holder.downloadView);
            } else {
                // Only the row at selectedResultIndex scrolls its title as a marquee; a TextView
                // marquee runs only while the view is selected, hence setSelected(true).
                if (position == this.activity.selectedResultIndex) {
                    holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    holder.titleView.setSelected(true);
                } else {
                    holder.titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    holder.titleView.setSelected(false);
                }
                holder.titleView.setText(song.getTitle());
                holder.artistView.setText(song.getArtist());
                holder.albumView.setText(song.getAlbum());
                if (!song.getThumb().equals("")) {
                    // Song thumbnails are cropped to a circle by CircleTransform.
                    Picasso.with(this.activity.getApplicationContext()).load(song.getThumb()).transform(new CircleTransform()).into(holder.thumbView);
                }
                // The icon is reset on each bind so an earlier ok or downloads state does not
                // carry over.
                holder.downloadView.setImageResource(R.drawable.download);
                holder.playButtonView.setOnClickListener(new PlayClickListener(this, position, holder));
                // The title color is only set once a song is current. The current row is matched
                // by equal path values.
                if (this.activity.currentSong != null) {
                    if (this.activity.currentSong.getPath().equals(song.getPath())) {
                        holder.titleView.setTextColor(this.activity.selectedColor);
                    } else {
                        holder.titleView.setTextColor(Color.argb(255, 255, 255, 255));
                    }
                }
                // This path must match the name the downloaders build: '/' as '_'
                // (ResolveTask.songFileName), then '&', a backslash and an apostrophe as '-'
                // (FileDownloader.sanitize). For example, "A/B's" is checked as "A_B-s.mp3".
                if (AppUtils.fileExists(Environment.getExternalStorageDirectory() + AppConfig.musicFolder + FileDownloader.sanitize(ResolveTask.songFileName(AppConfig.songs.get(position).getTitle())))) {
                    // An existing file shows the ok icon and removes the click handler. A download
                    // still listed for the title replaces that icon with the downloads one.
                    holder.downloadView.setImageResource(R.drawable.ok);
                    holder.downloadView.setOnClickListener(null);
                    if (this.activity.hasDownload(AppConfig.songs.get(position).getTitle())) {
                        holder.downloadView.setImageResource(R.drawable.downloads);
                    }
                } else {
                    // Without a file, the icon gets the touch highlight and the download click
                    // handler; the downloads icon marks a title already in progress.
                    if (this.activity.hasDownload(AppConfig.songs.get(position).getTitle())) {
                        holder.downloadView.setImageResource(R.drawable.downloads);
                    }
                    holder.downloadView.setOnTouchListener(new TouchHighlightListener(this, position));
                    holder.downloadView.setOnClickListener(new DownloadClickListener(this, position, holder));
                }
            }
            return convertView;
        } catch (Exception ex) {
            // On any failure the view is returned as it stands, which is null if the failure came
            // before inflation.
            return convertView;
        }
    }
}
