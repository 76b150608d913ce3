package com.solmevex.caltexstationlocator.StationDetails;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until it fits the view, never below the size given to
 * setMinTextSize. Each measure tries sizes from the text size set in XML downwards. Text fits when it
 * wraps within the view's height, and within its maximum number of lines when one is set.
 */
public class AutoResizeTextView extends TextView {

	private final float maxTextSize;
	private float minTextSize = 0;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	public void setMinTextSize(float minTextSize) {
		this.minTextSize = minTextSize;
		requestLayout();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// A view of fixed size is not measured again for new text, and the text is sized when
		// measured.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = getMeasuredHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();

		if (width <= 0 || height <= 0 || getText().length() == 0)
			return;

		float textSize = maxTextSize;

		while (textSize > minTextSize && !doesTextFit(textSize, width, height))
			textSize = Math.max(textSize - 1, minTextSize);

		if (textSize != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private boolean doesTextFit(float textSize, int width, int height) {
		TextPaint textPaint = new TextPaint(getPaint());
		textPaint.setTextSize(textSize);
		StaticLayout staticLayout = new StaticLayout(getText(), textPaint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
		int maxLines = getMaxLines();
		return staticLayout.getHeight() <= height && (maxLines < 0 || staticLayout.getLineCount() <= maxLines);
	}
}
