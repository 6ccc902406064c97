/*
 * Renders search results from a list owned by the caller into list_song_item rows, highlighting
 * the current keyword in the title and the artist. The adapter keeps the reference it is given, so
 * it reads whatever that list holds when getView runs. The owner must call notifyDataSetChanged
 * after changing the list. setKeyword only affects rows drawn afterwards. dispose empties the
 * shared list and drops the activity, so no rows may be requested after it.
 */
package net.ixmezo.games.musicflash;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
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
 * The song list adapter
 */
public class SearchListAdapter extends BaseAdapter {

	/**
	 * The activity to use
	 */
	private Activity activity;

	/**
	 * The song list to show
	 */
	private List<Song> songList;

	/**
	 * The keyword is compared against lowercased title and artist text, so it is expected in
	 * lowercase. Null means no highlighting.
	 */
	private String keyword;

	/**
	 * Constructs the object with the specified activity and list making adapter
	 * of it
	 *
	 * @param activity
	 *            The context (display) to display
	 * @param songList
	 *            The song list to use
	 */
	public SearchListAdapter(Activity activity, List<Song> songList) {
		this.activity = activity;
		this.songList = songList;
	}

	public void setKeyword(String keyword) {
		System.out.println("Set:" + keyword);
		this.keyword = keyword;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View v, ViewGroup parent) {

		// A recycled row view is reused. A new row is inflated only when the list has none to
		// offer.
		View myView = v;
		if (myView == null) {
			myView = activity.getLayoutInflater().inflate(R.layout.list_song_item, null);
		}

		Song song = songList.get(position);
		if (song != null) {

			TextView titleText = (TextView) myView.findViewById(R.id.titleText);
			if (keyword != null) {
				System.out.println(keyword);
			} else {
				System.out.println("null");
			}

			// Only the first match is highlighted. For example, with title "Faded" and keyword
			// "ad", the index is 1, giving the parts "F", the wrapped "ad" and "ed". Each part is
			// HTML-encoded so characters such as & or < in a title show literally instead of being
			// parsed by Html.fromHtml.
			int keywordIndex = keyword == null ? -1 : song.title.toLowerCase().indexOf(keyword);
			if (keyword != null && keywordIndex > -1) {

				String taggedTitlePart1 = TextUtils.htmlEncode(song.title.substring(0, keywordIndex));
				String taggedTitlePart2 = "<font color='#A0FCFC'>" + TextUtils.htmlEncode(song.title.substring(keywordIndex, keywordIndex + keyword.length())) + "</font>";
				String taggedTitlePart3 = TextUtils.htmlEncode(song.title.substring(keywordIndex + keyword.length()));

				titleText.setText(Html.fromHtml(taggedTitlePart1 + taggedTitlePart2 + taggedTitlePart3));

			} else {
				titleText.setText(song.title);
			}
			
			TextView artistText = (TextView) myView.findViewById(R.id.artistText);
			// The artist goes through the same three-part split, reusing keywordIndex for the
			// artist text.
			keywordIndex = keyword == null ? -1 : song.artist.toLowerCase().indexOf(keyword);
			if (keyword != null && keywordIndex > -1) {

				String taggedArtistPart1 = TextUtils.htmlEncode(song.artist.substring(0, keywordIndex));
				String taggedArtistPart2 = "<font color='#A0FCFC'>" + TextUtils.htmlEncode(song.artist.substring(keywordIndex, keywordIndex + keyword.length())) + "</font>";
				String taggedArtistPart3 = TextUtils.htmlEncode(song.artist.substring(keywordIndex + keyword.length()));

				artistText.setText(Html.fromHtml(taggedArtistPart1 + taggedArtistPart2 + taggedArtistPart3));
			} else {
				artistText.setText(song.artist);				
			}

			TextView durationText = (TextView) myView.findViewById(R.id.durationText);
			// DateUtil turns the millisecond duration into display text.
			durationText.setText(DateUtil.longToTimeText(song.duration));

			ImageView songAlbumImage = (ImageView) myView.findViewById(R.id.songAlbumImage);
			// Album art is loaded from the file path, resized to 196 by 196 and center-cropped.
			// Songs without an album or path get the shared empty placeholder.
			if (song.album != null && song.album.path != null) {
				Picasso.with(activity) //
						.load(new File(song.album.path)) //
						.resize(196, 196) //
						.centerCrop() //
						.into(songAlbumImage);
			} else {
				// A recycled row may still wait for another song's art, which would replace this one.
				Picasso.with(activity).cancelRequest(songAlbumImage);
				songAlbumImage.setImageBitmap(ResourceHolder.getEmptyAlbumArt(activity));
			}
		}

		return myView;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return songList.size();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int location) {
		return songList.get(location);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int location) {
		// The id is just the row position, not the song id.
		return location;
	}

	/**
	 * Disposes all
	 */
	public void dispose() {

		// songList is the caller's own list, so this also empties the fragment's result list.
		songList.clear();

		activity = null;
	}

}
