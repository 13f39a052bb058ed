package de.galvetix.hornbach.pdf.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import de.galvetix.hornbach.HornbachConstants;
import de.galvetix.hornbach.R;

import org.androidannotations.annotations.EActivity;

/**
 * Activity that plays a video whose path is passed in the starting intent.
 * 
 */
@EActivity(R.layout.activity_video)
public class VideoActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, otherwise Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.pull_out_to_right);
		setContentView(R.layout.activity_video);

		String videoFilePath = getIntent().getStringExtra(HornbachConstants.Extra.VIDEO_PATH);

		/**
		 * Create a new Fragment to be placed in the activity layout
		 */
		if (savedInstanceState == null) {
			Fragment fragment = VideoFragment.newInstance(videoFilePath);

			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called after finish so the exit uses the reverse of the entry animation.
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.pull_out_to_left);
	}
}
