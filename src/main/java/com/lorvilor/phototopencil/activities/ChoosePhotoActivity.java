/*
 * Lets the user browse device photos in two tabs, All Pictures and Album, and open one album in an
 * overlay panel. onCreate builds the pager with both fragments over the shared photos list and
 * wires the tab, back and trigger clicks through one listener. It then fills photos from
 * MediaStore. Album clicks arrive as AlbumHolder events on the default EventBus, but only while
 * the activity is started, and showAlbum opens the panel. Back first closes the panel and only
 * then leaves the screen.
 */
package com.lorvilor.phototopencil.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.lorvilor.phototopencil.R;
import com.lorvilor.phototopencil.AdManager;
import com.lorvilor.phototopencil.adapters.PhotoAdapter;
import com.lorvilor.phototopencil.adapters.TabPagerAdapter;
import com.lorvilor.phototopencil.events.AlbumHolder;
import com.lorvilor.phototopencil.fragments.AlbumFragment;
import com.lorvilor.phototopencil.fragments.AllPicturesFragment;
import com.lorvilor.phototopencil.Album;
import com.lorvilor.phototopencil.Photo;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChoosePhotoActivity extends AppCompatActivity
{
	private static String TAG = "ChoosePhotoActivity";
	ViewPager pager;
	TabPagerAdapter pagerAdapter;
	AllPicturesFragment allPhotosFragment;
	AlbumFragment albumFragment;
	View allUnderline, albumUnderline;
	TextView allPicturesTab, albumTab;

	TextView albumNameText;
	TextView toolbarTitle;
	RelativeLayout toolbar;
	RelativeLayout tabLayout;
	RelativeLayout showMoreLayout;
	RelativeLayout doneLayout;
	RelativeLayout nextLayout;
	RelativeLayout backLayout;
	ImageView triggerImage;
	GridView photoGrid;

	PhotoAdapter photoGridAdapter;

	View.OnClickListener tabClickListener;

	/**
	 * Passed to both fragments' newInstance before loadPhotos fills it, and cleared at the start
	 * of each load.
	 */
	ArrayList<Photo> photos = new ArrayList<>();
	/**
	 * True from the moment showAlbum starts until the hide animation finishes; handleBack uses it
	 * to choose between closing the panel and finishing.
	 */
	private boolean showMoreVisible = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);

		pager = findViewById(R.id.view_pager);
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

		allPhotosFragment = AllPicturesFragment.newInstance(photos);
		pagerAdapter.addFragment(allPhotosFragment, "All Pictures");

		albumFragment = AlbumFragment.newInstance(photos);
		pagerAdapter.addFragment(albumFragment, "Album");

		pager.setAdapter(pagerAdapter);

		tabLayout = findViewById(R.id.rl_tab);
		albumTab = findViewById(R.id.tv_album);
		allPicturesTab = findViewById(R.id.tv_all_picture);

		allUnderline = findViewById(R.id.underline_1);
		albumUnderline = findViewById(R.id.underline_2);

		photoGrid = findViewById(R.id.photos_grid_view);

		showMoreLayout = findViewById(R.id.rl_showmore);
		albumNameText = findViewById(R.id.tv_album_name);

		toolbar = findViewById(R.id.rl_toolbar);
		backLayout = toolbar.findViewById(R.id.rl_back);
		triggerImage = toolbar.findViewById(R.id.iv_trigger);
		doneLayout = toolbar.findViewById(R.id.rl_done);
		nextLayout = toolbar.findViewById(R.id.rl_next);
		toolbarTitle = toolbar.findViewById(R.id.tv_toolbar);

		tabClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Page 0 is All Pictures and page 1 is Album, the order they were added in. The
				// page change listener then recolors the tabs.
				switch (view.getId())
				{
					case R.id.tv_all_picture:
						pager.setCurrentItem(0);
						break;
					case R.id.tv_album:
						pager.setCurrentItem(1);
						break;
					case R.id.rl_back:
						handleBack();
						break;
					case R.id.iv_trigger:
						openAds();
						break;
				}
			}
		};

		albumTab.setOnClickListener(tabClickListener);
		allPicturesTab.setOnClickListener(tabClickListener);
		backLayout.setOnClickListener(tabClickListener);
		triggerImage.setOnClickListener(tabClickListener);

		loadPhotos();

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				updateTabs(position);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});

		// The panel starts at scale 0 so that showAlbum's scale(1f) grows it from nothing.
		showMoreLayout.setScaleX(0);
		showMoreLayout.setScaleY(0);

		toolbarTitle.setText("Choose photo");
	}


	/**
	 * With the default thread mode this runs on whichever thread posted the event, and it touches
	 * views, so the event must be posted from the main thread.
	 */
	@Subscribe
	public void onAlbumClickedEvent(AlbumHolder holder)
	{
		Log.e(TAG, "onAlbumClickedEvent: ");
		showAlbum(holder.getAlbum());
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Registering in onStart and unregistering in onStop limits album events to the time the
		// screen is visible.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EventBus.getDefault().unregister(this);
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// Done and Next are hidden on every resume, including a return from AdsActivity.
		doneLayout.setVisibility(View.GONE);
		nextLayout.setVisibility(View.GONE);

		AdManager.preloadInterstitialAd(this, "p_done");
	}

	@Override
	public void onBackPressed()
	{
		handleBack();
	}

	private void loadPhotos()
	{
		photos.clear();
		String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATA};
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor;
		try
		{
			// Any exception from the query, such as a missing storage permission, leaves cursor
			// null and photos empty.
			cursor = managedQuery(uri, projection, null, null, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			cursor = null;
		}

		if (cursor != null && cursor.moveToFirst())
		{
			int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
			int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

			do
			{
				String bucket = cursor.getString(bucketColumn);
				String date = cursor.getString(dateColumn);

				String data = cursor.getString(dataColumn);

				// Only rows with a non-empty path to an existing file are added; bucket goes into
				// the Photo, while date is only logged.
				if (!TextUtils.isEmpty(data))
				{
					File file = new File(data);
					if (file.exists())
					{
						Log.e(TAG, "getListPhotoGallery: " + data);
						// Inserting at index 0 reverses the cursor order: rows A, B, C give the
						// list C, B, A.
						photos.add(0, new Photo(bucket, data));
					}
				}
				Log.e("ListingImages", "" + " bucket=" + bucket + "  date_taken=" + date + " image_uri=" + data);
			} while (cursor.moveToNext());
		}
	}

	private void updateTabs(int position)
	{
		// Only positions 0 and 1 change anything. The selected tab gets the "orange" color
		// resource for its text and underline, and the other tab gets grey #939393 text and the
		// bg_underline drawable.
		if (position == 0)
		{
			allPicturesTab.setTextColor(colorFromName("orange"));
			allUnderline.setBackgroundColor(colorFromName("orange"));

			albumTab.setTextColor(Color.parseColor("#939393"));

			// Newer SDKs use the theme-aware getDrawable overload, and older ones go through
			// ContextCompat.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
			{
				albumUnderline.setBackground(getResources().getDrawable(R.drawable.bg_underline, null));
			}
			else
			{
				albumUnderline.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_underline));
			}
		}
		else if (position == 1)
		{
			allPicturesTab.setTextColor(Color.parseColor("#939393"));

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
			{
				allUnderline.setBackground(getResources().getDrawable(R.drawable.bg_underline, null));
			}
			else
			{
				allUnderline.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_underline));
			}
			albumTab.setTextColor(colorFromName("orange"));

			albumUnderline.setBackgroundColor(colorFromName("orange"));
		}
	}

	private void handleBack()
	{
		Log.e(TAG, "myBackPress: ");
		// While the panel is open, back closes it instead of leaving. A second back during the 200
		// ms hide animation starts the hide again, because the flag is still true.
		if (showMoreVisible)
		{
			hideShowMore();
		}
		else
		{
			finish();
		}
	}

	private void openAds()
	{
		startActivity(new Intent(this, AdsActivity.class));
		// Fades in with no exit animation; the finish method of AdsActivity adds the matching
		// fade-out.
		overridePendingTransition(android.R.anim.fade_in, 0);
	}

	private void showAlbum(final Album album)
	{
		albumNameText.setText(album.getName());
		showMoreVisible = true;
		showMoreLayout.setVisibility(View.VISIBLE);
		// The panel scales to full size over 200 ms and only then gets its grid adapter, so the
		// album's photos are bound after the animation rather than during it.
		ViewAnimator.animate(showMoreLayout).scale(1f).duration(200).onStop(new AnimationListener.Stop()
		{
			@Override
			public void onStop()
			{
				photoGridAdapter = new PhotoAdapter(ChoosePhotoActivity.this, album.getPhotos());
				photoGrid.setAdapter(photoGridAdapter);
			}
		}).start();
	}

	public void hideShowMore()
	{
		ViewAnimator.animate(showMoreLayout).scale(0f).duration(200).onStop(new AnimationListener.Stop()
		{
			@Override
			public void onStop()
			{
				showMoreLayout.setVisibility(View.GONE);
				// The flag clears only after the shrink ends, when the panel is fully gone.
				showMoreVisible = false;
			}
		}).start();
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	// Looks up a color resource by its name
	private int colorFromName(String name)
	{
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
		{
			// getIdentifier returns 0 for an unknown name, which makes either color lookup throw
			// Resources.NotFoundException.
			return ResourcesCompat.getColor(getResources(), getResources().getIdentifier(name, "color", getPackageName()), null);
		}
		else
		{
			return ContextCompat.getColor(this, getResources().getIdentifier(name, "color", getPackageName()));
		}
	}
}
