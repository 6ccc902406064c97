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

/**
 * Grid cells for the album and artist tabs. Each `Song` is one album or artist: `title` is its
 * name and `artist` the subtitle (the album's artist, or the artist's song count); an album's
 * `album.path` is its cover art.
 */
public class GridItemAdapter extends BaseAdapter {

	public enum Type {
		ALBUM, ARTIST
	}

	private Activity activity;
	private List<Song> itemList;
	private Type type;

	/**
	 * The list is kept by reference, not copied, so dispose() empties the caller's list too.
	 */
	public GridItemAdapter(Activity activity, List<Song> items, Type type) {
		this.activity = activity;
		this.itemList = items;
		this.type = type;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int location) {
		return itemList.get(location);
	}

	@Override
	public long getItemId(int location) {
		// The position serves as the id, so an id stays with its position and not with its item
		// when the list changes.
		return location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflated only when the grid has no cell to reuse; a reused cell keeps its old text
			// and art until they are set below.
			convertView = activity.getLayoutInflater().inflate(R.layout.grid_item, parent, false);
		}

		Song item = itemList.get(position);

		TextView titleText = (TextView) convertView.findViewById(R.id.gridTitleText);
		titleText.setText(item.title);

		TextView subtitleText = (TextView) convertView.findViewById(R.id.gridSubtitleText);
		subtitleText.setText(item.artist);

		ImageView artImage = (ImageView) convertView.findViewById(R.id.gridArtImage);
		// Only albums have cover art; artists always show the empty art.
		if (type == Type.ALBUM && item.album != null && item.album.path != null) {
			// The tag lets cancelLoading() cancel every load this adapter started; the art is
			// resized to 196 by 196 and cropped to fill it.
			Picasso.with(activity)
					.load(new File(item.album.path))
					.resize(196, 196)
					.centerCrop()
					.tag(this)
					.into(artImage);
		} else {
			// A recycled cell may still wait for another album's art, which would replace this one.
			Picasso.with(activity).cancelRequest(artImage);
			artImage.setImageBitmap(ResourceHolder.getEmptyAlbumArt(activity));
		}

		return convertView;
	}

	/**
	 * Cancels the art loads still pending, e.g. when the song list replaces the grid.
	 */
	public void cancelLoading() {
		Picasso.with(activity).cancelTag(this);
	}

	/**
	 * Clears the fragment's list as well, since it is the same list object; the adapter must not
	 * be used afterwards.
	 */
	public void dispose() {
		itemList.clear();
		activity = null;
	}

}
