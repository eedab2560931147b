package no.melnebex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's text button, used from layouts.
 */
public class ASButton extends Button {
	public ASButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
