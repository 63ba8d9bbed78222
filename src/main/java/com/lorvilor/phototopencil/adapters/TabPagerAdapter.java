/*
 * Pages a fixed set of fragments with their tab titles. addFragment appends to two parallel lists
 * together, so one position indexes both the matching fragment and title.
 */
package com.lorvilor.phototopencil.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabPagerAdapter
		extends FragmentPagerAdapter
{

	ArrayList<Fragment> fragments = new ArrayList<>();
	ArrayList<String>   titles    = new ArrayList<>();

	public TabPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	/**
	 * Both lists only grow, in step, which keeps their indexes matched.
	 */
	public void addFragment(Fragment fragment, String title)
	{
		fragments.add(fragment);
		titles.add(title);
	}

	@Override
	public Fragment getItem(int position)
	{
		return fragments.get(position);
	}

	@Override
	public int getCount()
	{
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return titles.get(position);
	}
}
