/*
 * Lets the user try artistic effects on the image held by MainApplication, previews the result and
 * hands the chosen bitmap to AddColorActivity. onCreate takes a mutable copy of the shared bitmap,
 * and prepareImage turns it upright, fits it to the screen and loads it into the OpenCV source and
 * result Mats. Each effect tap highlights its icon, clears filteredBitmap and shows the loading
 * overlay. It then either sets a native filter run by SketchThread, runs the block filter on its
 * own thread or uses the original bitmap directly. Background results are posted to the UI thread
 * and kept only if effectRequest has not moved on since they started. While filteredBitmap is
 * null, waitForImage polls every 100 ms, and Next stays inert until a result is assigned.
 */
package com.lorvilor.phototopencil.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ajscape.pixatoon.lib.Filter;
import com.ajscape.pixatoon.lib.FilterManager;
import com.ajscape.pixatoon.lib.FilterType;
import com.ajscape.pixatoon.lib.Native;
import com.bumptech.glide.Glide;
import com.orhanobut.hawk.Hawk;
import com.lorvilor.phototopencil.BitmapUtils;
import com.lorvilor.phototopencil.R;
import com.lorvilor.phototopencil.application.MainApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.concurrent.atomic.AtomicBoolean;

import net.alhazmy13.imagefilter.ImageFilter;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddFilterActivity extends AppCompatActivity {

    /**
     * Shared filter registry; the current filter and the rotated flag set here are what
     * SketchThread later reads and applies.
     */
    private FilterManager filterProcessor;
    View.OnClickListener clickListener;
    /**
     * The activity's own mutable ARGB_8888 copy of the shared bitmap, at full size; the none and
     * block effects work from it.
     */
    private Bitmap originalBitmap;
    /**
     * The bitmap Next passes on. Null means a result is still pending, which keeps waitForImage
     * showing the loading overlay.
     */
    private Bitmap filteredBitmap;
    /**
     * The upright, screen-fitted image whose pixels fill sourceMat.
     */
    private Bitmap resizedBitmap;
    /**
     * The reused target that each sketch pass writes resultMat into; it has the same size as
     * resultMat.
     */
    private Bitmap resultBitmap;
    /**
     * Native pixel buffers sized to resizedBitmap. Filters read sourceMat and write resultMat.
     */
    private Mat sourceMat;
    private Mat resultMat;

    RelativeLayout noneLayout, grayPencilLayout, colorPencilLayout, grayCartoonLayout, colorCartoonLayout,
            oilPaintLayout, blockLayout, toolbarLayout, nextLayout, doneLayout, grayPencil2Layout,
            grayPencil3Layout, grayPencil4Layout, grayPencil5Layout, colorPencil2Layout, colorPencil3Layout,
            colorPencil4Layout, colorPencil5Layout, backLayout, loadingLayout;

    CircleImageView effectNone, effectGrayPencil, effectColorPencil, effectGrayPencil2, effectColorPencil2,
            effectGrayPencil3, effectColorPencil3, effectGrayPencil4, effectColorPencil4, effectGrayPencil5,
            effectColorPencil5, effectGrayCartoon, effectColorCartoon, effectOil, effectBlock;
    TextView noneEffectText, grayPencilText1, grayPencilText2, grayPencilText3, grayPencilText4, grayPencilText5,
            colorPencilText1, colorPencilText2, colorPencilText3, colorPencilText4, colorPencilText5,
            grayCartoonText, colorCartoonText, oilPaintText, blockText, toolbarText;
    ImageView afterEffectImage, triggerImage;
    ProgressBar progressBar;
    private boolean isRotated = false;
    /**
     * True when the loaded image is not wider than it is tall. Sketch results for landscape images
     * are rotated back using this flag.
     */
    boolean isPortrait;
    /**
     * The running sketch worker, or null. It is read and replaced only under the activity's lock
     * in runSketchFilter and takeRerun.
     */
    private SketchThread sketchThread;
    /**
     * Set when an effect is tapped while a sketch pass is running, so the worker loops once more
     * instead of a second thread starting.
     */
    private AtomicBoolean rerunRequested = new AtomicBoolean(false);
    /**
     * Counts the effect taps that produce a result. A background result is shown only while its
     * count is still the latest, so a slower, older effect never replaces a newer one.
     */
    private volatile int effectRequest;
    Handler handler;

    /**
     * Lays out the screen, loads the image and wires one shared click listener to every effect
     * tile and to the Back and Next buttons.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_filter);

        noneLayout = (RelativeLayout) findViewById(R.id.rl_none);
        grayPencilLayout = (RelativeLayout) findViewById(R.id.rl_gray_pencil);
        grayPencil2Layout = (RelativeLayout) findViewById(R.id.rl_gray_pencil_2);
        grayPencil3Layout = (RelativeLayout) findViewById(R.id.rl_gray_pencil_3);
        grayPencil4Layout = (RelativeLayout) findViewById(R.id.rl_gray_pencil_4);
        grayPencil5Layout = (RelativeLayout) findViewById(R.id.rl_gray_pencil_5);
        colorPencilLayout = (RelativeLayout) findViewById(R.id.rl_color_pencil);
        colorPencil2Layout = (RelativeLayout) findViewById(R.id.rl_color_pencil_2);
        colorPencil3Layout = (RelativeLayout) findViewById(R.id.rl_color_pencil_3);
        colorPencil4Layout = (RelativeLayout) findViewById(R.id.rl_color_pencil_4);
        colorPencil5Layout = (RelativeLayout) findViewById(R.id.rl_color_pencil_5);
        grayCartoonLayout = (RelativeLayout) findViewById(R.id.rl_gray_cartoon);
        colorCartoonLayout = (RelativeLayout) findViewById(R.id.rl_color_cartoon);
        oilPaintLayout = (RelativeLayout) findViewById(R.id.rl_oil_paint);
        blockLayout = (RelativeLayout) findViewById(R.id.rl_block);
        afterEffectImage = (ImageView) findViewById(R.id.iv_after_effect);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        effectNone = (CircleImageView) findViewById(R.id.iv_effect_none);
        effectColorPencil = (CircleImageView) findViewById(R.id.iv_effect_color_pencil);
        effectColorPencil2 = (CircleImageView) findViewById(R.id.iv_effect_color_pencil_2);
        effectColorPencil3 = (CircleImageView) findViewById(R.id.iv_effect_color_pencil_3);
        effectColorPencil4 = (CircleImageView) findViewById(R.id.iv_effect_color_pencil_4);
        effectColorPencil5 = (CircleImageView) findViewById(R.id.iv_effect_color_pencil_5);
        effectGrayPencil = (CircleImageView) findViewById(R.id.iv_effect_gray_pencil);
        effectGrayPencil2 = (CircleImageView) findViewById(R.id.iv_effect_gray_pencil_2);
        effectGrayPencil3 = (CircleImageView) findViewById(R.id.iv_effect_gray_pencil_3);
        effectGrayPencil4 = (CircleImageView) findViewById(R.id.iv_effect_gray_pencil_4);
        effectGrayPencil5 = (CircleImageView) findViewById(R.id.iv_effect_gray_pencil_5);
        effectGrayCartoon = (CircleImageView) findViewById(R.id.iv_effect_gray_cartoon);
        effectColorCartoon = (CircleImageView) findViewById(R.id.iv_effect_color_cartoon);
        effectOil = (CircleImageView) findViewById(R.id.iv_effect_oil);
        effectBlock = (CircleImageView) findViewById(R.id.iv_effect_block);

        noneEffectText = (TextView) findViewById(R.id.tv_none_effect);
        colorPencilText1 = (TextView) findViewById(R.id.tv_color_pencil_1);
        colorPencilText2 = (TextView) findViewById(R.id.tv_color_pencil_2);
        colorPencilText3 = (TextView) findViewById(R.id.tv_color_pencil_3);
        colorPencilText4 = (TextView) findViewById(R.id.tv_color_pencil_4);
        colorPencilText5 = (TextView) findViewById(R.id.tv_color_pencil_5);
        grayPencilText1 = (TextView) findViewById(R.id.tv_gray_pencil_1);
        grayPencilText2 = (TextView) findViewById(R.id.tv_gray_pencil_2);
        grayPencilText3 = (TextView) findViewById(R.id.tv_gray_pencil_3);
        grayPencilText4 = (TextView) findViewById(R.id.tv_gray_pencil_4);
        grayPencilText5 = (TextView) findViewById(R.id.tv_gray_pencil_5);
        grayCartoonText = (TextView) findViewById(R.id.tv_gray_cartoon);
        colorCartoonText = (TextView) findViewById(R.id.tv_color_cartoon);
        oilPaintText = (TextView) findViewById(R.id.tv_oil_paint);
        blockText = (TextView) findViewById(R.id.tv_block_effect);

        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);

        //Setting Toolbar value
        toolbarLayout = (RelativeLayout) findViewById(R.id.rl_toolbar);
        nextLayout = (RelativeLayout) toolbarLayout.findViewById(R.id.rl_next);
        doneLayout = (RelativeLayout) toolbarLayout.findViewById(R.id.rl_done);
        backLayout = (RelativeLayout) toolbarLayout.findViewById(R.id.rl_back);
        toolbarText = (TextView) toolbarLayout.findViewById(R.id.tv_toolbar);
        triggerImage = (ImageView) toolbarLayout.findViewById(R.id.iv_trigger);

        filterProcessor = FilterManager.getInstance();

        // The bitmap is copied so that later edits never touch the shared instance. If there is no
        // bitmap, the activity closes at once.
        originalBitmap = MainApplication.getInstance().getBitmap();
        if (originalBitmap != null) {
            originalBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            finish();
            return;
        }
        Log.e("AddFilterActivity", "onCreate: " + Hawk.get("UrlOfCropImage"));
        // The preview starts with the image loaded from the address stored under "UrlOfCropImage",
        // not with a filtered bitmap.
        Glide.with(this).load(Hawk.<String>get("UrlOfCropImage")).into(afterEffectImage);
        // Example: an 1200x800 image gives isPortrait false, so prepareImage turns it to 800x1200
        // and sketch results are turned back by -90 degrees.
        if (originalBitmap.getWidth() > originalBitmap.getHeight()) {
            isPortrait = false;
        } else {
            isPortrait = true;
        }
        prepareImage(originalBitmap);
        // Starting with the unfiltered copy lets Next work before any effect is chosen, which
        // matches the None highlight set below.
        filteredBitmap = originalBitmap;
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap, including Back and Next, first turns all icons and labels white; each
                // effect case then re-highlights its own tile in yellow.
                resetEffectColors();
                switch (v.getId()) {
                    case R.id.rl_none:
                        // Nulling filteredBitmap before waitForImage makes the overlay appear and
                        // polling start. The bitmap assigned a few lines later ends the polling on
                        // the next 100 ms check.
                        filteredBitmap = null;
                        waitForImage();
                        setEffectHighlight(effectNone, noneEffectText, getYellowColor());
                        // Increments the counter so that any sketch or block result still in
                        // flight is discarded when it arrives.
                        effectRequest++;
                        // Capped at 2048 pixels wide. The preview itself is reloaded from the
                        // stored address rather than from this bitmap.
                        filteredBitmap = reduceBitmap(originalBitmap);
                        Log.e("AddFilterActivity", "NoneFilter: " + originalBitmap.getHeight() + ", " + originalBitmap.getWidth());
                        Glide.with(AddFilterActivity.this).load(Hawk.<String>get("UrlOfCropImage")).into(afterEffectImage);
                        break;
                    case R.id.rl_gray_pencil:
                        filteredBitmap = null;
                        waitForImage();
                        setEffectHighlight(effectGrayPencil, grayPencilText1, getYellowColor());
                        // The texture must be handed to the native code before the filter runs.
                        // Gray and color variants with the same number share one texture.
                        loadSketchTexture(getApplicationContext().getResources(), R.drawable.sketch_texture);
                        // Only the filter type is set here. runSketchFilter then starts a worker
                        // or flags the running one to take another pass.
                        filterProcessor.setCurrentFilter(FilterType.PENCIL_SKETCH);
                        runSketchFilter();
                        break;
                    case R.id.rl_color_pencil:
                        filteredBitmap = null;
                        waitForImage();
                        setEffectHighlight(effectColorPencil, colorPencilText1, getYellowColor());
                        loadSketchTexture(getApplicationContext().getResources(), R.drawable.sketch_texture);
                        filterProcessor.setCurrentFilter(FilterType.COLOR_SKETCH);
                        runSketchFilter();
                        break;
                    case R.id.rl_gray_pencil_2:
                        filteredBitmap = null;
                        waitForImage();
                        setEffectHighlight(effectGrayPencil2, grayPencilText2, getYellowColor());
                        loadSketchTexture(getApplicationContext().getResources(), R.drawable.sketch_texture_2);
                        filterProcessor.setCurrentFilter(FilterType.PENCIL_SKETCH);
                        runSketchFilter();
                        break;
                    case R.id.rl_color_pencil_2:
                        filteredBitmap = null;
                        waitForImage();
                        setEffectHighlight(effectColorPencil2, colorPencilText2, getYellowColor());
                        loadSketchTexture(getApplicationContext().getResources(), R.drawable.sketch_texture_2);
                        filterProcessor.setCurrentFilter(FilterType.COLOR_SKETCH);
                        runSketchFilter();
                        break;
                    case R.id.rl_gray_pencil_3:
                        filteredBitmap = null;
                        waitForImage();
                        setEffectHighlight(effectGrayPencil3, grayPencilText3, getYellowColor());
                        loadSketchTexture(getApplicationContext().getResources(), R.drawable.sketch_texture_3);
                        filterProcessor.setCurrentFilter(FilterType.PENCIL_SKETCH);
                        runSketchFilter();
                        break;
                    case R.id.rl_color_pencil_3:
                        filteredBitmap = null;
                        waitForImage();
                        setEffectHighlight(effectColorPencil3, colorPencilText3, getYellowColor());
                        loadSketchTexture(getApplicationContext().getResources(), R.drawable.sketch_texture_3);
                        filterProcessor.setCurrentFilter(FilterType.COLOR_SKETCH);
                        runSketchFilter();
                        break;
                    case R.id.rl_gray_pencil_4:
                        filteredBitmap = null;
                        waitForImage();
                        setEffectHighlight(effectGrayPencil4, grayPencilText4, getYellowColor());
                        loadSketchTexture(getApplicationContext().getResources(), R.drawable.sketch_texture_4);
                        filterProcessor.setCurrentFilter(FilterType.PENCIL_SKETCH);
                        runSketchFilter();
                        break;
                    case R.id.rl_color_pencil_4:
                        filteredBitmap = null;
                        waitForImage();
                        setEffectHighlight(effectColorPencil4, colorPencilText4, getYellowColor());
                        loadSketchTexture(getApplicationContext().getResources(), R.drawable.sketch_texture_4);
                        filterProcessor.setCurrentFilter(FilterType.COLOR_SKETCH);
                        runSketchFilter();
                        break;
                    case R.id.rl_gray_pencil_5:
                        filteredBitmap = null;
                        waitForImage();
                        setEffectHighlight(effectGrayPencil5, grayPencilText5, getYellowColor());
                        loadSketchTexture(getApplicationContext().getResources(), R.drawable.sketch_texture_5);
                        filterProcessor.setCurrentFilter(FilterType.PENCIL_SKETCH);
                        runSketchFilter();
                        break;
                    case R.id.rl_color_pencil_5:
                        filteredBitmap = null;
                        waitForImage();
                        setEffectHighlight(effectColorPencil5, colorPencilText5, getYellowColor());
                        loadSketchTexture(getApplicationContext().getResources(), R.drawable.sketch_texture_5);
                        filterProcessor.setCurrentFilter(FilterType.COLOR_SKETCH);
                        runSketchFilter();
                        break;
                    case R.id.rl_gray_cartoon:
                        filteredBitmap = null;
                        waitForImage();
                        setEffectHighlight(effectGrayCartoon, grayCartoonText, getYellowColor());
                        // The cartoon and oil effects load no texture and go straight to the
                        // sketch worker.
                        filterProcessor.setCurrentFilter(FilterType.GRAY_CARTOON);
                        runSketchFilter();
                        break;
                    case R.id.rl_color_cartoon:
                        filteredBitmap = null;
                        waitForImage();
                        setEffectHighlight(effectColorCartoon, colorCartoonText, getYellowColor());
                        filterProcessor.setCurrentFilter(FilterType.COLOR_CARTOON);
                        runSketchFilter();
                        break;
                    case R.id.rl_oil_paint:
                        filteredBitmap = null;
                        waitForImage();
                        setEffectHighlight(effectOil, oilPaintText, getYellowColor());
                        filterProcessor.setCurrentFilter(FilterType.OIL_PAINT);
                        runSketchFilter();
                        break;
                    case R.id.rl_block:
                        filteredBitmap = null;
                        waitForImage();
                        setEffectHighlight(effectBlock, blockText, getYellowColor());
                        // The block effect does not use SketchThread. It runs ImageFilter on the
                        // full-size copy in a separate thread.
                        applyBlockFilter();
                        break;

                    case R.id.rl_back:
                        finish();
                        break;

                    case R.id.rl_next:
                        // While an effect is still computing, filteredBitmap is null and Next does
                        // nothing.
                        if (filteredBitmap != null) {
                            MainApplication.getInstance().setBitmap(filteredBitmap);
                            startActivity(new Intent(AddFilterActivity.this, AddColorActivity.class));
                        }
                        break;

                }
            }
        };
        noneLayout.setOnClickListener(clickListener);
        grayCartoonLayout.setOnClickListener(clickListener);
        colorCartoonLayout.setOnClickListener(clickListener);
        grayPencilLayout.setOnClickListener(clickListener);
        grayPencil2Layout.setOnClickListener(clickListener);
        grayPencil3Layout.setOnClickListener(clickListener);
        grayPencil4Layout.setOnClickListener(clickListener);
        grayPencil5Layout.setOnClickListener(clickListener);
        colorPencilLayout.setOnClickListener(clickListener);
        colorPencil2Layout.setOnClickListener(clickListener);
        colorPencil3Layout.setOnClickListener(clickListener);
        colorPencil4Layout.setOnClickListener(clickListener);
        colorPencil5Layout.setOnClickListener(clickListener);
        oilPaintLayout.setOnClickListener(clickListener);
        blockLayout.setOnClickListener(clickListener);
        nextLayout.setOnClickListener(clickListener);
        backLayout.setOnClickListener(clickListener);
        // Highlights None at start, since filteredBitmap begins as the unfiltered copy.
        setEffectHighlight(effectNone, noneEffectText, getYellowColor());
        loadFilterIcons();
        toolbarText.setText("Add filter");
    }

    /**
     * Runs on each return to this screen, including back from AddColorActivity. It hides the
     * loading overlay and the toolbar's done and trigger views, which this screen does not use.
     */
    @Override
    protected void onResume() {
        loadingLayout.setVisibility(View.GONE);
        super.onResume();
        doneLayout.setVisibility(View.GONE);
        triggerImage.setVisibility(View.GONE);
    }

    static {
        System.loadLibrary("opencv_java3");
        System.loadLibrary("image_filters");
    }

    /**
     * Decodes the drawable, converts it from RGBA to a single-channel gray Mat and passes that
     * Mat's native address to Native.setSketchTexture.
     */
    private void loadSketchTexture(Resources res, int id) {
        Bitmap sketchBitmap = BitmapFactory.decodeResource(res, id);
        // Convert the texture and hand it to the native sketch filters
        Mat sketchTexture = new Mat(sketchBitmap.getHeight(), sketchBitmap.getWidth(), CvType.CV_8UC4);
        Utils.bitmapToMat(sketchBitmap, sketchTexture);
        Mat sketchTextureGray = new Mat(sketchTexture.size(),
                CvType.CV_8UC1);
        Imgproc.cvtColor(sketchTexture, sketchTextureGray,
                Imgproc.COLOR_RGBA2GRAY);
        Native.setSketchTexture(sketchTextureGray.getNativeObjAddr());
    }

    /**
     * Screen size sets the fit. A wider-than-tall source is turned 90 degrees first so that all
     * filtering works on an upright image, and FilterManager is told whether this happened.
     */
    public void prepareImage(Bitmap source) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;
        if (source.getWidth() > source.getHeight()) {
            source = BitmapUtils.rotate(source, 90);
            isRotated = true;
            filterProcessor.setRotated(true);
        } else {
            isRotated = false;
            filterProcessor.setRotated(false);
        }
        resizedBitmap = BitmapUtils.resize(source, screenWidth, screenHeight);
        // A mutable copy with the same size and config as resizedBitmap, so matToBitmap can later
        // write resultMat into it.
        resultBitmap = resizedBitmap.copy(resizedBitmap.getConfig(), true);

        // Frees the previous native buffer before replacing it, so repeated calls do not hold onto
        // old native memory.
        if (sourceMat != null) {
            sourceMat.release();
        }
        sourceMat = new Mat(resizedBitmap.getHeight(), resizedBitmap.getWidth(), CvType.CV_8UC4);

        if (resultMat != null) {
            resultMat.release();
        }
        resultMat = new Mat(resizedBitmap.getHeight(), resizedBitmap.getWidth(), CvType.CV_8UC4);

        Utils.bitmapToMat(resizedBitmap, sourceMat);
        // Until a filter runs, the result equals the source, so a pass with no current filter
        // still yields the plain image.
        sourceMat.copyTo(resultMat);
    }

    /**
     * Only one SketchThread runs at a time. If one is running, it takes another pass and picks up
     * whatever filter is current. Otherwise any stale flag is cleared and a fresh thread starts.
     */
    public synchronized void runSketchFilter() {
        effectRequest++;
        // A running thread picks up the new filter by looping once more
        if (sketchThread != null && sketchThread.isAlive()) {
            rerunRequested.set(true);
        } else {
            rerunRequested.set(false);
            sketchThread = new SketchThread();
            sketchThread.start();
        }
    }

    /**
     * Worker that applies the current native filter and posts the result. It loops while taps keep
     * arriving during a pass.
     */
    class SketchThread extends Thread {
        @Override
        public void run() {
            do {
                // The flag is cleared at the start of each pass, so only a tap that comes during
                // this pass causes another loop.
                rerunRequested.set(false);
                // The request number is captured before the filter is read. If a tap arrives after
                // this point, the result is stale, but rerunRequested is already set and a fresh
                // pass follows.
                final int request = effectRequest;
                Filter filter = filterProcessor.getCurrentFilter();
                if (filter != null) {
                    // A scale factor below 1.0 is raised to 1.0 before every apply; a value of 1.0
                    // or more is left as it is.
                    if (filterProcessor.getScaleFactor() < 1.0) {
                        filterProcessor.setScaleFactor(1.0);
                    }
                    // When no filter is current, nothing is applied and resultBitmap keeps the
                    // pixels of the previous pass, which are still posted.
                    filter.apply(sourceMat, resultMat);
                    Utils.matToBitmap(resultMat, resultBitmap);
                }
                // Each pass hands on its own copy, so the next pass does not rewrite the pixels of
                // a bitmap already shown or passed on.
                final Bitmap passResult = resultBitmap.copy(resultBitmap.getConfig(), false);
                // The check and the assignment run on the UI thread, the same thread that
                // increments effectRequest, so the comparison sees the latest tap. Example: gray
                // pencil is tapped (request 5), then block is tapped (request 6); the pencil
                // result then finds 5 != 6 and is dropped.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (request != effectRequest) {
                            return;
                        }
                        if (!isPortrait) {
                            // For a landscape original, the upright result is turned back by -90
                            // degrees so that the stored bitmap matches the image's orientation.
                            if (passResult.getHeight() >= passResult.getWidth()) {
                                filteredBitmap = BitmapUtils.rotate(passResult, -90);
                            }
                        } else {
                            filteredBitmap = passResult;
                        }
                        Log.e("AddFilterActivity", "sketchFilter: " + filteredBitmap.getHeight() + ", " + filteredBitmap.getWidth());
                        afterEffectImage.setImageBitmap(filteredBitmap);
                    }
                });
            } while (takeRerun());
        }
    }

    /**
     * Under the lock that runSketchFilter holds, the thread either takes a pending rerun or lets go
     * of sketchThread, so a tap that comes as the thread ends starts a new one and is not lost.
     */
    private synchronized boolean takeRerun() {
        if (rerunRequested.get()) {
            return true;
        }
        sketchThread = null;
        return false;
    }

    /**
     * Its request number is taken by pre-increment on the UI thread and checked again on the UI
     * thread, so a later tap of any effect, including None, discards this result.
     */
    public void applyBlockFilter() {
        final int request = ++effectRequest;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The block result is capped at 2048 pixels wide like the none effect. It becomes
                // filteredBitmap on the UI thread, and only if no later effect was tapped.
                final Bitmap blockBitmap = reduceBitmap(
                        ImageFilter.applyFilter(originalBitmap, ImageFilter.Filter.BLOCK));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (request == effectRequest) {
                            filteredBitmap = blockBitmap;
                            afterEffectImage.setImageBitmap(filteredBitmap);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Polls on the UI thread every 100 ms. Each call creates a new Handler, and the overlay stays
     * visible until some path assigns a non-null filteredBitmap.
     */
    private void waitForImage() {
        handler = new Handler();
        Log.e("AddFilterActivity", "checkImageView: " + filteredBitmap);
        if (filteredBitmap == null) {
            loadingLayout.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitForImage();
                }
            }, 100);
        } else {
            // A non-null bitmap ends the poll chain. This call clears only the new Handler's own
            // queue, and no runnable was posted to it before this point.
            handler.removeCallbacksAndMessages(null);
            Log.e("AddFilterActivity", "checkImageView: " + progressBar.getVisibility());
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all 15 effect tiles to white so that exactly one tile can be highlighted after a tap.
     */
    private void resetEffectColors() {
        setEffectHighlight(effectNone, noneEffectText, getWhiteColor());
        setEffectHighlight(effectGrayPencil, grayPencilText1, getWhiteColor());
        setEffectHighlight(effectGrayPencil2, grayPencilText2, getWhiteColor());
        setEffectHighlight(effectGrayPencil3, grayPencilText3, getWhiteColor());
        setEffectHighlight(effectGrayPencil4, grayPencilText4, getWhiteColor());
        setEffectHighlight(effectGrayPencil5, grayPencilText5, getWhiteColor());
        setEffectHighlight(effectColorPencil, colorPencilText1, getWhiteColor());
        setEffectHighlight(effectColorPencil2, colorPencilText2, getWhiteColor());
        setEffectHighlight(effectColorPencil3, colorPencilText3, getWhiteColor());
        setEffectHighlight(effectColorPencil4, colorPencilText4, getWhiteColor());
        setEffectHighlight(effectColorPencil5, colorPencilText5, getWhiteColor());
        setEffectHighlight(effectGrayCartoon, grayCartoonText, getWhiteColor());
        setEffectHighlight(effectColorCartoon, colorCartoonText, getWhiteColor());
        setEffectHighlight(effectOil, oilPaintText, getWhiteColor());
        setEffectHighlight(effectBlock, blockText, getWhiteColor());
    }

    /**
     * The same color marks both the icon's circular border and its label.
     */
    private void setEffectHighlight(CircleImageView imageView, TextView textView, int colorValue) {
        imageView.setBorderColor(colorValue);
        textView.setTextColor(colorValue);
    }

    /**
     * Above KitKat, the color is resolved through ResourcesCompat with no theme; otherwise through
     * ContextCompat.
     */
    private int getWhiteColor() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            return ResourcesCompat.getColor(getResources(), R.color.white, null);
        } else {
            return ContextCompat.getColor(AddFilterActivity.this, R.color.white);
        }
    }

    private int getYellowColor() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            return ResourcesCompat.getColor(getResources(), R.color.yellow, null);
        } else {
            return ContextCompat.getColor(AddFilterActivity.this, R.color.yellow);
        }
    }

    /**
     * The icons are loaded by Glide from numbered drawables, in the same order as the tiles are
     * declared.
     */
    private void loadFilterIcons() {
        Glide.with(this).load(R.drawable.ic_filter_1).into(effectNone);
        Glide.with(this).load(R.drawable.ic_filter_2).into(effectGrayPencil);
        Glide.with(this).load(R.drawable.ic_filter_3).into(effectColorPencil);
        Glide.with(this).load(R.drawable.ic_filter_4).into(effectGrayPencil2);
        Glide.with(this).load(R.drawable.ic_filter_5).into(effectColorPencil2);
        Glide.with(this).load(R.drawable.ic_filter_6).into(effectGrayPencil3);
        Glide.with(this).load(R.drawable.ic_filter_7).into(effectColorPencil3);
        Glide.with(this).load(R.drawable.ic_filter_8).into(effectGrayPencil4);
        Glide.with(this).load(R.drawable.ic_filter_9).into(effectColorPencil4);
        Glide.with(this).load(R.drawable.ic_filter_10).into(effectGrayPencil5);
        Glide.with(this).load(R.drawable.ic_filter_11).into(effectColorPencil5);
        Glide.with(this).load(R.drawable.ic_filter_12).into(effectGrayCartoon);
        Glide.with(this).load(R.drawable.ic_filter_13).into(effectColorCartoon);
        Glide.with(this).load(R.drawable.ic_filter_14).into(effectOil);
        Glide.with(this).load(R.drawable.ic_filter_15).into(effectBlock);
    }

    /**
     * Wraps the base context with Calligraphy so that its font setup applies to this activity's
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Shrinks only bitmaps wider than 2048 and keeps the aspect ratio. Example: 3000x2000 gives a
     * ratio of 0.6827 and a height of 1365 after truncation. A bitmap 2048 or narrower is returned
     * as the same object.
     */
    private Bitmap reduceBitmap(Bitmap bitmap) {
        Log.e("AddFilterActivity", "reduceBitmap: " + bitmap.getHeight() + ", " + bitmap.getWidth());
        int resizeWidth = 2048;
        Bitmap reducedBitmap = bitmap;
        if (bitmap.getWidth() > resizeWidth) {
            double ratio = (double) resizeWidth / bitmap.getWidth();
            int resizeHeight = (int) (bitmap.getHeight() * ratio);
            // If scaling throws, the exception is logged and null is returned, which leaves
            // filteredBitmap null for whichever caller assigns it.
            reducedBitmap = null;
            try {
                Log.e("AddFilterActivity", "reduceBitmap: " + resizeHeight);
                reducedBitmap = Bitmap.createScaledBitmap(bitmap, resizeWidth, resizeHeight, true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("AddFilterActivity", "reduceBitmap: " + e.getMessage());
            }
        }
        return reducedBitmap;
    }
}
