/*
 * Feeds albums to a list view. Each row is inflated from item_album and sized to half the screen
 * width plus 10dp. It shows the album thumbnail through Glide and a "name (n pic)" caption.
 * Tapping a thumbnail posts an AlbumHolder carrying that album on the default EventBus, so any
 * subscriber receives it.
 */
package com.lorvilor.phototopencil.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvilor.phototopencil.Album;
import com.lorvilor.phototopencil.R;
import com.lorvilor.phototopencil.events.AlbumHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class AlbumAdapter
		extends BaseAdapter
{

	private static String             TAG     = AlbumAdapter.class.getSimpleName();
	public interface AlbumClickListener
	{
	}

	/**
	 * Holds its own copy of the constructor list; later changes to the caller's list do not show
	 * here.
	 */
	ArrayList<Album> albums   = new ArrayList<>();
	Context          context;
	AlbumClickListener listener;
	/**
	 * Static, so each new adapter replaces the inflater that every instance uses.
	 */
	private static LayoutInflater inflater = null;
	private int screenHeight;
	private int screenWidth;

	public AlbumAdapter(Context context, ArrayList<Album> list)
	{
		this.context = context;
		albums.addAll(list);
		Log.e(TAG, "AlbumAdapter: "+albums.size() );
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initScreenSize();
	}

	public void setListener(AlbumClickListener listener){
		this.listener = listener;
	}

	@Override
	public int getCount()
	{
		Log.e(TAG, "getCount: "+ albums.size());
		return albums.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AlbumViewHolder holder;
		if (convertView == null)
		{
			// The height is set only when a row is first inflated, and recycled rows keep it.
			// Example: width 1080px at density 3 gives 540 + 30 = 570px.
			convertView = inflater.inflate(R.layout.item_album, parent, false);
			holder = new AlbumViewHolder();
			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			params.height = screenWidth / 2 + dpToPx(10);
			Log.e("GalleryAdapter: ", "getView: " + params.height);
			convertView.setLayoutParams(params);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumb);
			holder.infoText = (TextView) convertView.findViewById(R.id.tv_info_album);
			convertView.setTag(holder);
		} else
		{
			holder = (AlbumViewHolder) convertView.getTag();
		}
		final Album album = albums.get(position);
		Glide.with(this.context).load(album.getThumbnailPath()).into(holder.thumbnail);
		holder.infoText.setText(album.getName() + " (" + album.getPhotoCount() + " pic)");
		// The listener is rebound on every getView, so a recycled row posts the album it now
		// shows.
		holder.thumbnail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlbumHolder albumHolder = new AlbumHolder();
				albumHolder.setAlbum(album);
				EventBus.getDefault().post(albumHolder);
			}
		});

		return convertView;
	}

	class AlbumViewHolder
	{
		public       ImageView thumbnail;
		public       TextView  infoText;

	}

	private void initScreenSize(){
		screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
		screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/**
	 * Scales by the system display density and truncates: 10dp at density 1.5 gives 15px, and 3dp
	 * at 1.5 gives 4px.
	 */
	public static int dpToPx(int dp)
	{
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dp * density);
	}
}
