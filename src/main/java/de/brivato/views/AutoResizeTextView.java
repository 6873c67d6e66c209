/*
 * Measures candidate sizes with a StaticLayout built on a copy of the view's paint. It steps down
 * one pixel at a time from the starting size until the text's height fits or the size reaches
 * MIN_TEXT_SIZE, then applies the result in pixels.
 */
package de.brivato.views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose resizeText() shrinks the text until it fits the view's height. It starts each
 * time from the text size the view was created with.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE = 8;

	private final float maxTextSize;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	public void resizeText() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		// Before layout the width and height are zero, so calling resizeText then changes nothing.
		if (width <= 0 || height <= 0) {
			return;
		}
		// Measuring on a copy keeps trial sizes off the view's own paint until setTextSize runs.
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		while (size > MIN_TEXT_SIZE && textHeight(paint, size, width) > height) {
			size--;
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	private int textHeight(TextPaint paint, float size, int width) {
		paint.setTextSize(size);
		return new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), true).getHeight();
	}
}
