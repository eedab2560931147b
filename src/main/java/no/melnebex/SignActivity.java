/*
 * Captures a handwritten signature on a FingerView and saves it as an image file. The file is
 * named by the "signatureName" extra and stored in a ".hseq" directory under CommonUtil's camera
 * path. The pad is sized from the current screen width, both in onCreate and after each
 * configuration change. Back only finishes the activity.
 */
package no.melnebex;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.io.File;
import java.io.IOException;

import no.melnebex.mellorautils.R;
import no.melnebex.utils.CommonUtil;

public class SignActivity extends BaseHSEQActivity{


	private FingerView fv;
	private ImageButton removeButton;
	private Button confirmButton;


	private String signatureName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_activity);


		// set listeners
		findViewById(R.id.buttonBack).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Used as the file name in createSignatureFile, so the starting intent must carry this
		// extra.
		signatureName = (String)getIntent().getExtras().get("signatureName");
		//set listeners sign
		confirmButton = (Button) findViewById(R.id.buttonConfirm);
		confirmButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				// Only a drawn signature that was written yields RESULT_OK. An empty pad returns
				// RESULT_CANCELED and writes no file, and so does a failed write.
				if (fv.hasCustomerDraw()) {
					try {
						createSignatureFile();
						setResult(RESULT_OK, resultIntent);
					} catch (IOException e) {
						e.printStackTrace();
						setResult(RESULT_CANCELED, resultIntent);
					}
				} 
				else {  
					setResult(RESULT_CANCELED,resultIntent);  
				} 
				finish();
			}
		});

		removeButton = (ImageButton) findViewById(R.id.buttonX);
		removeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Wipes the drawing; after this, hasCustomerDraw decides whether confirm saves
				// anything.
				fv.clear();
			}
		});
		// The click listeners read fv only when clicked, and by then this assignment has run.
		fv = (FingerView) findViewById(R.id.signature);
		setSignsSize();	
	}

	private File createSignatureFile () throws IOException{
		// The path is joined by plain string concatenation, so ".hseq" is appended directly to
		// whatever getDefaultCaremaPath returns.
		File capturePictureDirectory = new File(CommonUtil.getDefaultCaremaPath()+".hseq");
		if (!capturePictureDirectory.exists())
			capturePictureDirectory.mkdirs();   
		File melnebex = new File(capturePictureDirectory.getPath(), signatureName);
		// An existing file of the same name is deleted first so createNewFile can succeed. When
		// createNewFile still returns false, no bitmap is written and no exception is raised.
		if (melnebex.exists())
			melnebex.delete();
		boolean fileCreated = melnebex.createNewFile();
		if (fileCreated) {
			fv.saveBitmap(melnebex);
		}
		return melnebex;
	}

	private void setSignsSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Leaves 16 pixels of the screen width unused and makes the pad three times wider than
		// tall. For example, 1080 px gives 1064 × 354, because integer division truncates 354.67.
		int width = dm.widthPixels-16;
		int height = width/3;
		LayoutParams lp = new RelativeLayout.LayoutParams(width,height);
		// Places the pad below the view R.id.Top and centres it horizontally.
		lp.addRule(RelativeLayout.BELOW, R.id.Top);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		fv.setLayoutParams(lp); 
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {

		} else if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {

		}
		// widthPixels changes after rotation, so the pad is resized. Android calls this method
		// only for configuration changes the activity declares it handles itself.
		setSignsSize();	
	}

}
