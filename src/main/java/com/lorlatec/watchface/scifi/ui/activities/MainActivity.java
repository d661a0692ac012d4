/*
 * Settings screen with two tabbed pages, watch face then settings, held in a ViewPager whose page
 * and action bar tab follow each other both ways. It also requests in-app billing for one product
 * and forwards the resulting buy state to SettingsFragment, which saves a purchase through the
 * activity's Google API client. onCreate creates both fragments before it requests billing, so the
 * billing callbacks find mSettingsFragment set.
 */
package com.lorlatec.watchface.scifi.ui.activities;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.lorlatec.watchface.library.mobile.billing.ProductDetails;
import com.lorlatec.watchface.library.mobile.ui.SimplePagerAdapter;
import com.lorlatec.watchface.library.mobile.ui.activities.SmartWatchActivity;
import com.lorlatec.watchface.scifi.R;
import com.lorlatec.watchface.scifi.ui.fragments.SettingsFragment;
import com.lorlatec.watchface.scifi.ui.fragments.WatchFaceFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class MainActivity extends SmartWatchActivity {
    private SettingsFragment mSettingsFragment;
    private WatchFaceFragment mWatchfaceFragment;
    private ViewPager mViewPager;
    /**
     * One product id handed to the base class; only the first loaded product is used.
     */
    private final ArrayList<String> mInAppProducts = new ArrayList<>(Arrays.asList(
        "com.lorlatec.watchface.scifi.pro"
    ));
    private String mItemSku;
    private String mBuyPrice;
    private boolean mIsBuyShown;
    private boolean mIsBought;

    @Override
    protected void onProductsLoaded(ArrayList<ProductDetails> products, HashSet<String> boughtProducts) {
        super.onProductsLoaded(products, boughtProducts);

        if (products != null && !products.isEmpty()) {
            ProductDetails product = products.get(0);
            // Same test as in the launcher: bought when the first product's id is in
            // boughtProducts.
            boolean isBought = boughtProducts.contains(product.getProductId());
            mIsBuyShown = !isBought;
            mIsBought = isBought;
            mBuyPrice = product.getPrice();
            mItemSku = product.getProductId();


            // Billing may answer before the pager has built the fragment's screen; the fragment
            // then keeps the data and applies it when it builds the screen.
            if (mSettingsFragment != null) {
                mSettingsFragment.updateBuyData(mIsBuyShown, mIsBought, mBuyPrice, mItemSku);
            }

            // The settings store and this activity's client exist before the fragment is attached.
            if (isBought && mSettingsFragment.getPurchased() == false) {
                // Saves only a purchase the store doesn't yet record, so repeated product loads
                // don't save again.
                mSettingsFragment.savePurchased(getGoogleApiClient());
            }
        } else {
            // getPurchased reads the settings store, which needs no attached fragment; the branch
            // result is then overwritten by the reset below.
            if (mSettingsFragment.getPurchased() == true) {
                mIsBuyShown = false;
                mIsBought = true;
            } else {
                mIsBuyShown = true;
                mIsBought = false;
            }

            // Without products there is no price or sku to show, so the fragment gets an unbought
            // state with nulls.
            mIsBuyShown = true;
            mIsBought = false;
            mBuyPrice = null;
            mItemSku = null;
            if (mSettingsFragment != null) {
                mSettingsFragment.updateBuyData(mIsBuyShown, mIsBought, mBuyPrice, mItemSku);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // mBoughtProducts is the base class's set after it has handled the result; any entry in it
        // marks the app bought and is saved through the fragment.
        if (!mBoughtProducts.isEmpty()) {
            mIsBought = true;
            mIsBuyShown = false;
            mBuyPrice = null;
            mItemSku = null;
            mSettingsFragment.updateBuyData(mIsBuyShown, mIsBought, mBuyPrice, mItemSku);
            mSettingsFragment.savePurchased(getGoogleApiClient());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Created here rather than found in a layout; the pager adapter places them, and the
        // billing callbacks reach the settings one through this field.
        mSettingsFragment = new SettingsFragment();
        mWatchfaceFragment = new WatchFaceFragment();

        SimplePagerAdapter pagerAdapter = new SimplePagerAdapter(getFragmentManager());
        // Array order fixes the page indexes, 0 for the watch face and 1 for settings, matching
        // the order in which the tabs are added below.
        pagerAdapter.setFragments(new Fragment[] { mWatchfaceFragment, mSettingsFragment });

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swiping moves the tab, and the tab listener moves the pager, so both stay on the
                // same index.
                getActionBar().setSelectedNavigationItem(position);
            }
        });

        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.addTab(actionBar.newTab().setText("Home").setTabListener(mTabListener));
        actionBar.addTab(actionBar.newTab().setText("Settings").setTabListener(mTabListener));

        // Opens on the Settings page, index 1.
        mViewPager.setCurrentItem(1);
        // Billing is requested last, so the product callbacks find mSettingsFragment already set;
        // its screen may still be unbuilt then, which the fragment allows for.
        requestInAppBilling();
    }

    @Override
    protected ArrayList<String> getAvailableInAppProducts() {
        return mInAppProducts;
    }

    @Override
    protected String getFlurryKey() {
        return "YOUR_FLURRY_API_KEY";

    }

    private ActionBar.TabListener mTabListener = new ActionBar.TabListener() {
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            // Tab position maps straight to the pager index set up in onCreate.
            mViewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        }

        // Reselecting the current tab needs no page change.
        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        }
    };
}
