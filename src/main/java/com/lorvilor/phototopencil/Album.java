package com.lorvilor.phototopencil;

import java.util.ArrayList;

/**
 * The photos of one bucket. Its thumbnail is the first photo.
 */
public class Album {

    private final String name;
    private final ArrayList<Photo> photos = new ArrayList<>();

    public Album(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public String getThumbnailPath() {
        return photos.get(0).getPath();
    }

    public int getPhotoCount() {
        return photos.size();
    }
}
