/*
 * Alert dialog that holds a circular color wheel linked to a saturation/value bar and an opacity
 * bar, all inflated from a layout when the dialog is constructed. The wheel's current color is the
 * single value the dialog works with: getColor reads it, the Ok button sends it to the listener
 * registered through setOnColorChangedListener, and instance state saves and restores it under one
 * key. Cancel closes the dialog without notifying the listener.
 */
package net.margaritov.preference.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

/**
 * A dialog that prompts the user for the RGB values of a color.
 */
public class CircleColorPickerDialog extends AlertDialog implements ColorPicker.OnColorChangedListener {

    private ColorPicker picker;
    private OpacityBar opacityBar;
    private SVBar svBar;
    /**
     * Set by setOnColorChangedListener; the Ok handler calls it directly, so it is expected to be
     * set before the user can press Ok.
     */
    private OnColorChangedListener mListener;
    private int newColor;

    public void setOnColorChangedListener(OnColorChangedListener mListener) {
        this.mListener = mListener;
    }

    public int getColor() {
        return picker.getColor();
    }

    public CircleColorPickerDialog(Context context, int initialColor) {
        super(context);

        init(initialColor);
    }

    private void init(int color) {
        setUp(color);

    }

    private void setUp(int color) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent because setView attaches it to the dialog's own layout.
        View layout = inflater.inflate(R.layout.color_dialog_layout, null);
        setView(layout);

        picker = (ColorPicker) layout.findViewById(R.id.picker);
        svBar = (SVBar) layout.findViewById(R.id.svbar);
        opacityBar = (OpacityBar) layout.findViewById(R.id.opacitybar);

        // Linking the bars to the wheel means moving any bar changes the picker's color, which is
        // what getColor and the Ok button report.
        picker.addSVBar(svBar);
        picker.addOpacityBar(opacityBar);

        picker.setOnColorChangedListener(this);

        setTitle("Choose Color");

        setButton(BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mListener.onColorChanged(picker.getColor());
            }
        });

        setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });


        // Applied last, once the bars are linked and the listener is set, so the color is set on a
        // fully wired picker.
        picker.setColor(color);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // Saves whatever the wheel shows now, so an unconfirmed choice survives recreation of the
        // dialog.
        state.putInt("new_color", picker.getColor());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Bundle.getInt gives 0 if the key is absent, which cannot happen for a bundle produced by
        // onSaveInstanceState above.
        picker.setColor(savedInstanceState.getInt("new_color"));
    }

    @Override
    public void onColorChanged(int color) {
        newColor = picker.getColor();
    }

    /**
     * Interface definition for a callback to be invoked when a color is set.
     */
    public interface OnColorChangedListener {
        /**
         * Called when the color is set in the dialog.
         *
         * @param val The RGB value that the user picked.
         */
        public void onColorChanged(int val);
    }
}
