/*
 * Shows the "n_start" native ad with a five-second countdown, after which a close image replaces
 * the count. Back is blocked until that happens, but the close text finishes the activity at any
 * time.
 */
package com.lorvilor.phototopencil.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvilor.phototopencil.R;
import com.lorvilor.phototopencil.AdManager;

public class AdvertismentActivity extends AppCompatActivity
{
	TextView closeText;
	TextView countText;
	ImageView closeImage;
	RelativeLayout adWrapper;
	/**
	 * Countdown value: the text shows 5, then 4 down to 0 one second apart. At 0 the count is
	 * hidden and the close image is shown, about five seconds after onCreate.
	 */
	int secondsLeft = 5;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisment);

		this.closeText = findViewById(R.id.tv_close);
		this.countText = findViewById(R.id.tv_count);
		this.closeImage = findViewById(R.id.iv_close);
		this.adWrapper = findViewById(R.id.ad_layout_wrapper);


		countText.setText(String.valueOf(secondsLeft));

		closeText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});

		closeImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});

		AdManager.showNativeAd(this, "n_start", adWrapper, R.layout.layout_normal_ads);
		// Started once here, not on each resume, so a pause and resume adds no second countdown.
		startCountdown();
	}

	@Override
	public void onBackPressed()
	{
		// Back is ignored until the countdown has revealed the close button
		if (closeImage.getVisibility() == View.VISIBLE)
		{
			super.onBackPressed();
		}
	}

	private void startCountdown()
	{
		// Each tick posts one new delayed runnable on this thread's Handler rather than using a
		// repeating timer, so only one tick is pending at a time.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				secondsLeft--;
				countText.setText(String.valueOf(secondsLeft));

				if (secondsLeft > 0)
				{
					startCountdown();
				}
				else
				{
					countText.setVisibility(View.GONE);
					closeImage.setVisibility(View.VISIBLE);
				}
			}
		}, 1000);
	}
}
