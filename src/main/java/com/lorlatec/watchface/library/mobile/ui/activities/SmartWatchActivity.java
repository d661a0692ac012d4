package com.lorlatec.watchface.library.mobile.ui.activities;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.lorlatec.watchface.library.BasicAndroidWearApplication;
import com.lorlatec.watchface.library.mobile.AndroidWearMobileApplication;
import com.lorlatec.watchface.library.mobile.R;
import com.lorlatec.watchface.library.mobile.billing.BillingResponseException;
import com.lorlatec.watchface.library.mobile.billing.ProductDetails;
import com.lorlatec.watchface.library.mobile.billing.PurchaseData;
import com.lorlatec.watchface.library.mobile.receivers.NetworkStateReceiver;
import com.lorlatec.watchface.library.mobile.services.PhoneBatteryService;
import com.lorlatec.watchface.library.mobile.weather.WeatherApiService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import pl.tellezo.android.utils.app.BaseActivity;

/**
 * Base activity of the application with Google API helpers, Billing API
 * helpers, weather starters and such.
 */
public abstract class SmartWatchActivity extends BaseActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<DataApi.DataItemResult> {
    private static final String TAG = SmartWatchActivity.class.getSimpleName();

    private static final String TAG_BILLING = "Billing";

    // request codes we use when invoking an external activity
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    /**
     * Request codes tell the two kinds of result apart in onActivityResult; the values must
     * differ.
     */
    private static final int REQUEST_BUY_PRODUCT = 1002;

    private static final String DIALOG_ERROR = "dialog_error";

    /**
     * Bundle keys and values of the In-App Billing version 3 interface; a response code of 0 means
     * success.
     */
    private static final String BILLING_RESPONSE_CODE = "RESPONSE_CODE";
    private static final String BILLING_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String BILLING_BUY_INTENT = "BUY_INTENT";

    private static final String BILLING_INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";

    private static final String BILLING_DETAILS_LIST = "DETAILS_LIST";
    private static final String BILLING_ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final int BILLING_RESPONSE_RESULT_OK = 0;

    private static final String BILLING_TYPE_INAPP = "inapp";

    // in app billing API version used for all requests
    private static final int BILLING_API_VERSION = 3;

    private final Gson mGson = new Gson();
    /**
     * Created with the activity on the main thread, so posted runnables run there and may touch
     * the UI.
     */
    private final Handler mHandler = new Handler();

    /**
     * google api client instance
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Product ids the user owns, filled by the billing query and by completed purchases. Being a
     * set, a repeated id is kept once.
     */
    protected HashSet<String> mBoughtProducts = new HashSet<String>();

    private IInAppBillingService mService;

    private ArrayList<ProductDetails> mAvailableProducts = new ArrayList<ProductDetails>();

    /**
     * Boolean to track whether the app is already resolving an error to prevent dialog box overlaps.
     */
    private boolean mResolvingError = false;

    // Set while onCreate is running
    private boolean mIsInOnCreate;

    /**
     * Billing calls below are synchronous binder calls made in this callback. Dialogs and the
     * products hook are posted to the handler, so they run after this method returns.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG_BILLING, "Service disconnected");
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG_BILLING, "Service connected");

            // Only the in-app sale type keeps the billing interface. Otherwise mService stays null
            // and onProductsLoaded is never called.
            if (BasicAndroidWearApplication.APP_TYPE == BasicAndroidWearApplication.SALE_TYPE.INAPP) {
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // Assigned before the owned products are read, so if only the second query
                    // fails, the available list is still reported.
                    mAvailableProducts = loadAvailableProducts();
                    mBoughtProducts.addAll(loadBoughtProducts());
                } catch (final RemoteException e) {
                    Log.w(TAG_BILLING, e);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showRemoteExceptionError();
                        }
                    });
                } catch (final BillingResponseException e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showIncorrectBillingResponseError(e.getResponseCode());
                        }
                    });
                } finally {
                    // Posted after any error runnable, so an error dialog is requested first. The
                    // hook is called even after a failure, with whatever the lists hold.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onProductsLoaded(mAvailableProducts, mBoughtProducts);
                        }
                    });
                }
            }
        }
    };

    /**
     * Checks if application class is AndroidWearMobileApplication
     */
    private void assertApplicationRegistered() {
        if (!(getApplication() instanceof AndroidWearMobileApplication)) {
            throw new IllegalStateException(
                    "AndroidWearMobileApplication does not exist in AndroidManifest.");
        }
    }

    /**
     * Checks if battery service is in manifest.
     */
    private void assertBatteryServiceRegistered() {
        PackageManager pm = getPackageManager();
        // An explicit component resolves only if this package declares the service, so an empty
        // list means it is not in the manifest.
        List<ResolveInfo> batteryServices = pm.queryIntentServices(
                new Intent(this, PhoneBatteryService.class), 0);
        if (batteryServices.isEmpty()) {
            throw new IllegalStateException(
                    "PhoneBatteryService does not exist in AndroidManifest.");
        }
    }

    private void assertDataLayerListenerServiceRegistered() {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> services = pm.queryIntentServices(
                new Intent("com.google.android.gms.wearable.BIND_LISTENER"), 0);
        if (services.isEmpty()) {
            throw new IllegalStateException(
                    "DataLayerListenerService does not exist in AndroidManifest.");
        }
    }

    private void assertFacebookIdSet() {
        if (TextUtils.isEmpty(getString(R.string.app_id))) {
            throw new IllegalStateException("Facebook app_id doesn't exist in strings.xml.");
        }
    }

    private void assertFacebookMetadataIsSet() {
        ApplicationInfo ai;
        try {
            ai = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // If the own package cannot be found, the metadata check is skipped rather than
            // failing.
            return;
        }
        if (ai == null || ai.metaData == null || ai.metaData.getString("com.facebook.sdk.ApplicationId") == null) {
            throw new IllegalStateException("Facebook id does not exist in metadata.");
        }
    }

    /**
     * Guards calls that must happen while the activity is being created; see onCreate for how long
     * the flag stays set.
     */
    private void assertInOnCreate() {
        if (!mIsInOnCreate) {
            throw new IllegalStateException("Method not allowed to be called outside onCreate");
        }
    }

    /**
     * Checks whether or not internet connection status is being handled with the receiver
     */
    private void assertNetworkReceiverRegistered() {
        PackageManager packageManager = getPackageManager();
        String packageName = getPackageName();

        List<ResolveInfo> broadcastReceivers = packageManager
                .queryBroadcastReceivers(new Intent(android.net.ConnectivityManager
                        .CONNECTIVITY_ACTION), 0);

        // Only receivers of this package count. A declared class that extends NetworkStateReceiver
        // ends the search; one that cannot be loaded is logged and skipped.
        for (ResolveInfo receiver : broadcastReceivers) {
            if (receiver.activityInfo != null && packageName.equals(receiver.activityInfo
                    .packageName)) {
                try {
                    // Passing false loads the class without running its static initialisers.
                    Class<?> receiverClass = Class.forName(receiver.activityInfo.name, false,
                            getClass().getClassLoader());
                    if (NetworkStateReceiver.class.isAssignableFrom(receiverClass)) {
                        return;
                    }
                } catch (ClassNotFoundException e) {
                    Log.w(TAG, e);
                }
            }
        }
        throw new IllegalStateException("NetworkStateReceiver does not exist in AndroidManifest.");
    }

    /**
     * Checks if rate us activity is in manifest.
     */
    private void assertRateUsActivityRegistered() {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> rateUsActivities = pm.queryIntentActivities(new Intent(this,
                RateUsActivity.class), 0);
        if (rateUsActivities.isEmpty()) {
            throw new IllegalStateException(
                    "RateUsActivity does not exist in AndroidManifest.");
        }
    }

    /**
     * Checks if share activity is in manifest.
     */
    private void assertShareActivityRegistered() {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> shareActivities = pm.queryIntentActivities(new Intent(this,
                ShareActivity.class), 0);
        if (shareActivities.isEmpty()) {
            throw new IllegalStateException(
                    "ShareUsActivity does not exist in AndroidManifest.");
        }
    }

    private void assertWeatherServiceRegistered() {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> weatherServices = pm.queryIntentServices(new Intent(this,
                WeatherApiService.class), 0);
        if (weatherServices.isEmpty()) {
            throw new IllegalStateException(
                    "WeatherApiService does not exist in AndroidManifest.");
        }
    }

    /**
     * Loads details of the available in app products
     */
    private ArrayList<ProductDetails> loadAvailableProducts() throws RemoteException, BillingResponseException {
        ArrayList<ProductDetails> availableProducts = new ArrayList<ProductDetails>();

        // A null or empty list from the subclass skips the query and gives an empty result.
        final ArrayList<String> inAppProducts = getAvailableInAppProducts();
        if (inAppProducts != null && !inAppProducts.isEmpty()) {
            final Bundle querySkus = new Bundle();
            querySkus.putStringArrayList(BILLING_ITEM_ID_LIST, inAppProducts);

            Bundle skuDetails = mService
                    .getSkuDetails(BILLING_API_VERSION, getPackageName(), BILLING_TYPE_INAPP,
                            querySkus);

            // A non-zero code is thrown as BillingResponseException; the caller shows it as an
            // error dialog.
            int response = skuDetails.getInt(BILLING_RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new BillingResponseException(response);
            }

            ArrayList<String> responseList = skuDetails.getStringArrayList(BILLING_DETAILS_LIST);
            for (String responseStr : responseList) {
                // Each entry is one JSON object, parsed into ProductDetails in the order returned.
                ProductDetails details = mGson.fromJson(responseStr, ProductDetails.class);
                availableProducts.add(details);
            }
        }
        return availableProducts;
    }

    /**
     * Retrieve the bought products list
     */
    private ArrayList<String> loadBoughtProducts() throws RemoteException, BillingResponseException {
        // A null continuation token asks for the first page of owned items; later pages are not
        // requested.
        Bundle ownedItems = mService
                .getPurchases(BILLING_API_VERSION, getPackageName(), BILLING_TYPE_INAPP, null);
        int response = ownedItems.getInt(BILLING_RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new BillingResponseException(response);
        }

        // The owned product ids, merged into mBoughtProducts by the caller.
        return ownedItems.getStringArrayList(BILLING_INAPP_PURCHASE_ITEM_LIST);
    }

    /**
     * Displays an error dialog which gives the user the expanded message
     */
    private void showIncorrectBillingResponseError(int errorCode) {
        showErrorDialog(BillingResponseException.getReadableResponseMessage(errorCode));
    }

    /**
     * Displays an error dialog which gives the user the RemoteException error message
     */
    private void showRemoteExceptionError() {
        showErrorDialog("Couldn't talk to Google Play");
    }

    /**
     * Displays an error dialog which gives the user a message indicating that the IntentSender was unable to send the intent
     */
    private void showSendIntentError() {
        showErrorDialog("Couldn't send message to Google Play");
    }

    /**
     * Shows the dialog requesting the services that need to be updated, otherwise displays the error code
     */
    private void showServicesErrorDialog(int errorCode) {
        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        // ErrorDialogFragment reads the code back under the same key.
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        // Show the dialog using the app's FragmentManager
        FragmentManager fragmentManager = getFragmentManager();
        dialogFragment.show(fragmentManager, "errordialog");
    }

    /**
     * Starts purchase flow for selected sku.
     */
    public void buyItem(String sku) {
        // Rejects a null sku before any billing call is made.
        if (sku == null) {
            throw new NullPointerException();
        }
        try {
            Bundle buyIntentBundle = mService
                    .getBuyIntent(BILLING_API_VERSION, getPackageName(), sku, BILLING_TYPE_INAPP,
                            null);

            PendingIntent pendingIntent = buyIntentBundle
                    .getParcelable(BILLING_BUY_INTENT);
            // The purchase result comes back in onActivityResult under REQUEST_BUY_PRODUCT.
            startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_BUY_PRODUCT,
                    new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            Log.w(TAG_BILLING, e);
        } catch (IntentSender.SendIntentException e) {
            Log.w(TAG_BILLING, e);
            showSendIntentError();
        }
    }

    /**
     * Subclasses override this to provide their in app products.
     *
     * @return List of all available in app products, or null if there are none.
     */
    protected ArrayList<String> getAvailableInAppProducts() {
        // The default offers no products, so the details query is skipped.
        return null;
    }

    /**
     * Provides an accessible reference to the Google API client for subclasses to use in their requests
     *
     * @return the Google API client instance
     */
    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            // If the error was a result of a resolution that was triggered by the app, then set mResolvingError to false,
            //   thus allowing us to make calls to the Google API client instance
            mResolvingError = false;
            // If the user chose to continue with the resolution and the client instance isn't connecting or already connected (since we are calling Connect() in the onStart method)
            if (resultCode == RESULT_OK && !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                // Try connecting the Google API client instance again since the error has been resolved
                mGoogleApiClient.connect();
            }
        } else if (requestCode == REQUEST_BUY_PRODUCT) {
            if (resultCode == RESULT_OK) {
                int responseCode = data.getIntExtra(BILLING_RESPONSE_CODE, 0);
                if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                    final String purchaseDataJson = data.getStringExtra(BILLING_INAPP_PURCHASE_DATA);
                    final PurchaseData purchase = mGson.fromJson(purchaseDataJson, PurchaseData.class);
                    // The purchase JSON's product id joins the owned set; onProductsLoaded is not
                    // called again for it.
                    mBoughtProducts.add(purchase.getProductId());
                } else {
                    showIncorrectBillingResponseError(responseCode);
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    /**
     * mResolvingError allows one resolution or error dialog at a time. It is cleared by the
     * resolution result in onActivityResult or when the dialog is dismissed.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // If the Google API client hasn't yet failed with a connection resolution error
        if (!mResolvingError) {

            // If the error can be resolved through the Play services platform
            if (connectionResult.hasResolution()) {
                mResolvingError = true;
                // Try resolving it with the provided pending intent
                try {
                    connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // If the error couldn't be resolved through the Play Services platform,
                    //   then reattempt a connection to the Wearable API
                    mGoogleApiClient.connect();
                }
            } else {
                // If we can't resolve the error, then create and show a dialog informing the user of the error
                showServicesErrorDialog(connectionResult.getErrorCode());
                // Set after the dialog is shown, so further failures are ignored until it is
                // dismissed.
                mResolvingError = true;
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every check throws IllegalStateException, so a missing manifest entry or setting stops
        // the activity in onCreate.
        assertApplicationRegistered();
        assertNetworkReceiverRegistered();
        assertWeatherServiceRegistered();
        assertDataLayerListenerServiceRegistered();
        assertFacebookIdSet();
        assertFacebookMetadataIsSet();
        assertBatteryServiceRegistered();

        // Set after the checks and before the client is built. A subclass's own onCreate, after
        // super.onCreate returns, still sees it set.
        mIsInOnCreate = true;
        // Build the Google API client instance with the Wearable API and the connection callbacks (which resides within this activity)
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
        // Launch the weather checking.
        WeatherApiService.launchWeatherChecking(this);
        // Cleared by a posted runnable, which runs only after the current onCreate has finished,
        // including the subclass part.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mIsInOnCreate = false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    /**
     * Called from the ErrorDialogFragment when the dialog is dismissed.
     */
    public void onDialogDismissed() {
        mResolvingError = false;
    }

    /**
     * Called on the main thread after each billing load attempt, even a failed one. Subclasses
     * override it to show products.
     */
    protected void onProductsLoaded(ArrayList<ProductDetails> availableProducts,
                                    HashSet<String> boughtProducts) {
        Log.i(TAG_BILLING, "Products loaded");
    }

    @Override
    public void onResult(DataApi.DataItemResult dataItemResult) {
        // This activity is the callback for DataApi item results; a failed status shows a toast.
        if (!dataItemResult.getStatus().isSuccess()) {
            Toast.makeText(this, "Couldn't talk to wear.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // showErrorDialogFragment returns false when no dialog was needed, i.e. Play services are
        // available. Only then is the client connected.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Make sure that the device has the APK's and if it doesn't, display a dialog that allows the users to download the APK's
        if (!GooglePlayServicesUtil.showErrorDialogFragment(status, this, 0)) {
            // If Google Play services is available
            if (!mResolvingError) {
                // If a resolution to a previous error wasn't attempted, then try to connect the Wearable API to the mobile app with the connection callbacks
                mGoogleApiClient.connect();
            }
        }
        // Location reporting is turned off before the analytics session starts.
        FlurryAgent.setReportLocation(false);
        FlurryAgent.onStartSession(this, getFlurryKey());
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        // Disconnecting on stop pairs with the connect in onStart.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Starts in app billing service.
     */
    protected void requestInAppBilling() {
        // Must be called during onCreate; otherwise it throws IllegalStateException.
        assertInOnCreate();

        Intent serviceIntent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        // Limits the intent to the Play Store package. Binding with an implicit service intent is
        // rejected on newer Android releases.
        serviceIntent.setPackage("com.android.vending");

        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Starts weather updates service.
     */
    protected void startWeatherUpdates() {
        WeatherApiService.startUpdates(this);
    }

    /**
     * Stops weather updates service.
     */
    protected void stopWeatherUpdates() {
        WeatherApiService.stopUpdates(this);
    }

    protected abstract String getFlurryKey();

    /**
     * A fragment to display an error dialog.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        /**
         * The public no-argument constructor lets the framework re-create the fragment. The host
         * must be a SmartWatchActivity, since onDismiss casts to it.
         */
        public ErrorDialogFragment() {
        }

        /**
         * The Play services dialog may start a resolution under REQUEST_RESOLVE_ERROR, whose
         * result lands in the activity's onActivityResult.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code from the dialog arguments
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            // Send the error code to the Google Play services utility
            //   providing it an error code, an activity to be used for resolving the issue and the request code for the activity
            return GooglePlayServicesUtil
                    .getErrorDialog(errorCode, this.getActivity(), REQUEST_RESOLVE_ERROR);
        }

        /**
         * A handler executed upon the dismissing of the dialog that will inform the parent activity that the dialog has been closed.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            ((SmartWatchActivity) getActivity()).onDialogDismissed();
        }
    }
}
