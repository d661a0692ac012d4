/*
 * Draws one string on the watch face, placed against the face centre by fractional anchors and
 * coloured by the watch state. Changes to the text, size, horizontal scale or typeface mark the
 * cached bounds as stale. The next onDraw measures the text into mTextRect, repositions the layer
 * from the quadrant and offsets, and then clears the flag. Colours, anchors and the bold flag are
 * read at draw time and never cause a remeasure.
 */
package com.lorlatec.watchface.library.ui.views.layers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.lorlatec.watchface.library.model.Quadrant;
import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;
import com.lorlatec.watchface.library.ui.WatchFace;

import java.util.ArrayList;

import org.apache.commons.lang3.ObjectUtils;

/**
 * A {@link BasicLayer layer} that draws a text
 */
@SuppressWarnings("UnusedParameters")
public class TextLayer extends BasicLayer {
  /**
   * When this is null, onDraw does nothing beyond super.onDraw.
   */
  private String mText;
  /**
   * Whether the Y anchor point is the text base line
   */
  private boolean mBaseLineAnchor;
  private int mActiveColor = Color.BLACK;
  private int numColor = 0xffdd6c18;
  private int unitColor = Color.BLACK;
  /**
   * Fractions of the measured text box to pull back from the face centre. With width 100, anchor
   * 0.5 and centre x 160, the text starts at 110.
   */
  private float mAnchorX = 0.5f;
  private float mAnchorY = 0.5f;
  private int mDimmedColor = Color.BLACK;
  /**
   * Holds the two empty rects added by the constructor; subclasses can reach it because it is
   * protected.
   */
  protected ArrayList<Rect> rectArray = new ArrayList<Rect>();

  private TextPaint mPaint = new TextPaint();
  /**
   * Starts true so the first draw measures the text.
   */
  private boolean mRecalculateRect = true;
  /**
   * Measured bounds with their origin at 0,0: the width is the advance width and the height is
   * descent minus ascent, both truncated to ints.
   */
  private Rect mTextRect = new Rect();
  private Context mContext;
  private ScaledDrawable mScaledDrawable;
  /**
   * When this is null, both sign helpers return +1, so the text goes to the right of and below the
   * centre.
   */
  private Quadrant quadrant = null;
  private float offsetX = 0;
  private float offsetY = 0;

  public int getNumColor() {
    return numColor;
  }

  public void setNumColor(int numColor) {
    this.numColor = numColor;
  }

  public int getUnitColor() {
    return unitColor;
  }

  public void setUnitColor(int unitColor) {
    this.unitColor = unitColor;
  }

  public TextLayer(Context c, ScaledDrawable sd) {
    mContext = c;
    mScaledDrawable = sd;
    mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    rectArray.add(new Rect());
    rectArray.add(new Rect());
  }

  public ScaledDrawable getScaledDrawable() {
    return mScaledDrawable;
  }

  public String getText() {
    return mText;
  }

  public void setText(String text) {
    // notEqual is null-safe, so setting the same text again, or null twice, does not force a
    // remeasure.
    if (ObjectUtils.notEqual(text, mText)) {
      mText = text;
      mRecalculateRect = true;
    }
  }

  public boolean isBaseLineAnchor() {
    return mBaseLineAnchor;
  }

  public void setBaseLineAnchor(boolean isOn) {
    mBaseLineAnchor = isOn;
  }

  public TextPaint getPaint() {
    // Returns a copy, so callers cannot change the drawing paint or skip the remeasure flag.
    return new TextPaint(mPaint);
  }

  public float getTextAscent() {
    return mPaint.ascent();
  }

  public float getTextDescent() {
    return mPaint.descent();
  }

  public float measureText() {
    return mPaint.measureText(mText);
  }

  public float measureText(String text) {
    return mPaint.measureText(text);
  }

  public boolean isRecalculateRect() {
    return mRecalculateRect;
  }

  public void setRecalculateRect(boolean mRecalculateRect) {
    this.mRecalculateRect = mRecalculateRect;
  }

  public Rect getTextRect() {
    return mTextRect;
  }

  public float getAnchorX() {
    return mAnchorX;
  }

  public void setAnchorX(float x) {
    mAnchorX = clamp(0, x, 1);
  }

  public float getAnchorY() {
    return mAnchorY;
  }

  public void setAnchorY(float y) {
    mAnchorY = clamp(0, y, 1);
    // Setting a vertical fraction turns off baseline anchoring, so the fraction takes effect; call
    // setBaseLineAnchor(true) afterwards to get baseline mode back.
    mBaseLineAnchor = false;
  }

  public int getDimmedColor() {
    return mDimmedColor;
  }

  public void setDimmedColor(int color) {
    mDimmedColor = color;
  }

  public int getActiveColor() {
    return mActiveColor;
  }

  public void setActiveColor(int color) {
    mActiveColor = color;
  }

  @Override
  public void onDraw(WatchFace watchFace, Canvas canvas) {
    super.onDraw(watchFace, canvas);

    if (mText != null) {
      if (mRecalculateRect) {
        // Measuring must come before setLayersPosition, because getCenterX and getCenterY read the
        // size of mTextRect.
        onMeasureText(mText, mTextRect);
        setLayersPosition();
        mRecalculateRect = false;
      }

      PointF center = watchFace.getWatchFaceCenter();
      float x = center.x - mTextRect.width() * mAnchorX;
      float y;
      if (mBaseLineAnchor) {
        // The baseline sits on the centre line, so the glyphs rise above it.
        y = center.y;
      } else {
        // ascent is negative, so subtracting it moves from the top of the box down to the
        // baseline. With height 30, ascent -24, anchor 0.5 and centre y 160, y is 160-15+24=169,
        // and the glyphs span 145 to 175 around the centre.
        y = center.y - mTextRect.height() * mAnchorY - mPaint.ascent();
      }

      // The colour is chosen on every draw, so a state change needs no remeasure; every state
      // other than ON uses the dimmed colour.
      mPaint.setColor(watchFace.getWatchState() == WatchFace.WatchState.ON ? mActiveColor : mDimmedColor);
      canvas.drawText(mText, x, y, mPaint);
    }
  }

  protected void onMeasureText(String text, Rect rect) {
    rect.set(0, 0, (int) mPaint.measureText(text), (int) (mPaint.descent() - mPaint.ascent()));
  }

  /**
   * Sets the text to the value and shrinks the size once per extra digit, so each digit past the
   * first multiplies it by stepReduce again. With initSize 20, scale 1, step 0.9 and value 1234,
   * the size is 20 * 0.9^3 = 14.58. Five or more digits all get 0.9^4. Negative values keep the
   * full size.
   */
  public void setAdjustedTextSize(int initSize, int value, float stepReduce, float watchFaceScale){
    setText(String.valueOf(value));
    setTextSize(initSize*watchFaceScale);
    if (value >= 10000)
      setTextSize(initSize * watchFaceScale * stepReduce * stepReduce * stepReduce * stepReduce);
    else if(value >= 1000)
      setTextSize(initSize * watchFaceScale * stepReduce * stepReduce * stepReduce);
    else if(value >= 100)
      setTextSize(initSize * watchFaceScale * stepReduce * stepReduce);
    else if(value >= 10)
      setTextSize(initSize * watchFaceScale * stepReduce);
  }

  public void setAnchor(float x, float y) {
    setAnchorX(x);
    setAnchorY(y);
  }

  public void setBold(boolean isBoldOn) {
    if (isBoldOn) {
      mPaint.setFlags(mPaint.getFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
    } else {
      mPaint.setFlags(mPaint.getFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG);
    }
  }

  public void setTextColor(int color) {
    // Both states get the same colour, so dimming no longer changes how the text looks.
    mDimmedColor = color;
    mActiveColor = color;
  }

  public void setTextScaleX(float scale) {
    if (mPaint.getTextScaleX() != scale) {
      mPaint.setTextScaleX(scale);
      mRecalculateRect = true;
    }
  }

  public void setTextSize(float size) {
    if (size != mPaint.getTextSize()) {
      mPaint.setTextSize(size);
      mRecalculateRect = true;
    }
  }

  public void setTypeface(String fontPath) {
    // Each call builds a new Typeface, and it is compared with the paint's current one. Whether
    // loading the same path again skips the remeasure depends on how Typeface defines equality.
    Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), fontPath);
    if (ObjectUtils.notEqual(typeface, mPaint.getTypeface())) {
      mPaint.setTypeface(typeface);
      mRecalculateRect = true;
    }
  }

  public float getOffsetX() {
    return offsetX;
  }

  public void setOffsetX(float offsetX) {
    this.offsetX = offsetX;
  }

  public float getOffsetY() {
    return offsetY;
  }

  public void setOffsetY(float offsetY) {
    this.offsetY = offsetY;
  }

  public Quadrant getQuadrant() {
    return quadrant;
  }

  public void setQuadrant(Quadrant quadrant) {
    this.quadrant = quadrant;
  }

  /**
   * LT and LB go left (-1); every other value, including null, goes right.
   */
  private int getXSign() {
    return quadrant == Quadrant.LT || quadrant == Quadrant.LB ? -1 : 1;
  }
  /**
   * LT and RT go up (-1); every other value, including null, goes down.
   */
  private int getYSign() {
    return quadrant == Quadrant.LT || quadrant == Quadrant.RT ? -1 : 1;
  }

  private float getCenterX() {
    // Starts at 0.5, moves by the offset plus half the text width, and divides by 320 times the
    // scale. Example: LT, scale 1, offsetX 20, width 60 gives 0.5-(20+30)/320=0.34375.
    return 0.5f + getXSign() * (offsetX + mTextRect.width() / 2f) / (320f * mScaledDrawable.getScale());
  }

  private float getCenterY() {
    return 0.5f + getYSign() * (offsetY + mTextRect.height() / 2f) / (320f * mScaledDrawable.getScale());
  }

  protected void setLayersPosition() {
    setPositionX(getCenterX());
    setPositionY(getCenterY());
  }
}
