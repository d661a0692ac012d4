/*
 * Feeds a ViewPager from an array of fragments. The pager's add, attach and detach calls are
 * batched into one FragmentTransaction, which instantiateItem and destroyItem open lazily and
 * finishUpdate commits. A page leaving the pager is detached rather than removed, so the same
 * fragment instance is attached again when that page returns.
 */
package com.lorlatec.watchface.library.mobile.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter over native fragments: page i shows fragment i of the array.
 */
public class SimplePagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    /**
     * Starts empty so getCount is 0 before setFragments is called.
     */
    private Fragment[] mFragments = new Fragment[0];
    private FragmentTransaction mCurTransaction;

    public SimplePagerAdapter(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public void setFragments(Fragment[] fragments) {
        mFragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // position must be below getCount; the instance comes straight from the array, so each
        // page reuses one fragment.
        Fragment fragment = mFragments[position];
        // A fragment detached in destroyItem is attached again; a new one is added to the pager.
        if (fragment.isDetached()) {
            mCurTransaction.attach(fragment);
        } else {
            mCurTransaction.add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Allowing state loss lets an update finish after the activity saved its state;
            // executePendingTransactions runs it at once, so fragment views exist when
            // isViewFromObject is asked.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
