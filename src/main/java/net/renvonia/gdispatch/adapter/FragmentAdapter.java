package net.renvonia.gdispatch.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** Pager adapter over a list of fragments and their titles. */
public class FragmentAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> mFragments = new ArrayList<>();
	private ArrayList<String> mTitles = new ArrayList<>();

	public FragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public void FragmentAdapterSetData(ArrayList<Fragment> fragments, ArrayList<String> titles) {
		mFragments = fragments;
		mTitles = titles;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.get(position);
	}
}
