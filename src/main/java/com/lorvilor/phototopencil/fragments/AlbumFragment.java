package com.lorvilor.phototopencil.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lorvilor.phototopencil.Album;
import com.lorvilor.phototopencil.Photo;
import com.lorvilor.phototopencil.R;
import com.lorvilor.phototopencil.adapters.AlbumAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * "Album" tab: the photos grouped by bucket, one cell an album, in the order the buckets first
 * appear in the shared list.
 */
public class AlbumFragment extends Fragment {

    private ArrayList<Photo> photos;

    public static AlbumFragment newInstance(ArrayList<Photo> photos) {
        AlbumFragment fragment = new AlbumFragment();
        fragment.photos = photos;
        // Kept with its list across a configuration change, when the pager reuses it.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinkedHashMap<String, Album> albums = new LinkedHashMap<>();
        for (Photo photo : photos) {
            Album album = albums.get(photo.getBucket());
            if (album == null) {
                album = new Album(photo.getBucket());
                albums.put(photo.getBucket(), album);
            }
            album.getPhotos().add(photo);
        }
        GridView gridView = (GridView) inflater.inflate(R.layout.fragment_album, container, false);
        gridView.setAdapter(new AlbumAdapter(getActivity(), new ArrayList<>(albums.values())));
        return gridView;
    }
}
