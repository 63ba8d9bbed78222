/*
 * Puts a native ad on screen over a gift animation, and on a native load failure switches to a
 * promotional interstitial. The gift animation's end listener is attached before loadAd runs. An
 * ad that loads while the animation plays is shown when it ends, and one that loads afterwards is
 * shown immediately. showAd slides the ad container in and stops the animations, and refresh runs
 * that in reverse and loads again. Every exit goes through finish, which fades the screen out.
 */
package com.lorvilor.phototopencil.activities;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.lorvilor.phototopencil.R;
import com.lorvilor.phototopencil.AdCallback;
import com.lorvilor.phototopencil.AdManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AdsActivity2 extends AppCompatActivity
{
	@BindView (R.id.layout_container)
	RelativeLayout layoutContainer;
	@BindView (R.id.ad_container)
	RelativeLayout adContainer;
	@BindView (R.id.lightBoxAnimation)
	LottieAnimationView lightBoxAnimation;
	@BindView (R.id.giftAnimationView)
	LottieAnimationView giftAnimationView;

	/**
	 * This key is shared by the native load, the loaded check and the show, so all three must
	 * match.
	 */
	private String normalRecommendKey;
	private String promoRecommendKey;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads_trigger);

		ButterKnife.bind(this);

		normalRecommendKey = "n_recommend";
		promoRecommendKey = "p_recommend";

		giftAnimationView.addAnimatorListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animator)
			{

			}

			@Override
			public void onAnimationEnd(Animator animator)
			{
				// Catches an ad that loaded while the animation still ran; if the ad is not loaded
				// yet, the load callback shows it later.
				if (AdManager.isNativeAdLoaded(AdsActivity2.this, normalRecommendKey))
				{
					showAd();
				}
			}

			@Override
			public void onAnimationCancel(Animator animator)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animator)
			{

			}
		});

		loadAd();
	}

	private void loadAd()
	{
		AdManager.loadNativeAd(this, normalRecommendKey, new AdCallback()
		{
			@Override
			public void onAdLoaded()
			{
				// While the gift animation still runs, its end listener shows the ad instead
				if (!giftAnimationView.isAnimating())
				{
					showAd();
				}
			}

			@Override
			public void onAdFailed()
			{
				// Every native failure leads to the interstitial path, and both of its callbacks
				// end the activity.
				showPromo();
			}
		});
	}

	private void showAd()
	{
		animateAdIn();
		AdManager.showNativeAd(this, normalRecommendKey, adContainer, R.layout.layout_ad_trigger);

	}

	private void showPromo()
	{
		AdManager.loadInterstitialAd(this, promoRecommendKey, new AdCallback()
		{
			@Override
			public void onAdLoaded()
			{
				AdManager.showInterstitialAd(AdsActivity2.this, promoRecommendKey);
				finish();
			}

			@Override
			public void onAdFailed()
			{
				Toast.makeText(AdsActivity2.this, "Oops… Try again later…", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	private void animateAdIn()
	{
		layoutContainer.setVisibility(View.VISIBLE);
		ViewAnimator.animate(layoutContainer).slideTopIn().duration(300).onStop(new AnimationListener.Stop()
		{
			@Override
			public void onStop()
			{
				lightBoxAnimation.setVisibility(View.GONE);
				giftAnimationView.setVisibility(View.GONE);
			}
		}).start();
		// The animations are cancelled immediately, but their views are only hidden once the 300
		// ms slide has stopped.
		lightBoxAnimation.cancelAnimation();
		giftAnimationView.cancelAnimation();
	}

	private void animateAdOut()
	{
		// Shifts the container 200 px upward and fades its alpha from 1 to 0 in 200 ms. It remains
		// VISIBLE but transparent until animateAdIn runs again.
		ViewAnimator.animate(layoutContainer).translationY(0f, -200f).alpha(1f, 0f).duration(200).start();
		lightBoxAnimation.setVisibility(View.VISIBLE);
		giftAnimationView.setVisibility(View.VISIBLE);

		lightBoxAnimation.playAnimation();
		giftAnimationView.playAnimation();
	}

	@Override
	public void finish()
	{
		super.finish();
		// 0 means no enter animation for the screen below, and fade_out is applied to this one.
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	@OnClick (value = {R.id.btn_close, R.id.iv_refresh})
	public void onClicked(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_close:
				finish();
				break;
			case R.id.iv_refresh:
				animateAdOut();
				loadAd();
				break;
		}
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Calligraphy wraps the base context so that views inflated here receive its font
		// handling.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}
