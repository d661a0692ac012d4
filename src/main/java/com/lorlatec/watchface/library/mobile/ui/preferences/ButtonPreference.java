/*
 * Preference row that inflates phone_preference and places a Button, built in code, inside the
 * row's standard widget frame. The framework calls onCreateView to build the row, and the button
 * takes whatever touch listener setButtonOnTouchListener stored before that call.
 */
package com.lorlatec.watchface.library.mobile.ui.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorlatec.watchface.library.mobile.R;

public class ButtonPreference extends Preference {
    private Button button;
    private LinearLayout mWidgetContainer;
    private View mRowView;
    private View.OnTouchListener mListener;

    public ButtonPreference(Context context) {
        super(context);
    }

    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater viewInflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot false the row is returned without being added to parent; the caller
        // decides where the returned view goes.
        mRowView = viewInflater.inflate(R.layout.phone_preference, parent, false);
        // The layout must contain a LinearLayout with id android.R.id.widget_frame, or the cast or
        // the addView below fails.
        mWidgetContainer = (LinearLayout)mRowView.findViewById(android.R.id.widget_frame);

        // Each call builds a new button and overwrites the field, so the field refers to the
        // button of the most recently created row.
        this.button = new Button(getContext());
        // Wrap content both ways, so the button takes only the room its text needs.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The listener is read here, so setButtonOnTouchListener must be called before the row
        // view is created; later calls do not reach an existing button.
        button.setOnTouchListener(mListener);
        button.setLayoutParams(layoutParams);
        button.setBackgroundColor(0xfff44336);
        button.setTextSize(24);
        button.setText("$1.99");
        mWidgetContainer.addView(button);

        return mRowView;
    }

    /**
     * Only stores the listener for the next onCreateView.
     */
    public void setButtonOnTouchListener(View.OnTouchListener listener) {
        mListener = listener;
    }

}
