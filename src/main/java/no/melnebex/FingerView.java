/*
 * A drawing surface for a signature: touch events add finger strokes to one path, onDraw paints
 * that path in black over a white fill, and saveBitmap renders the current view into a PNG file.
 * hasCustomerDraw and clear share the customerDraw flag, so callers can tell whether anything has
 * been drawn since the pad was last cleared.
 */
package no.melnebex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Signature pad: every finger stroke is drawn in black on white.
 */
public class FingerView extends View {
	/**
	 * Holds every stroke since the last clear; each ACTION_DOWN starts a new subpath with moveTo,
	 * so strokes are not joined to each other.
	 */
	private final Path path = new Path();
	private final Paint paint = new Paint();
	private boolean customerDraw;

	public FingerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index, so second-finger actions such as ACTION_POINTER_DOWN
		// reach the default branch and are not consumed.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
			// ACTION_UP also adds a line and sets the flag, so a plain tap with no movement still
			// counts as a drawing.
			case MotionEvent.ACTION_UP:
				path.lineTo(event.getX(), event.getY());
				customerDraw = true;
				break;
			default:
				return false;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The white fill comes before the path; that gives the saved PNG a white background rather
		// than a transparent one.
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(path, paint);
	}

	/**
	 * True once a stroke has been drawn since the last clear.
	 */
	public boolean hasCustomerDraw() {
		return customerDraw;
	}

	public void clear() {
		path.reset();
		customerDraw = false;
		invalidate();
	}

	/**
	 * Writes the pad as it is drawn now to file as a PNG.
	 */
	public void saveBitmap(File file) throws IOException {
		// Bitmap.createBitmap throws for a width or height of 0, which is what a view that has not
		// been laid out reports, so each side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
		// draw runs the normal drawing pass, onDraw included, onto the bitmap's canvas, so the
		// file shows exactly what is on screen.
		draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			// The stream is closed in finally, so it is released even when compress throws.
			out.close();
		}
	}
}
