/*
 * Plain platform Dialog subclass that only forwards its context to the superclass constructor.
 */
package pl.tellezo.android.utils.widget.dialogs;

import android.app.Dialog;
import android.content.Context;

public class ColorPickerDialog extends Dialog {

    public ColorPickerDialog(final Context context) {
        super(context);
    }
}
