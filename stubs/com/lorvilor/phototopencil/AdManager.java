/*
 * Stand-in for the ad network (no network, house ads only). Every load answers onAdLoaded on the
 * main thread; a native ad or an ad in a layout is the given house-ad layout inflated into the
 * given container; an interstitial is the app's own countdown page, AdvertismentActivity.
 */
package com.lorvilor.phototopencil;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorvilor.phototopencil.activities.AdvertismentActivity;

import java.util.HashSet;
import java.util.Set;

public class AdManager {

    private static final Set<String> nativeAdKeys = new HashSet<>();

    public static void preloadAd(Context context, String key) {
    }

    public static void preloadInterstitialAd(Context context, String key) {
    }

    public static void loadAd(Context context, String key, AdCallback callback) {
        answer(callback);
    }

    public static void loadNativeAd(Context context, String key, AdCallback callback) {
        nativeAdKeys.add(key);
        answer(callback);
    }

    public static void loadInterstitialAd(Context context, String key, AdCallback callback) {
        answer(callback);
    }

    public static boolean isNativeAdLoaded(Context context, String key) {
        return nativeAdKeys.contains(key);
    }

    public static void showNativeAd(Context context, String key, ViewGroup container, int layoutId) {
        container.removeAllViews();
        LayoutInflater.from(context).inflate(layoutId, container, true);
    }

    public static void showAdInLayout(Context context, String key, ViewGroup container, int layoutId) {
        showNativeAd(context, key, container, layoutId);
    }

    public static void showInterstitialAd(Context context, String key) {
        context.startActivity(new Intent(context, AdvertismentActivity.class));
    }

    public static void showAd(Context context, String key) {
        showInterstitialAd(context, key);
    }

    public static void onEvent(Context context, String key) {
        showInterstitialAd(context, key);
    }

    private static void answer(final AdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdLoaded();
            }
        });
    }
}
