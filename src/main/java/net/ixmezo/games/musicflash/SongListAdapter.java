/*
 * Adapts a list of Song objects to rows of an Android list view. Each row gets the title, the
 * artist, the formatted duration and album art. The list is held by reference, not copied, so
 * dispose also empties the caller's list. The activity supplies both the inflater and the Picasso
 * context.
 */
package net.ixmezo.games.musicflash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import net.ixmezo.games.musicflash.custom.ResourceHolder;
import net.ixmezo.games.musicflash.util.DateUtil;

/**
 * 音乐列表适配器
 */
public class SongListAdapter extends BaseAdapter {

    private List<Song> songList;
    private Activity activity;

    public SongListAdapter(Activity activity, List<Song> songs) {
        this.activity = activity;
        this.songList = songs;
    }

    @Override
    public int getCount() {
        return songList.size();
    }

    @Override
    public Object getItem(int location) {
        return songList.get(location);
    }

    @Override
    public long getItemId(int location) {
        // Row ids are only positions, so a song's id changes when songs are added or removed ahead
        // of it.
        return location;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled, and a new view is inflated only when the list view passes none.
        if(convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_song_item, null);
        }

        Song song = songList.get(position);
        // For a null entry the recycled view is returned unchanged and still shows whatever song
        // it held before.
        if(song != null) {

            TextView titleText = (TextView) convertView.findViewById(R.id.titleText);
            titleText.setText(song.title);

            TextView artistText = (TextView) convertView.findViewById(R.id.artistText);
            artistText.setText(song.artist);

            TextView durationText = (TextView) convertView.findViewById(R.id.durationText);
            durationText.setText(DateUtil.longToTimeText(song.duration));

            ImageView songAlbumImage = (ImageView) convertView.findViewById(R.id.songAlbumImage);
            // A recycled row may still wait for another song's art, which would replace this one.
            Picasso.with(activity).cancelRequest(songAlbumImage);
            // Negative ids get the bundled music art, and songs without an album path get the
            // empty placeholder. Only the rest load the album file through Picasso, scaled and
            // centre-cropped to 196 by 196.
            if(song.id < 0)
                songAlbumImage.setImageBitmap(ResourceHolder.getBundleMusicArt(activity));
            else if(song.album == null || song.album.path == null)
                songAlbumImage.setImageBitmap(ResourceHolder.getEmptyAlbumArt(activity));
            else {
                Picasso.with(activity)
                        .load(new File(song.album.path))
                        .resize(196, 196)
                        .centerCrop()
                        .into(songAlbumImage);
            }
        }
        
        return convertView;
    }

    public void dispose() {
        songList.clear();
        activity = null;
    }
}
