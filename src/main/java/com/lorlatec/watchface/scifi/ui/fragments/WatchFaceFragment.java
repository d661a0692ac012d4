/*
 * Shows a scaled watch image and two store buttons, one opening this app's own store page for
 * rating and one opening a developer page. onCreateView inflates the layout and keeps the three
 * views, and onActivityCreated, which the lifecycle calls afterwards, fills the image and attaches
 * the click handlers.
 */
package com.lorlatec.watchface.scifi.ui.fragments;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;
import com.lorlatec.watchface.scifi.R;

public class WatchFaceFragment extends Fragment {

    /**
     * Set in onCreateView; onActivityCreated relies on them being non-null.
     */
    private ImageView watchImage;
    private Button moreFacesBtn;
    private Button rateUsBtn;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ScaledDrawable is fetched per activity and supplies the watch icon drawable.
        watchImage.setImageDrawable(ScaledDrawable.getInstance(getActivity()).getIcWatch());

        rateUsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A market: URI needs a store app that handles it; with none installed,
                // startActivity throws ActivityNotFoundException and a toast says so.
                String storeUrl = "market://details?id=" + getActivity().getApplicationContext().getPackageName();
                try {
                    startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(storeUrl)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "No store app found!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        moreFacesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String storeUrl = "https://play.google.com/store/apps/developer?id=ExampleDeveloper";
                // An https URL, unlike the market: one above, can also be opened by a browser.
                startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(storeUrl)));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the fragment manager adds the returned view to the container
        // itself.
        View wrappedView = inflater.inflate(R.layout.watchface_fragment, container, false);

        watchImage = (ImageView) wrappedView.findViewById(R.id.watch_ads);
        moreFacesBtn = (Button) wrappedView.findViewById(R.id.more_apps);
        rateUsBtn = (Button) wrappedView.findViewById(R.id.review);

        return wrappedView;
    }
}
