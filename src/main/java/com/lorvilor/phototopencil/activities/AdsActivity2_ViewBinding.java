/*
 * Wires the views and buttons of AdsActivity2 for ButterKnife. The constructor looks up four
 * required views by id and stores them in the activity's fields, and it routes clicks on refresh
 * and close to onClicked. unbind undoes all of this and may run only once.
 */
package com.lorvilor.phototopencil.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvilor.phototopencil.R;

public class AdsActivity2_ViewBinding implements Unbinder
{
	private AdsActivity2 target;

	private View refreshView;
	private View closeView;

	@UiThread
	public AdsActivity2_ViewBinding(AdsActivity2 target, View source)
	{
		this.target = target;

		View view;
		// findRequiredViewAsType throws if source lacks the id or the view has another type, so a
		// broken layout fails at bind time.
		target.layoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'layoutContainer'", RelativeLayout.class);
		target.adContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'adContainer'", RelativeLayout.class);
		target.lightBoxAnimation = Utils.findRequiredViewAsType(source, R.id.lightBoxAnimation, "field 'lightBoxAnimation'", LottieAnimationView.class);
		target.giftAnimationView = Utils.findRequiredViewAsType(source, R.id.giftAnimationView, "field 'giftAnimationView'", LottieAnimationView.class);
		view = Utils.findRequiredView(source, R.id.iv_refresh, "method 'onClicked'");
		refreshView = view;
		// The debouncing listener drops a second click that arrives before the first one has been
		// handled.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View clicked)
			{
				target.onClicked(clicked);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClicked'");
		closeView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View clicked)
			{
				target.onClicked(clicked);
			}
		});
	}

	@Override
	public void unbind()
	{
		AdsActivity2 target = this.target;
		if (target == null)
		{
			// target is nulled on the first unbind, so a second call throws here.
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.layoutContainer = null;
		target.adContainer = null;
		target.lightBoxAnimation = null;
		target.giftAnimationView = null;

		refreshView.setOnClickListener(null);
		refreshView = null;
		closeView.setOnClickListener(null);
		closeView = null;
	}
}
