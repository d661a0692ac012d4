/*
 * Launcher screen with three buttons: one opens the settings activity, one opens Android Wear to
 * set the watch face, and one opens the store page of a pro app. It also tracks the purchase state
 * of one in-app product. onCreate binds the views, reloads the shared SettingsStore and then
 * requests billing. The billing callbacks and onActivityResult pass the product's state through
 * updateBuyData, which for in-app sale types enables the pro button only while the product is
 * unbought, and they write a purchase to the store.
 */
package com.lorlatec.watchface.scifi.ui.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlatec.watchface.library.BasicAndroidWearApplication;
import com.lorlatec.watchface.library.mobile.billing.ProductDetails;
import com.lorlatec.watchface.library.mobile.ui.activities.SmartWatchActivity;
import com.lorlatec.watchface.scifi.R;
import com.lorlatec.watchface.scifi.WatchApplication;
import com.lorlatec.watchface.scifi.model.SettingsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class LauncherActivity extends SmartWatchActivity {
    /**
     * Package id of the Android Wear companion app, used both to launch it and to build its store
     * link.
     */
    private static String AW_PACKAGE_NAME = "com.google.android.wearable.app";
    /**
     * Single product id handed to the base class by getAvailableInAppProducts; onProductsLoaded
     * reads only the first loaded product.
     */
    private final ArrayList<String> mInAppProducts = new ArrayList<>(Arrays.asList(
        "com.lorlatec.watchface.scifi.pro"
    ));
    private Button setWatchfaceBtn;
    private String mItemSku;
    private Button openSettingsBtn;
    private SettingsStore mSettingsStore;
    Button proButton;
    Button unlockSettingsButton;
    private String mBuyPrice;
    private boolean mIsBuyShown;
    private boolean mIsBought;
    TextView manualContentView;

    @Override
    protected ArrayList<String> getAvailableInAppProducts() {
        return mInAppProducts;
    }

    @Override
    protected String getFlurryKey() {
        return "YOUR_FLURRY_API_KEY";
    }

    private void startWatchface() {
        // Launching needs the app installed, since getLaunchIntentForPackage returns null
        // otherwise, so the dialog offers the store page instead.
        if (isPackageExisted(AW_PACKAGE_NAME)) {
            startActivity(getPackageManager().getLaunchIntentForPackage(AW_PACKAGE_NAME));
        } else {
            showNoAndroidWearDialog();
        }
    }

    private void showNoAndroidWearDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Can't set watch face")
                .setMessage("Android Wear isn't installed on your phone. Watch face can only be set within Android Wear. Do you want to install it now?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A market: link needs a store app to handle it; without one,
                        // startActivity throws ActivityNotFoundException, which is shown here as a
                        // toast.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + AW_PACKAGE_NAME)));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(LauncherActivity.this, "No store app found!", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(R.drawable.ic_launcher)
                .show();
    }

    public boolean isPackageExisted(String targetPackage) {
        // Starts true, and only the NameNotFoundException that getPackageInfo throws for an
        // uninstalled package turns it false.
        boolean result = true;
        PackageManager pm = getPackageManager();

        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addShortcut();
        // The layout must be set before any findViewById below, which would otherwise return null.
        setContentView(R.layout.launcher);

        manualContentView = (TextView) findViewById(R.id.user_manual_content);
        manualContentView.setMovementMethod(new ScrollingMovementMethod()); //makes this text view scrollable

        openSettingsBtn = (Button) findViewById(R.id.open_settings_button);
        openSettingsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(LauncherActivity.this, MainActivity.class));
            }
        });

        proButton = (Button) findViewById(R.id.go_pro_button);
        proButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = getPackageName();
                try {
                    // The listing opened is this app's package name with pro appended directly,
                    // e.g. a package a.b becomes a.bpro.
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName + "pro")));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(LauncherActivity.this, "No store app found!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        setWatchfaceBtn = (Button) findViewById(R.id.set_watchface);
        setWatchfaceBtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                startWatchface();
            }
        });

        // For sale types other than in-app, setButtonsAvailability(true) disables the pro button
        // at once, and updateBuyData never changes it afterwards.
        if (WatchApplication.APP_TYPE != BasicAndroidWearApplication.SALE_TYPE.INAPP) {
            setButtonsAvailability(true);
        }

        WatchApplication app = WatchApplication.getInstance();
        mSettingsStore = app.getSettingsStore();
        // Assigned and reloaded before billing is requested, so the product callback finds
        // mSettingsStore set when it calls getPurchased.
        mSettingsStore.reload(getGoogleApiClient());

        // Kept last because the billing callbacks use proButton and mSettingsStore, both bound
        // above.
        requestInAppBilling();
    }

    private void addShortcut() {
        Intent shortcutIntent = new Intent(getApplicationContext(), LauncherActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(getApplicationContext(),
                        R.drawable.ic_launcher));

        // Asks the launcher not to add a second shortcut, since onCreate sends this broadcast on
        // every creation of the activity.
        addIntent.putExtra("duplicate", false);
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }

    public void savePurchased() {
        // The flag is set first and then committed, so the committed store already holds it.
        mSettingsStore.setPurchased(true);
        mSettingsStore.commit(getGoogleApiClient());
    }

    public boolean getPurchased() {
        return mSettingsStore.getPurchased();
    }

    @Override
    protected void onProductsLoaded(ArrayList<ProductDetails> products, HashSet<String> boughtProducts) {
        super.onProductsLoaded(products, boughtProducts);

        if (products != null && !products.isEmpty()) {
            ProductDetails product = products.get(0);
            // Only the first product counts. It is bought when its id is in boughtProducts; e.g. a
            // set holding com.lorlatec.watchface.scifi.pro gives isBought true, which clears the
            // buy state and disables the pro button for in-app builds.
            boolean isBought = boughtProducts.contains(product.getProductId());
            mIsBuyShown = !isBought;
            mIsBought = isBought;
            mBuyPrice = product.getPrice();
            mItemSku = product.getProductId();

            updateBuyData(mIsBuyShown, mIsBought, mBuyPrice, mItemSku);

            // Writes only when billing reports the purchase and the store lacks it, so repeated
            // loads don't commit again.
            if (isBought && getPurchased() == false) {
                savePurchased();
            }
        } else {
            if (getPurchased() == true) {
                mIsBuyShown = false;
                mIsBought = true;
            } else {
                mIsBuyShown = true;
                mIsBought = false;
            }

            mIsBuyShown = true;
            mIsBought = false;
            // With no product loaded there is no price or sku, and the state ends unbought, which
            // re-enables the pro button for in-app builds.
            mBuyPrice = null;
            mItemSku = null;
            updateBuyData(mIsBuyShown, mIsBought, mBuyPrice, mItemSku);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs after the base class has handled the result. mBoughtProducts is the inherited set,
        // and any entry in it, not only this activity's product, marks the app bought and is
        // written to the store.
        if (!mBoughtProducts.isEmpty()) {
            mIsBought = true;
            mIsBuyShown = false;
            mBuyPrice = null;
            mItemSku = null;
            updateBuyData(mIsBuyShown, mIsBought, mBuyPrice, mItemSku);
            savePurchased();
        }
    }

    private View.OnClickListener mBuyButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mItemSku != null) {
                buyItem(mItemSku);
            } else {
                Toast toast = Toast.makeText(LauncherActivity.this, "No network!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    };

    public void updateBuyData(boolean isBuyShown, boolean isBought, String buyPrice, String itemSku) {
        mIsBuyShown = isBuyShown;
        mBuyPrice = buyPrice;
        mIsBought = isBought;
        mItemSku = itemSku;

        // Only in-app sale types tie the pro button to the purchase; other types keep the state
        // set in onCreate.
        if (WatchApplication.APP_TYPE == BasicAndroidWearApplication.SALE_TYPE.INAPP) {
            setButtonsAvailability(isBought);
        }
    }

    private void setButtonsAvailability(boolean isBought) {
        // The argument is the bought flag, so the pro button is enabled only while nothing is
        // bought; true disables it.
        proButton.setEnabled(!isBought);
    }
}
