package net.margaritov.preference.colorpicker;

import android.content.Context;
import android.preference.Preference;

/**
 * Preference holding an ARGB colour. A click opens CircleColorPickerDialog on the current colour;
 * the picked colour goes to the change listener and is kept when the listener accepts it.
 */
public class ColorPickerPreference extends Preference implements CircleColorPickerDialog.OnColorChangedListener {
    private int mValue;

    public ColorPickerPreference(Context context) {
        super(context);
    }

    public void setValue(int color) {
        mValue = color;
    }

    @Override
    protected void onClick() {
        // The dialog opens on mValue, which is 0, transparent black, until setValue is called.
        CircleColorPickerDialog dialog = new CircleColorPickerDialog(getContext(), mValue);
        dialog.setOnColorChangedListener(this);
        dialog.show();
    }

    @Override
    public void onColorChanged(int color) {
        // If the listener returns false, the colour is rejected and mValue stays as it was. The
        // value is held only in this field, not persisted here.
        if (callChangeListener(color)) {
            setValue(color);
        }
    }
}
