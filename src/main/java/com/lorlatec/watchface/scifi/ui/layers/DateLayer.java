/*
 * Shows the date as three stacked image rows (day of week, month and day of month) held in a
 * CompoundBasicLayer that this wrapper wraps. Each draw reads the face's calendar and looks up a
 * scaled drawable for each field through three switch tables. It hands each drawable to its row
 * and then lets the base draw the compound. setLayersPosition places the three rows at fixed
 * fractions of the face size.
 */
package com.lorlatec.watchface.scifi.ui.layers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.lorlatec.watchface.library.model.Quadrant;
import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;
import com.lorlatec.watchface.library.ui.WatchFace;
import com.lorlatec.watchface.library.ui.views.layers.CompoundBasicLayer;
import com.lorlatec.watchface.library.ui.views.layers.DrawableLayer;
import com.lorlatec.watchface.library.ui.views.layers.WrapperLayer;
import com.lorlatec.watchface.scifi.R;

import java.util.Calendar;

public class DateLayer extends WrapperLayer {
	private ScaledDrawable mScaledDrawable;
	/**
	 * Holds the day of month last read from the calendar. It is -1 until the first draw, and no
	 * day lookup matches that value.
	 */
	private int mLastDayOfMonth = -1;

	private DrawableLayer mBgLayer, mDayOfWeekLayer,mDayOfMonthLayer,mMonthLayer;
	private CompoundBasicLayer mCompoundLayer;

	public DateLayer(ScaledDrawable scaledDrawable, Context context) {
		mScaledDrawable = scaledDrawable;
		// The three rows are added in display order (day of week, month, day of month) and all
		// share the BOTTOM quadrant. None of them has a drawable until onDraw runs.
		mCompoundLayer = new CompoundBasicLayer();

        //Day of week
		mDayOfWeekLayer = new DrawableLayer(scaledDrawable);
		mDayOfWeekLayer.setQuadrant(Quadrant.BOTTOM);
		mCompoundLayer.addLayer(mDayOfWeekLayer);

        //Month
        mMonthLayer = new DrawableLayer(scaledDrawable);
		mMonthLayer.setQuadrant(Quadrant.BOTTOM);
		mCompoundLayer.addLayer(mMonthLayer);

        //Day of month
		mDayOfMonthLayer = new DrawableLayer(scaledDrawable);
		mDayOfMonthLayer.setQuadrant(Quadrant.BOTTOM);
		mCompoundLayer.addLayer(mDayOfMonthLayer);

		// The compound is wrapped only after all three rows have been added.
		setWrappedLayer(mCompoundLayer);
	}

	/**
	 * Maps a Calendar.DAY_OF_WEEK value, 1 for SUNDAY through 7 for SATURDAY, to its image. Any
	 * other value leaves the result null.
	 */
	private Drawable getDayOfWeekDrawable(ScaledDrawable scaledDrawable, int dayOfWeek) {
		Drawable drawable = null;
		switch (dayOfWeek) {
			case Calendar.SUNDAY:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_sun);
				break;
			case Calendar.MONDAY:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_mon);
				break;
			case Calendar.TUESDAY:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_tue);
				break;
			case Calendar.WEDNESDAY:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_wed);
				break;
			case Calendar.THURSDAY:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_thu);
				break;
			case Calendar.FRIDAY:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_fri);
				break;
			case Calendar.SATURDAY:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_sat);
				break;
		}
		return drawable;
	}

	/**
	 * Calendar.MONTH is zero-based, so JANUARY is 0 and DECEMBER is 11. A value outside that
	 * range, such as UNDECIMBER, returns null.
	 */
	private Drawable getMonthDrawable(ScaledDrawable scaledDrawable, int month) {
		Drawable drawable = null;
		switch (month) {
			case Calendar.JANUARY:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_jan);
				break;
			case Calendar.FEBRUARY:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_feb);
				break;
			case Calendar.MARCH:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_mar);
				break;
			case Calendar.APRIL:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_apr);
				break;
			case Calendar.MAY:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_may);
				break;
			case Calendar.JUNE:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_jun);
				break;
			case Calendar.JULY:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_jul);
				break;
			case Calendar.AUGUST:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_aug);
				break;
			case Calendar.SEPTEMBER:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_sep);
				break;
			case Calendar.OCTOBER:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_oct);
				break;
			case Calendar.NOVEMBER:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_nov);
				break;
			case Calendar.DECEMBER:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_dec);
				break;
		}
		return drawable;
	}

	/**
	 * Day numbers 1 to 31 map one-to-one to their images. Any other value, including the initial
	 * -1, returns null.
	 */
	private Drawable getDayOfMonthDrawable(ScaledDrawable scaledDrawable, int day) {
		Drawable drawable = null;
		switch (day) {
			case 1:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_1);
				break;

			case 2:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_2);
				break;

			case 3:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_3);
				break;

			case 4:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_4);
				break;

			case 5:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_5);
				break;

			case 6:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_6);
				break;

			case 7:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_7);
				break;

			case 8:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_8);
				break;

			case 9:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_9);
				break;

			case 10:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_10);
				break;

			case 11:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_11);
				break;

			case 12:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_12);
				break;

			case 13:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_13);
				break;

			case 14:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_14);
				break;

			case 15:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_15);
				break;

			case 16:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_16);
				break;

			case 17:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_17);
				break;

			case 18:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_18);
				break;

			case 19:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_19);
				break;

			case 20:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_20);
				break;

			case 21:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_21);
				break;

			case 22:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_22);
				break;

			case 23:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_23);
				break;

			case 24:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_24);
				break;

			case 25:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_25);
				break;

			case 26:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_26);
				break;

			case 27:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_27);
				break;

			case 28:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_28);
				break;

			case 29:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_29);
				break;

			case 30:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_30);
				break;

			case 31:
				drawable = scaledDrawable.getScaledDrawable(R.drawable.date_31);
				break;
		}
		return drawable;
	}

	/**
	 * Copies the calendar's current day into mLastDayOfMonth when it differs. onDraw reads that
	 * field right after this call, so the call must come first.
	 */
	private void prepareDayOfMonth(WatchFace watchFace) {
		int dayOfMonth = watchFace.getCalendar().get(Calendar.DAY_OF_MONTH);
		if (dayOfMonth != mLastDayOfMonth) {
			mLastDayOfMonth = dayOfMonth;
		}
	}

	@Override
	public void onDraw(WatchFace watchFace, Canvas canvas) {
		// Each frame resolves all three drawables again from the calendar, so a new day or month
		// shows on the first draw after it changes.
		Calendar calendar = watchFace.getCalendar();
		ScaledDrawable scaledDrawable = watchFace.getScaledDrawable();

		// For example, on a Tuesday in March, DAY_OF_WEEK 3 selects date_tue and MONTH 2 selects
		// date_mar.
		mDayOfWeekLayer.setDrawable(getDayOfWeekDrawable(scaledDrawable, calendar.get(Calendar.DAY_OF_WEEK)));
		mMonthLayer.setDrawable(getMonthDrawable(scaledDrawable, calendar.get(Calendar.MONTH)));

		prepareDayOfMonth(watchFace);
		// Reads the field refreshed just above; on the 5th it is 5 and selects date_5.
		mDayOfMonthLayer.setDrawable(getDayOfMonthDrawable(scaledDrawable, mLastDayOfMonth));

		// The base draw runs last, once all three rows hold this frame's drawables.
		super.onDraw(watchFace, canvas);
	}

	private void setOffsetY() {
		mDayOfWeekLayer.setOffsetY(40f*mScaledDrawable.getScale());
		mMonthLayer.setOffsetY(55f*mScaledDrawable.getScale());
		mDayOfMonthLayer.setOffsetY(70f*mScaledDrawable.getScale());
	}

	/**
	 * These are fixed row heights as fractions of the face. On a 320 px face the rows sit at 210,
	 * 228 and 244 px, each one below the last.
	 */
	public void setLayersPosition() {
		mDayOfWeekLayer.setPositionY(0.65625f);
		mMonthLayer.setPositionY(0.7125f);
		mDayOfMonthLayer.setPositionY(0.7625f);
	}
}
