/*
 * Draws the step count as two text lines, the number and then "ped", with an optional icon below.
 * The constructor seeds the text from the last count in the default SharedPreferences. onDraw
 * shifts the canvas by the layer position plus an optional parallax offset and rotates it about
 * the face centre. It then measures the lines only when flagged and draws each line anchored at
 * the face centre. After restoring the canvas it draws the icon layer at the same position,
 * lowered by padding.
 */
package com.lorlatec.watchface.library.ui.views.layers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorlatec.watchface.library.pedometer.StepCountReceiver;
import com.lorlatec.watchface.library.ui.ParallaxDrawable;
import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;
import com.lorlatec.watchface.library.ui.WatchFace;

import java.util.ArrayList;
import java.util.Locale;

public class StepCountLayer extends TextLayer {

    private DrawableLayer mIconLayer;

    /**
     * Added to the layer's y position to place the icon below the text.
     */
    private float padding = 0.05f;

    public StepCountLayer(Context context, ScaledDrawable scaler) {
        super(context, scaler);

        //initialize to last step count
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int stepCount = prefs.getInt(StepCountReceiver.KEY_PREV, 0);
        setStepCount(stepCount);
    }

    // 初始化图标
    public void initIconLayer(ScaledDrawable scaler, int resId) {
        mIconLayer = new DrawableLayer(scaler);
        mIconLayer.setDrawable(scaler.getScaledDrawable(resId));
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        final float cardWidth = watchFace.getWatchFaceWidth();
        final float cardHeight = watchFace.getWatchFaceHeight();

        ArrayList<PointF> points = ParallaxDrawable.getInstance().getPoints();
        // Requires the parallax point list to hold at least one point; only the first is used.
        PointF point = points.get(0);

        final float x = this.getPositionX();
        final float y = this.getPositionY();

        final float rotation = this.getRotation();

        canvas.save();
        // Positions are fractions of the face size, with 0.5 meaning no shift. Example: x 0.75 on
        // a 400 px face and parallax off translate 100 px right.
        canvas.translate(cardWidth * ((this.isParallaxEnabled() ? point.x : 0) * this.getParallaxMultiple()
                + x - 0.5f), cardHeight * ((this.isParallaxEnabled() ? point.y : 0) * this.getParallaxMultiple() + y - 0.5f));
        // Rotation pivots on the face centre after the translation, so the text turns about its
        // own shifted centre.
        canvas.rotate(rotation, cardWidth / 2, cardHeight / 2);

        String text = this.getText();
        if (text != null) {
            // Line bounds are recomputed only when flagged and then reused from rectArray on later
            // frames.
            if(this.isRecalculateRect()) {
                this.onMeasureText(text, super.rectArray);
                this.setRecalculateRect(false);
            }

            PointF center = watchFace.getWatchFaceCenter();

            Paint paint = this.getPaint();
            this.setTextColor(this.getNumColor()); // 数字颜色
            paint.setColor(watchFace.getWatchState() == WatchFace.WatchState.ON ? getActiveColor() : getDimmedColor());
            int i = 0;
            for(String textLine : text.split("\n")) {
                // Each line is centred horizontally per anchorX and stacked one line height
                // (descent − ascent) lower per index. Without baseline anchoring, subtracting the
                // negative ascent lowers the baseline so the text top sits at the anchor.
                // rectArray needs one Rect per line.
                canvas.drawText(
                        textLine,
                        center.x - super.rectArray.get(i).width() * this.getAnchorX(),
                        (this.isBaseLineAnchor()
                                ? center.y
                                : (center.y - super.rectArray.get(i).height() * this.getAnchorY() - paint.ascent()))
                                + (paint.descent() - paint.ascent()) * i,
                        paint
                );
                this.setTextColor(this.getUnitColor()); // 单位颜色
                paint.setColor(watchFace.getWatchState() == WatchFace.WatchState.ON ? getActiveColor() : getDimmedColor());
                i++;
            }
        }

        // Restored before the icon so the icon is drawn without this layer's translation and
        // rotation.
        canvas.restore();

        if (mIconLayer != null) {
            // The icon follows the text's parallax setting on every frame.
            mIconLayer.setParallaxEnabled(this.isParallaxEnabled());
            mIconLayer.setPosition(x, y + padding);
            mIconLayer.onDraw(watchFace, canvas);
        }
    }

    private void onMeasureText(String text, ArrayList<Rect> rects) {
        int i = 0;
        // Fills the Rects already in the list and creates none, so the list must be at least as
        // long as the line count.
        Paint paint = this.getPaint();
        for(String textLine : text.split("\n")) {
            // Each Rect holds the line width and the line height. Its top is stacked by the line
            // index, and its bottom one line below.
            rects
                    .get(i)
                    .set(
                            0,
                            (int) (paint.descent() - paint.ascent()) * i,
                            (int) paint.measureText(textLine),
                            (int) (paint.descent() - paint.ascent()) * (i + 1)
                    );
            i++;
        }
    }

    // 设置步数
    public void setStepCount(int stepCount) {
        Log.d(getClass().getSimpleName(), String.format(Locale.US, "%d ped", stepCount));

        // The newline splits the text into the number line and the unit line, which onDraw colours
        // differently; 1234 becomes "1234" over "ped".
        this.setText(String.format(Locale.US, "%d\nped", stepCount));
    }
}
