package com.lorvilor.phototopencil.events;

import com.lorvilor.phototopencil.Album;

/**
 * EventBus event: the album whose thumbnail was tapped.
 */
public class AlbumHolder {

    private Album album;

    public Album getAlbum() {
        return album;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }
}
