/*
 * Serializable record of one track with optional album data. The fixed serialVersionUID keeps
 * saved forms readable.
 */
package net.ixmezo.games.musicflash;

import java.io.Serializable;

public class Song implements Serializable {
    private static final long serialVersionUID = 7787480673009455410L;

    public int id;
    public String title;
    public String artist;
    public String displayName;
    public long duration;
    public String data;
    public Album album;
    public boolean isAlbum = false;
    
}
