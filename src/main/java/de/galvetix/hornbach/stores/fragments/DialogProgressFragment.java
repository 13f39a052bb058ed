package de.galvetix.hornbach.stores.fragments;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import de.galvetix.hornbach.R;

/**
 * Base fragment that shows a progress dialog while its data loads.
 */
public class DialogProgressFragment extends Fragment {

    private ProgressDialog progressDialog;

    public void showProgressDialog() {
        // An open dialog is reused, so repeated calls do not stack dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.stores_loading));
            // The user cannot dismiss it; only hideProgressDialog closes it.
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so that the next show builds a dialog for the current activity.
            progressDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        // A dialog left open would leak the activity's window.
        hideProgressDialog();
        super.onDestroyView();
    }
}
