/*
 * Shows a two-button alert dialog and reports the pressed button to a weakly held listener.
 * newInstance packs the name, title, message and button labels into the argument bundle, and
 * onCreateDialog reads them back to build the dialog. Each button passes the name to the listener,
 * so one listener can tell several dialogs apart. setOnClickListener has to be called before any
 * button is pressed, because both click handlers dereference the stored reference.
 */
package de.galvetix.hornbach.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import by.alretia.android.common.utils.LogUtils;

import de.galvetix.hornbach.HornbachConstants;

import java.lang.ref.WeakReference;

import org.androidannotations.annotations.EFragment;

@EFragment
public class AlertDialogResultFragment extends DialogFragment {
	public static final String TAG = LogUtils.makeLogTag(AlertDialogResultFragment.class);

	public static AlertDialogResultFragment newInstance(String name, String title, String message,
			String positive, String negative, int requestCode) {
		// Instantiates the subclass generated for the @EFragment annotation, not this class
		// itself.
		AlertDialogResultFragment f = new AlertDialogResultFragment_();
		Bundle args = new Bundle();
		args.putString(HornbachConstants.Extra.ALERT_NAME, name);
		args.putString(HornbachConstants.Extra.ALERT_TITLE, title);
		args.putString(HornbachConstants.Extra.ALERT_MESSAGE, message);
		args.putString(HornbachConstants.Extra.ALERT_POSITIVE_BUTTON, positive);
		args.putString(HornbachConstants.Extra.ALERT_NEGATIVE_BUTTON, negative);
		f.setArguments(args);
		return f;
	}

	/**
	 * Weak, so the dialog does not keep the listener alive; once the listener has been collected,
	 * get returns null and clicks are dropped.
	 */
	private WeakReference<AlertDialogClickListener> listener;

	public void setOnClickListener(WeakReference<AlertDialogClickListener> listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		String title = args.getString(HornbachConstants.Extra.ALERT_TITLE);
		String message = args.getString(HornbachConstants.Extra.ALERT_MESSAGE);
		String positiveButton = args.getString(HornbachConstants.Extra.ALERT_POSITIVE_BUTTON);
		String negativeButton = args.getString(HornbachConstants.Extra.ALERT_NEGATIVE_BUTTON);
		// Final so that both anonymous click handlers can capture it and hand it to the listener
		// as the tag.
		final String name = args.getString(HornbachConstants.Extra.ALERT_NAME);
		return new AlertDialog.Builder(getActivity())
				.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						AlertDialogClickListener listenerAlert = listener.get();
						if (listenerAlert != null) {
							listenerAlert.onPositiveButtonClick(name);
						}
					}
				}).setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						AlertDialogClickListener listenerAlert = listener.get();
						if (listenerAlert != null) {
							listenerAlert.onNegativeButtonClick(name);
						}
					}
				}).setTitle(title).setMessage(message).create();
	}

}
