/*
 * Supplies the four fragments of a pager: sample list, local albums, local artists and search
 * results, at positions 0 to 3. getItem creates each fragment the first time its position is asked
 * for and keeps it in a field, so later calls on the same adapter return the same instance.
 * getCount must stay equal to the number of cases in getItem.
 */
package net.ixmezo.games.musicflash;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class PagerAdapter extends FragmentPagerAdapter {
    private SampleListFragment sampleListFragment = null;
    private LocalAlbumListFragment localAlbumListFragment = null;
    private LocalArtistListFragment localArtistListFragment = null;
    private SearchResultFragment searchResultFragment = null;


    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        switch (index) {
            case 0:
                if (sampleListFragment == null)
                    sampleListFragment = new SampleListFragment();
                return sampleListFragment;
            case 1:
                if (localAlbumListFragment == null)
                    localAlbumListFragment = new LocalAlbumListFragment();
                return localAlbumListFragment;
            case 2:
                if (localArtistListFragment == null)
                    localArtistListFragment = new LocalArtistListFragment();
                return localArtistListFragment;
            case 3:
                if (searchResultFragment == null)
                    searchResultFragment = new SearchResultFragment();
                return searchResultFragment;
        }

        // Any position outside 0 to 3 has no page and returns null.
        return null;
    }

    @Override
    public int getCount() {
        return 4;
    }

}
