/*
 * Lets the user tint the shared working bitmap with one of seven colour overlays, or none, preview
 * the result, and save it as a JPEG. One click listener serves every colour option and the
 * toolbar's back and done buttons. Each option click resets all borders to white, marks the chosen
 * one orange and redraws a fresh copy of MainApplication's bitmap. Done takes whatever bitmap the
 * preview shows and writes it into the app folder under a numbered name. It then records the path
 * first in the Hawk list "ListUrlOfImage", asks the media scanner to index the file and opens
 * SharePhotoActivity with the path.
 */
package com.lorvilor.phototopencil.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import com.lorvilor.phototopencil.AdManager;
import com.lorvilor.phototopencil.R;
import com.lorvilor.phototopencil.application.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddColorActivity
	extends AppCompatActivity
{

	/**
	 * Preview image; the done branch reads its drawable back, so every image shown here is set
	 * through setImageBitmap to keep it a BitmapDrawable.
	 */
	ImageView effectImage;
	RelativeLayout noneLayout;
	RelativeLayout blueLayout;
	RelativeLayout greenLayout;
	RelativeLayout orangeLayout;
	RelativeLayout pinkLayout;
	RelativeLayout purpleLayout;
	RelativeLayout redLayout;
	RelativeLayout yellowLayout;

	/**
	 * Each option sits inside one of these border layouts; highlightOption swaps their background
	 * between the white and orange border drawables.
	 */
	RelativeLayout noneBorderLayout;
	RelativeLayout blueBorderLayout;
	RelativeLayout greenBorderLayout;
	RelativeLayout orangeBorderLayout;
	RelativeLayout pinkBorderLayout;
	RelativeLayout purpleBorderLayout;
	RelativeLayout redBorderLayout;
	RelativeLayout yellowBorderLayout;

	TextView noneColorText;
	TextView blueFilterText;
	TextView greenFilterText;
	TextView orangeFilterText;
	TextView pinkFilterText;
	TextView purpleFilterText;
	TextView redFilterText;
	TextView yellowFilterText;

	RelativeLayout toolbar;
	RelativeLayout backButton;
	TextView toolbarTitle;
	RelativeLayout doneButton;
	RelativeLayout nextButton;
	ImageView triggerImage;

	/**
	 * One listener is attached to all eight colour options plus back and done, and it branches on
	 * the clicked view's id.
	 */
	View.OnClickListener colorClickListener;
	/**
	 * Mutable ARGB_8888 copy shown before any option is picked.
	 */
	private Bitmap originalBitmap;
	/**
	 * Path of the JPEG written by saveBitmap; it stays null until a save succeeds, which the done
	 * branch tests.
	 */
	String outputPath;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_color);

		effectImage = (ImageView) findViewById(R.id.iv_after_effect);
		noneLayout = (RelativeLayout) findViewById(R.id.rl_none);
		blueLayout = (RelativeLayout) findViewById(R.id.rl_blue);
		greenLayout = (RelativeLayout) findViewById(R.id.rl_green);
		orangeLayout = (RelativeLayout) findViewById(R.id.rl_orange);
		pinkLayout = (RelativeLayout) findViewById(R.id.rl_pink);
		purpleLayout = (RelativeLayout) findViewById(R.id.rl_purple);
		redLayout = (RelativeLayout) findViewById(R.id.rl_red);
		yellowLayout = (RelativeLayout) findViewById(R.id.rl_yellow);

		noneBorderLayout = (RelativeLayout) findViewById(R.id.rl_border_none_color);
		blueBorderLayout = (RelativeLayout) findViewById(R.id.border_blue);
		greenBorderLayout = (RelativeLayout) findViewById(R.id.border_green);
		orangeBorderLayout = (RelativeLayout) findViewById(R.id.border_orange);
		pinkBorderLayout = (RelativeLayout) findViewById(R.id.border_pink);
		purpleBorderLayout = (RelativeLayout) findViewById(R.id.border_purple);
		redBorderLayout = (RelativeLayout) findViewById(R.id.border_red);
		yellowBorderLayout = (RelativeLayout) findViewById(R.id.border_yellow);

		noneColorText = (TextView) findViewById(R.id.tv_none_color);
		blueFilterText = (TextView) findViewById(R.id.tv_blue_filter);
		greenFilterText = (TextView) findViewById(R.id.tv_green_filter);
		orangeFilterText = (TextView) findViewById(R.id.tv_orange_filter);
		pinkFilterText = (TextView) findViewById(R.id.tv_pink_filter);
		purpleFilterText = (TextView) findViewById(R.id.tv_purple_filter);
		redFilterText = (TextView) findViewById(R.id.tv_red_filter);
		yellowFilterText = (TextView) findViewById(R.id.tv_yellow_filter);

		toolbar = (RelativeLayout) findViewById(R.id.rl_toolbar);
		backButton = (RelativeLayout) toolbar.findViewById(R.id.rl_back);
		doneButton = (RelativeLayout) toolbar.findViewById(R.id.rl_done);
		nextButton = (RelativeLayout) toolbar.findViewById(R.id.rl_next);
		toolbarTitle = (TextView) toolbar.findViewById(R.id.tv_toolbar);
		triggerImage = (ImageView) toolbar.findViewById(R.id.iv_trigger);

		colorClickListener = new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Resetting every option to white first means only the one highlighted below ends
				// up orange.
				updateBorders();
				// A new mutable copy is taken on every click, so overlays never stack: picking
				// blue then red shows only red over the untouched source. The copy is also made
				// for back and done, where it goes unused.
				Bitmap bm =MainApplication.getInstance().getBitmap().copy(Bitmap
					.Config.ARGB_8888, true);

				switch (v.getId())
				{
					case R.id.rl_none:
						highlightOption(noneBorderLayout, noneColorText, getOrangeColor());
					// None shows the plain copy with no overlay drawn.
					effectImage.setImageBitmap(bm);
						break;
					case R.id.rl_blue:
						highlightOption(blueBorderLayout, blueFilterText, getOrangeColor());
						applyColorOverlay(bm, getColorByName("blue_filter"));
						break;
					case R.id.rl_green:
						highlightOption(greenBorderLayout, greenFilterText, getOrangeColor());
						applyColorOverlay(bm, getColorByName("green_filter"));
						break;
					case R.id.rl_orange:
						highlightOption(orangeBorderLayout, orangeFilterText, getOrangeColor());
						applyColorOverlay(bm, getColorByName("orange_filter"));
						break;
					case R.id.rl_pink:
						highlightOption(pinkBorderLayout, pinkFilterText, getOrangeColor());
						applyColorOverlay(bm, getColorByName("pink_filter"));
						break;
					case R.id.rl_purple:
						highlightOption(purpleBorderLayout, purpleFilterText, getOrangeColor());
						applyColorOverlay(bm, getColorByName("purple_filter"));
						break;
					case R.id.rl_red:
						highlightOption(redBorderLayout, redFilterText, getOrangeColor());
						applyColorOverlay(bm, getColorByName("red_filter"));
						break;
					case R.id.rl_yellow:
						highlightOption(yellowBorderLayout, yellowFilterText, getOrangeColor());
						applyColorOverlay(bm, getColorByName("yellow_filter"));
						break;
					case R.id.rl_back:
						finish();
						break;
					case R.id.rl_done:
						// This is either the untinted copy or the last overlay, whichever the
						// preview currently holds.
						Bitmap result = ((BitmapDrawable) effectImage.getDrawable()).getBitmap();
						saveBitmap(result);
						// saveBitmap must run first because it sets outputPath. The path is
						// assigned only once the file is written; a failed save stays here.
						if (outputPath == null)
						{
							Toast.makeText(AddColorActivity.this, "Oops… Try again later…", Toast.LENGTH_SHORT).show();
							break;
						}
						// The file is scanned before the share screen opens so gallery apps can
						// list it.
						scanFile(outputPath);
						Intent intent = new Intent(AddColorActivity.this,SharePhotoActivity.class);
						intent.putExtra("urlOfPhoto",outputPath);
						startActivity(intent);
						AdManager.onEvent(AddColorActivity.this,"p_done");
						finish();
						// The done branch falls through into default, which only breaks, so
						// nothing more runs after finish.
						default:
						break;

				}
			}
		};
		noneLayout.setOnClickListener(colorClickListener);
		blueLayout.setOnClickListener(colorClickListener);
		greenLayout.setOnClickListener(colorClickListener);
		orangeLayout.setOnClickListener(colorClickListener);
		purpleLayout.setOnClickListener(colorClickListener);
		redLayout.setOnClickListener(colorClickListener);
		yellowLayout.setOnClickListener(colorClickListener);
		pinkLayout.setOnClickListener(colorClickListener);
		backButton.setOnClickListener(colorClickListener);
		doneButton.setOnClickListener(colorClickListener);

		// Canvas drawing needs a mutable bitmap, and copying also leaves MainApplication's bitmap
		// unchanged.
		originalBitmap =MainApplication.getInstance().getBitmap().copy(Bitmap
			.Config.ARGB_8888, true);
		effectImage.setImageBitmap(originalBitmap);

		// Makes sure the folder that saveBitmap writes into exists.
		createAppFolder();
		toolbarTitle.setText("Add color");
	}

	@Override protected void onResume()
	{
		// Set on every resume: next and the trigger icon are hidden and done is shown for this
		// screen.
		nextButton.setVisibility(View.GONE);
		doneButton.setVisibility(View.VISIBLE);
		triggerImage.setVisibility(View.GONE);
		super.onResume();
	}

	/**
	 * Draws the colour over the whole bitmap with PorterDuff OVERLAY, which blends it with the
	 * existing pixels rather than painting over them, then shows the result. src is changed in
	 * place; a null bitmap leaves the preview as it was.
	 */
	private void applyColorOverlay(Bitmap src, int color)
	{
		if (src != null)
		{
			Canvas c = new Canvas(src);
			c.drawColor(color, PorterDuff.Mode.OVERLAY);
			effectImage.setImageBitmap(src);
		}
	}
	/**
	 * Static, so it needs no activity instance. Falls back to the external storage root when Hawk
	 * holds no "dirFolder"; mkdirs also creates missing parent folders.
	 */
	public static void createAppFolder(){
		String path = Hawk.get("dirFolder", Environment.getExternalStorageDirectory().toString());
		File folder = new File(path + File.separator + "Sketchy Photo");
		if (!folder.exists())
		{
			folder.mkdirs();
		}
	}

	/**
	 * Writes result as a JPEG into the same folder createAppFolder makes, then records the path.
	 * Any exception, including the one thrown when compress returns false, is caught and printed,
	 * so a failed save leaves outputPath and the stored list as they were. A null bitmap does
	 * nothing.
	 */
	public void saveBitmap(Bitmap result)
	{

		if (result != null)
		{

			try
			{
				String path = Hawk.get("dirFolder", Environment.getExternalStorageDirectory()
					.toString());
				File folder = new File(path + File.separator + "Sketchy Photo");
				// Hawk returns the given empty list when nothing is stored yet, and
				// generateFileName turns that into a _01 name.
				ArrayList<String> listUrlImages = Hawk.get("ListUrlOfImage", new ArrayList<String>());
				String fileName = generateFileName(MainApplication.getInstance().getSharedText(),
					listUrlImages);
				File dest = new File(folder, fileName);

				FileOutputStream out = new FileOutputStream(dest);
				try
				{
					// Quality 100 is the highest JPEG quality setting. compress answers false
					// when the JPEG could not be written.
					if (!result.compress(Bitmap.CompressFormat.JPEG, 100, out))
					{
						throw new IOException("Not written: " + dest);
					}
					out.flush();
				} finally
				{
					// finally closes the stream whether compress succeeded or threw.
					out.close();
				}
				outputPath = dest.toString();
				// The new path goes to index 0, keeping the list newest first. It is stored only
				// once the file is written.
				listUrlImages.add(0, dest.toString());
				Hawk.put("ListUrlOfImage", listUrlImages);

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	// Numbers the new image after the saved images whose paths already contain the prefix
	private String generateFileName(String prefix, ArrayList<String> list)
	{
		String nameOfImage = "";
		if (list.size() > 0)
		{
			for (int i = 0; i < list.size(); i++)
			{
				if (list.get(i).contains(prefix))
				{
					int count = 1;
					for (int j = i + 1; j < list.size(); j++)
					{
						if (list.get(j).contains(prefix))
						{
							count = count + 1;
						}
					}
					nameOfImage = prefix + "_" + (count + 1) + ".jpg";
					break;
				}
				if (i == list.size() - 1)
				{
					nameOfImage = prefix + "_01.jpg";
				}
			}

		} else
		{
			nameOfImage = prefix + "_01.jpg";
		}
		Log.e("AddColorActivity", "setNameForImage: " + nameOfImage);
		return nameOfImage;
	}
	/**
	 * Puts all eight options back to the white border with white text.
	 */
	private void updateBorders()
	{
		highlightOption(noneBorderLayout, noneColorText, getWhiteColor());
		highlightOption(blueBorderLayout, blueFilterText, getWhiteColor());
		highlightOption(greenBorderLayout, greenFilterText, getWhiteColor());
		highlightOption(orangeBorderLayout, orangeFilterText, getWhiteColor());
		highlightOption(purpleBorderLayout, purpleFilterText, getWhiteColor());
		highlightOption(redBorderLayout, redFilterText, getWhiteColor());
		highlightOption(yellowBorderLayout, yellowFilterText, getWhiteColor());
		highlightOption(pinkBorderLayout, pinkFilterText, getWhiteColor());

	}
	/**
	 * The white border is chosen only when color equals the white resource exactly; any other
	 * colour, orange here, gets the orange border. The text always takes color itself.
	 */
	private void highlightOption(RelativeLayout layout, TextView textView, int color)
	{
		if (color == getColorByName("white"))
		{
			// Resources.getDrawable with a theme argument exists only from API 21, so KITKAT and
			// below go through ContextCompat.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT)
			{
				layout.setBackground(getResources().getDrawable(R.drawable.bg_white_border, null));
			} else
			{
				layout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_white_border));
			}
		} else
		{
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT)
			{
				layout.setBackground(getResources().getDrawable(R.drawable.bg_orange_border, null));
			} else
			{
				layout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_orange_border));
			}
		}
		textView.setTextColor(color);
	}
	/**
	 * Both branches read the same resource; the version check only picks which API reads it.
	 */
	private int getWhiteColor()
	{
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT)
		{
			return ResourcesCompat.getColor(getResources(), R.color.white, null);
		} else
		{
			return ContextCompat.getColor(this, R.color.white);
		}
	}

	private int getOrangeColor()
	{
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT)
		{
			return ResourcesCompat.getColor(getResources(), R.color.orange, null);
		} else
		{
			return ContextCompat.getColor(this, R.color.orange);
		}
	}

	/**
	 * Resolves the colour by resource name at run time, so names such as "blue_filter" must exist
	 * as color resources. getIdentifier gives 0 for an unknown name, and getColor then throws
	 * Resources.NotFoundException.
	 */
	private int getColorByName(String colorName)
	{
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT)
		{
			return ResourcesCompat
				.getColor(getResources(), getResources().getIdentifier(colorName, "color",
					getPackageName()), null);
		} else
		{
			return ContextCompat.getColor(this, getResources().getIdentifier(colorName, "color",
				getPackageName()));
		}
	}

	/**
	 * Broadcasts a media scan request for the file's Uri so the system indexes the new image. The
	 * logged value comes from the Hawk key "urlImage", not from path.
	 */
	private void scanFile(String path)
	{
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Log.e("AddColorActivity", "galleryAddPic: " + Hawk.get("urlImage"));
		Uri contentUri = Uri.fromFile(new File(path));
		intent.setData(contentUri);
		sendBroadcast(intent);
	}

	/**
	 * Wraps the base context with Calligraphy so the views this activity inflates get its font
	 * handling.
	 */
	@Override protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}
