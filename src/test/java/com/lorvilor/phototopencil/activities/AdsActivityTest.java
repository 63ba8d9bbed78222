/*
 * Robolectric tests for three ad pages, advancing time through one shadow of the main looper.
 * AdsActivity and AdsActivity2 are checked in the same loop: they show the ad, refresh it, and
 * close. AdvertismentActivity counts down from 5 before its close image appears, while its close
 * text finishes the page at once.
 */
package com.lorvilor.phototopencil.activities;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvilor.phototopencil.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {

    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    @Test
    public void triggerAndRecommendPagesShowRefreshAndCloseTheirAd() {
        for (Class<? extends AppCompatActivity> page : new Class[]{AdsActivity.class, AdsActivity2.class}) {
            AppCompatActivity activity = Robolectric.buildActivity(page).setup().get();
            RelativeLayout container = activity.findViewById(R.id.layout_container);
            RelativeLayout ad = activity.findViewById(R.id.ad_container);
            LottieAnimationView gift = activity.findViewById(R.id.giftAnimationView);
            // 400 ms lets the page's posted work and entry animation finish before the checks.
            looper.idleFor(Duration.ofMillis(400));
            assertEquals(View.VISIBLE, container.getVisibility());
            // Exactly one ad view sits in the container, both at first and after a refresh.
            assertEquals(1, ad.getChildCount());
            assertEquals(View.GONE, gift.getVisibility());

            // Refresh slides the ad out, loads it again and brings it back in.
            activity.findViewById(R.id.iv_refresh).performClick();
            looper.idleFor(Duration.ofMillis(400));
            assertEquals(1, ad.getChildCount());
            // Full alpha and zero offset show the ad has come back fully in place after the slide.
            assertEquals(1f, container.getAlpha(), 0f);
            assertEquals(0f, container.getTranslationY(), 0f);
            assertEquals(View.GONE, gift.getVisibility());

            activity.findViewById(R.id.btn_close).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void countdownPageRevealsItsCloseAfterFiveSeconds() {
        AdvertismentActivity activity = Robolectric.buildActivity(AdvertismentActivity.class).setup().get();
        assertEquals(1, activity.adWrapper.getChildCount());
        assertEquals("5", activity.countText.getText().toString());
        assertEquals(View.GONE, activity.closeImage.getVisibility());

        // One second in, the count reads 4, and back is ignored while counting.
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals("4", activity.countText.getText().toString());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // Five more seconds carry the count past its end, so the count hides and the close image
        // shows.
        looper.idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, activity.countText.getVisibility());
        assertEquals(View.VISIBLE, activity.closeImage.getVisibility());
        activity.closeImage.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeTextWorksAtOnce() {
        AdvertismentActivity activity = Robolectric.buildActivity(AdvertismentActivity.class).setup().get();
        // The close text needs no countdown to finish the page.
        activity.closeText.performClick();
        assertTrue(activity.isFinishing());
    }
}
