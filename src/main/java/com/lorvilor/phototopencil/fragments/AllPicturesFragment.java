package com.lorvilor.phototopencil.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lorvilor.phototopencil.Photo;
import com.lorvilor.phototopencil.R;
import com.lorvilor.phototopencil.adapters.PhotoAdapter;

import java.util.ArrayList;

/**
 * "All Pictures" tab: every photo in a grid. It keeps the list it is given, which the activity
 * fills after creating it, and reads it when the view is made.
 */
public class AllPicturesFragment extends Fragment {

    private ArrayList<Photo> photos;

    public static AllPicturesFragment newInstance(ArrayList<Photo> photos) {
        AllPicturesFragment fragment = new AllPicturesFragment();
        fragment.photos = photos;
        // Kept with its list across a configuration change, when the pager reuses it.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = (GridView) inflater.inflate(R.layout.fragment_all_pictures, container, false);
        gridView.setAdapter(new PhotoAdapter(getActivity(), photos));
        return gridView;
    }
}
