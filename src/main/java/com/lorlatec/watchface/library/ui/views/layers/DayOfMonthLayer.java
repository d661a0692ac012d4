/*
 * Shows the day of the month from the watch face calendar as text, building the string only when
 * the day changes. onDraw refreshes the value and passes it to the text layer before the parent
 * draws it.
 */
package com.lorlatec.watchface.library.ui.views.layers;

import android.content.Context;
import android.graphics.Canvas;

import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;
import com.lorlatec.watchface.library.ui.WatchFace;

import java.util.Calendar;

public class DayOfMonthLayer extends TextLayer
{
    private boolean mIsTestMode;
    /**
     * -1 matches no real day, so the first draw always builds the string.
     */
    private int mLastDayOfMonth = -1;
    private String mDayOfMonthString;

    public DayOfMonthLayer( Context c, ScaledDrawable sd )
    {
        super( c, sd );
    }

    private void prepareDayOfMonth( WatchFace watchFace )
    {
        Calendar calendar = watchFace.getCalendar();

        int dayOfMonth = calendar.get( Calendar.DAY_OF_MONTH );
        if ( mIsTestMode )
        {
            // Test mode moves the day with the seconds and wraps within 1 to 31: day 5 at second
            // 30 gives (5 + 30 - 1) % 31 + 1 = 4.
            dayOfMonth = ( dayOfMonth + calendar.get( Calendar.SECOND ) - 1 ) % 31 + 1;
        }

        if ( dayOfMonth != mLastDayOfMonth )
        {
            mDayOfMonthString = String.valueOf( dayOfMonth );
            mLastDayOfMonth = dayOfMonth;
        }
    }

    @Override
    public void onDraw( WatchFace watchFace, Canvas canvas )
    {
        prepareDayOfMonth( watchFace );

        setText( mDayOfMonthString );

        super.onDraw( watchFace, canvas );
    }

    public void setTestMode( boolean testMode )
    {
        mIsTestMode = testMode;
    }
}
