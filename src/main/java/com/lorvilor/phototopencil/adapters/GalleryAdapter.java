/*
 * Shows saved photo paths as gallery tiles, each with share and delete buttons, and reports image
 * taps and list changes to a GalleryListener. Delete asks for confirmation first. It then removes
 * the path from the adapter's list, hands that list to the listener, stores it under the Hawk key
 * "ListUrlOfImage" and deletes the file. Share sends the file through an ACTION_SEND intent. The
 * listener must be set before an image tap or a delete, because both call it directly.
 */
package com.lorvilor.phototopencil.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.orhanobut.hawk.Hawk;
import com.bumptech.glide.Glide;
import com.lorvilor.phototopencil.R;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter
		extends BaseAdapter
{

	public interface GalleryListener
	{
		void onImageClick(String urlImage, int position);

		void onListUpdated(ArrayList<String> list);
	}

	/**
	 * deleteItem passes this list object itself to the listener and to Hawk, so both see it after
	 * the removal.
	 */
	ArrayList<String> photoPaths = new ArrayList<>();
	Context           context;
	GalleryListener    listener;
	private static LayoutInflater inflater = null;

	public GalleryAdapter(Context context, ArrayList<String> list)
	{
		this.context = context;
		photoPaths.addAll(list);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setListener(GalleryListener listener)
	{
		this.listener = listener;
	}

	@Override
	public int getCount()
	{
		return photoPaths.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		GalleryViewHolder holder;
		if (convertView == null)
		{

			convertView = inflater.inflate(R.layout.item_gallery, parent, false);
			holder = new GalleryViewHolder(convertView);
			convertView.setTag(holder);
		} else
		{
			holder = (GalleryViewHolder) convertView.getTag();
		}
		// Click listeners are rebuilt on each bind, so the captured position matches the row
		// currently shown.
		Glide.with(this.context).load(photoPaths.get(position)).into(holder.image);
		holder.shareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				shareItem(position);
			}
		});
		holder.deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				confirmDelete(position);
			}
		});
		holder.image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onImageClick(photoPaths.get(position), position);
			}
		});

		return convertView;
	}

	class GalleryViewHolder
	{
		public       ImageView      image;
		RelativeLayout shareButton;
		RelativeLayout deleteButton;

		public GalleryViewHolder(View convertView)
		{
			image = (ImageView) convertView.findViewById(R.id.iv_content);
			deleteButton = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
			shareButton = (RelativeLayout) convertView.findViewById(R.id.rl_share);
		}

	}

	/**
	 * A position past the end is ignored, as with a stale index after the list shrank. The list is
	 * updated and persisted first, then the file is deleted, then the grid is redrawn.
	 */
	public void deleteItem(int position)
	{
		if (position < photoPaths.size())
		{
			File file = new File(photoPaths.get(position));
			photoPaths.remove(position);
			listener.onListUpdated(photoPaths);
			// This is the key saveBitmap fills, so the stored history loses this path too.
			Hawk.put("ListUrlOfImage", photoPaths);
			file.delete();
			notifyDataSetChanged();
		}

	}

	public void shareItem(final int position)
	{
		if (position < photoPaths.size())
		{
			Uri uri = Uri.fromFile(new File(photoPaths.get(position)));

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			context.startActivity(intent);

		}

	}

	/**
	 * Clears and then copies, so the caller's list stays separate from photoPaths.
	 */
	public void replaceItems(ArrayList<String> listForDisplay)
	{

		photoPaths.clear();
		photoPaths.addAll(listForDisplay);
		notifyDataSetChanged();
	}

	/**
	 * Deletion runs only on Ok; Cancel just closes the dialog.
	 */
	private void confirmDelete(final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Do you want to delete this photo ?");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				deleteItem(position);
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
