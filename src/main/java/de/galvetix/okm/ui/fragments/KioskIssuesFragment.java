/*
 * Base screen for a list of kiosk issues that turns the user's download, cancel and delete actions
 * into database state changes and tasks on the activity's worker service. The host activity must
 * implement WorkerServiceAware, which onAttach enforces. Between onStart and onStop the fragment
 * is registered as a worker callback, so task progress reaches the progress bar tagged with that
 * task's id. Each action first saves the new IssueState through the IssueMeta DAO, then queues or
 * cancels the task and refreshes the item view. Subclasses supply refreshIssues to reload the
 * list.
 */
package de.galvetix.okm.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.ProgressBar;

import by.alretia.android.common.worker.ProgressTracker;
import by.alretia.android.common.worker.TaskResult;
import by.alretia.android.common.worker.WorkerCallback;
import by.alretia.android.common.worker.WorkerService;
import by.alretia.android.common.worker.WorkerServiceAware;

import de.galvetix.okm.R;
import de.galvetix.okm.db.entities.IssueMeta;
import de.galvetix.okm.db.masterdata.IssueState;
import de.galvetix.okm.ui.IssueActionListener;
import de.galvetix.okm.ui.IssueMetaView;

import java.sql.SQLException;

public abstract class KioskIssuesFragment extends OKMFragment implements IssueActionListener, WorkerCallback {

    static final String TAG = KioskIssuesFragment.class.getSimpleName();

    @Override
    public void onAttach(Activity activity) {
        // Checked before super.onAttach so that an unsuitable activity fails at once with a
        // message naming it; the later casts to WorkerServiceAware rely on this.
        if (!(activity instanceof WorkerServiceAware)) {
            throw new IllegalStateException("Activity " + activity.getClass().getName() + " must implement " + WorkerServiceAware.class.getName());
        } else {
            super.onAttach(activity);
        }
    }

    @Override
    public void onStart() {
        WorkerServiceAware activity = (WorkerServiceAware) getActivity();
        WorkerService workerService = activity.getWorkerService();
        // The worker service may be null here; the fragment is then not registered for callbacks
        // during this start.
        if (workerService != null) {
            workerService.addWorkerCallback(this);
        }

        // The list is reloaded on every start, before super.onStart runs.
        refreshIssues();

        super.onStart();
    }

    protected abstract void refreshIssues();

    @Override
    public void onStop() {
        WorkerServiceAware activity = (WorkerServiceAware) getActivity();
        WorkerService workerService = activity.getWorkerService();
        if (workerService != null) {
            // Pairs with the registration in onStart, so callbacks stop once the fragment is
            // stopped.
            workerService.removeWorkerCallback(this);
        }
        super.onStop();
    }

    @Override
    public void onDownloadFull(IssueMetaView issueMetaView) {
        IssueMeta issueMeta = issueMetaView.getIssueMeta();
        // The state is set and saved before the task is queued, so the refreshed view already
        // shows downloading. A failed save is only logged, and the download still starts.
        issueMeta.setState(IssueState.DOWNLOADING_FULL);
        try {
            getHelper().getIssueMetaDao().update(issueMeta);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        WorkerServiceAware activity = (WorkerServiceAware) getActivity();
        activity.getWorkerService().addTask(getTaskFactory().createDownloadFullIssueTask(issueMetaView.getIssueMeta()));
        issueMetaView.forceRefresh();
    }

    @Override
    public void onDownloadPreview(IssueMetaView issueMetaView) {
        IssueMeta issueMeta = issueMetaView.getIssueMeta();
        // Same steps as onDownloadFull, but with the preview state and the preview task.
        issueMeta.setState(IssueState.DOWNLOADING_PREVIEW);
        try {
            getHelper().getIssueMetaDao().update(issueMeta);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        WorkerServiceAware activity = (WorkerServiceAware) getActivity();
        activity.getWorkerService().addTask(getTaskFactory().createDownloadPreviewIssueTask(issueMetaView.getIssueMeta()));
        issueMetaView.forceRefresh();
    }

    @Override
    public void onDeleteIssue(final IssueMetaView issueMetaView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Because of setCancelable(false), back or an outside touch does not dismiss the dialog;
        // only yes or no close it.
        builder.setTitle(getActivity().getString(R.string.title_delete_issuemeta))
                .setMessage(getActivity().getString(R.string.message_delete_issuemeta))
                .setCancelable(false)
                .setPositiveButton(getResources().
                        getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteIssue(issueMetaView);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.label_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    private void deleteIssue(IssueMetaView issueMetaView) {
        try {
            IssueMeta issueMeta = issueMetaView.getIssueMeta();
            // Removes the stored issue data for this meta using the configuration, then resets the
            // meta state to NONE and saves it.
            getHelper().getIssueDao().deleteByIssueMeta(issueMeta, getConfiguration());
            issueMeta.setState(IssueState.NONE);
            getHelper().getIssueMetaDao().update(issueMeta);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // If the delete throws, the rest of the try block is skipped, but the item and the list
        // are still refreshed.
        issueMetaView.forceRefresh();
        refreshIssues();
    }

    @Override
    public void onCancelDownloading(IssueMetaView issueMetaView) {
        IssueMeta issueMeta = issueMetaView.getIssueMeta();
        // The state is reset and saved before the task is cancelled, and the task is cancelled by
        // the issue's external id.
        issueMeta.setState(IssueState.NONE);
        try {
            getHelper().getIssueMetaDao().update(issueMeta);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        issueMetaView.forceRefresh();

        WorkerServiceAware activity = (WorkerServiceAware) getActivity();
        activity.getWorkerService().cancelTask(issueMetaView.getIssueMeta().getExternalId());
    }

    /**
     * No action here; subclasses may override it to open the issue.
     */
    @Override
    public void onOpenIssue(IssueMetaView issueMetaView) {
    }

    @Override
    public void taskProgressUpdated(ProgressTracker progressTracker) {
        Object taskId = progressTracker.getTaskId();
        // Progress bars are found by a view tag equal to the task id, so item views must tag their
        // bar that way. If no view matches, the update is ignored.
        ProgressBar progressBar = (ProgressBar) getView().findViewWithTag(taskId);
        if (progressBar != null) {
            // The first update switches the bar from indeterminate to a scale of 0 to 100.
            if (progressBar.isIndeterminate()) {
                progressBar.setIndeterminate(false);
                progressBar.setMax(100);
            }
            int percent = (int) ((progressTracker.getProgress() / (progressTracker.getProgressMax() - progressTracker.getProgressMin())) * 100.0F);
            progressBar.setProgress(percent);
        }
    }

    /**
     * Nothing is done on completion here; subclasses may override it.
     */
    @Override
    public void taskCompleted(TaskResult taskResult) {

    }
}
