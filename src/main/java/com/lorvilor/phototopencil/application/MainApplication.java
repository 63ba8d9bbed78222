package com.lorvilor.phototopencil.application;

import android.app.Application;
import android.graphics.Bitmap;

import com.orhanobut.hawk.Hawk;

/**
 * The app's Application. It starts the key-value storage and holds what the editing screens hand
 * on to each other: the bitmap (crop, filter, color) and the source file's name that saved
 * sketches are named after.
 */
public class MainApplication extends Application {

    private static MainApplication instance;
    private Bitmap bitmap;
    private String sharedText;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Hawk.init(this).build();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getSharedText() {
        return sharedText;
    }

    public void setSharedText(String sharedText) {
        this.sharedText = sharedText;
    }
}
