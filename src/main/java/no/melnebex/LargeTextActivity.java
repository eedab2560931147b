/*
 * Full-screen text editor that reads "title" and "value" extras, shows the title and the prefilled
 * text, and places the cursor at the end. OK returns the edited text in a "value" extra with
 * RESULT_OK. Back only finishes, which leaves the activity's default RESULT_CANCELED. A touch
 * listener keeps the parent view from taking touches while a finger is down on the field.
 */
package no.melnebex;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import no.melnebex.mellorautils.R;

public class LargeTextActivity extends BaseHSEQActivity {

	private EditText editText;
	private Button okButton;
	private TextView textView;
	private String title;
	private String defaultValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.largetext_activity);

		// set listeners
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Both extras come from getExtras(), so the starting intent must carry an extras bundle.
		title = (String)getIntent().getExtras().get("title");
		defaultValue = (String)getIntent().getExtras().get("value");
		okButton = (Button) findViewById(R.id.buttonOK);
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("value",editText.getText().toString());
				setResult(RESULT_OK, resultIntent);
				finish();

			}
		});

		textView = (TextView)findViewById(R.id.tv_title);
		textView.setText(title);
		editText = (EditText) findViewById(R.id.editText);
		editText.setText(defaultValue);
		// Putting the cursor after the last character means typing appends to the existing text.
		Spannable spanText = editText.getText();   
        Selection.setSelection(spanText, editText.getText().length());
        editText.setOnTouchListener(new OnTouchListener() {

     		@Override
     		public boolean onTouch(View view, MotionEvent event) {
     			if (view.getId()==R.id.editText) {
     				Spannable spanText = editText.getText();   
     		        Selection.setSelection(spanText, editText.getText().length());
     				// While the gesture lasts, the parent may not intercept touches, so drags stay
     				// with the field; ACTION_UP hands them back. ACTION_MASK strips pointer-index
     				// bits before the comparison.
     				view.getParent().requestDisallowInterceptTouchEvent(true);
     				switch (event.getAction() & MotionEvent.ACTION_MASK){
     				case MotionEvent.ACTION_UP:
     					view.getParent().requestDisallowInterceptTouchEvent(false);
     					break;
     				}
     			}
     			// Returning false lets the EditText still handle the touch itself, after the
     			// selection has been moved to the end.
     			return false;
     		}
     	});
	}
}
