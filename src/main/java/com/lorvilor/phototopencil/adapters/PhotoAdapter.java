/*
 * Binds photos to tiles inflated from item_photo. Glide loads each photo's path into its tile, and
 * a tap opens CropImageActivity with that path in the "Url_Image" extra. A RequestListener logs
 * where each loaded image came from but leaves success and failure handling to Glide.
 */
package com.lorvilor.phototopencil.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorvilor.phototopencil.Photo;
import com.lorvilor.phototopencil.R;
import com.lorvilor.phototopencil.activities.CropImageActivity;

import java.util.ArrayList;

public class PhotoAdapter
	extends BaseAdapter
{

	private static String    TAG     = PhotoAdapter.class.getSimpleName();
	/**
	 * Own copy of the constructor list, filled once and never changed afterwards.
	 */
	ArrayList<Photo>       photos   = new ArrayList<Photo>();
	Context                context;
	/**
	 * Static, so each new adapter replaces the inflater shared by all instances.
	 */
	private static LayoutInflater inflater = null;

	public PhotoAdapter(Context context, ArrayList<Photo> photos)
	{
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.photos.addAll(photos);

	}

	@Override public int getCount()
	{
		return photos.size();
	}

	@Override public Object getItem(int position)
	{
		return null;
	}

	@Override public long getItemId(int position)
	{
		return 0;
	}

	@Override public View getView(final int position, View convertView, ViewGroup parent)
	{
		PhotoViewHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_photo, parent, false);
			holder = new PhotoViewHolder(convertView);
			convertView.setTag(holder);
		} else
		{
			holder = (PhotoViewHolder) convertView.getTag();
		}
		Log.e(TAG, "getView: " + photos.get(position).getPath()+"potition: "+position);
		// Returning false from both callbacks tells Glide the event was not consumed. Glide then
		// still sets the drawable into the view on success and runs its normal failure handling on
		// error.
		Glide.with(this.context).load(photos.get(position).getPath())
			.listener(new RequestListener<Drawable>()
			{
				@Override public boolean onResourceReady(Drawable resource, Object model,
					Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
				{
					return handleResourceReady(resource, model, target, dataSource, isFirstResource);
				}

				public boolean handleResourceReady(Drawable resource, Object model,
					Target<Drawable> target, DataSource dataSource, boolean isFirstResource){
					// dataSource tells where Glide got the image, such as the memory cache, the
					// disk cache or a local file.
					Log.e(TAG, "onResourceReady: "+dataSource.toString() );
					return false;
				}

				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target,
					boolean isFirstResource)
				{
					return false;
				}
			}).into(holder.image);
		// Position is captured per bind, and rebinding on recycle keeps it in step with the tile
		// shown.
		holder.image.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// The crop screen receives only the path string, not the Photo object.
				Intent intent = new Intent(PhotoAdapter.this.context,CropImageActivity.class);
				intent.putExtra("Url_Image",photos.get(position).getPath());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	class PhotoViewHolder
	{
		public       ImageView      image;

		public PhotoViewHolder(View convertView)
		{
			image = (ImageView) convertView.findViewById(R.id.iv_content);
		}
	}
}
