package com.lorvilor.phototopencil;

/**
 * A picture from the media store: its album (bucket) name and its file path.
 */
public class Photo {

    private final String bucket;
    private final String path;

    public Photo(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public String getBucket() {
        return bucket;
    }

    public String getPath() {
        return path;
    }
}
