package no.melnebex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * The app's image button, used from layouts. With no image it shows its content description as
 * its word, centred, so the word shows and hides with the button.
 */
public class ASImageButton extends ImageButton {
	private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ASImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		wordPaint.setColor(Color.WHITE);
		wordPaint.setTextAlign(Paint.Align.CENTER);
		wordPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		if (getDrawable() == null && word != null) {
			float baseline = (getHeight() - wordPaint.ascent() - wordPaint.descent()) / 2;
			canvas.drawText(word.toString(), getWidth() / 2f, baseline, wordPaint);
		}
	}
}
