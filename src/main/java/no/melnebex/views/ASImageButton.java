package no.melnebex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The app's image button, used from layouts.
 */
public class ASImageButton extends ImageButton {
	public ASImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
