/*
 * Plays a video from the URI string passed in its arguments, inside a VideoView with a
 * MediaController. Once the views are bound it shows an indeterminate, cancellable wait dialog.
 * Cancelling the dialog triggers the activity's back handling, and the prepared callback dismisses
 * it and starts playback. The dialog is held in a static field and is dismissed again when the
 * view is destroyed.
 */
package de.galvetix.hornbach.pdf.video;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.MediaController;
import android.widget.VideoView;

import de.galvetix.hornbach.HornbachConstants;
import de.galvetix.hornbach.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_video)
public class VideoFragment extends Fragment {

	private MediaController controller;
	private static ProgressDialog progressDialog;

	@ViewById
	VideoView videoView;

	/**
	 * The path travels in the arguments Bundle rather than a constructor field, so it is still
	 * there when the framework re-creates the fragment.
	 */
	public static VideoFragment newInstance(final String videoFilePath) {
		VideoFragment f = new VideoFragment_();
		Bundle args = new Bundle();
		args.putString(HornbachConstants.Extra.VIDEO_PATH, videoFilePath);
		f.setArguments(args);
		return f;
	}

	@AfterViews
	protected void init() {

		progressDialog = ProgressDialog.show(getActivity(), "", "Bitte warten...", true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// finish video activity
				getActivity().onBackPressed();
			}
		});

		/**
		 * embed a MediaController in the VideoView
		 */
		controller = new MediaController(getActivity());
		controller.setKeepScreenOn(true);
		videoView.requestFocus();
		videoView.setMediaController(controller);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				progressDialog.dismiss();
				videoView.start();
			}
		});

		/**
		 * get the video path from the fragment arguments
		 */
		String uriPath = getArguments().getString(HornbachConstants.Extra.VIDEO_PATH);
		// setVideoURI starts preparation, which later fires the onPrepared listener; that listener
		// is registered above so it is in place before preparation can complete.
		Uri uri = Uri.parse(uriPath);
		videoView.setVideoURI(uri);
	}

	@Override
	public void onDestroyView() {
		// The dialog belongs to this view's activity, so it goes with the view.
		progressDialog.dismiss();
		super.onDestroyView();
	}

}
