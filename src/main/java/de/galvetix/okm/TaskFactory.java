package de.galvetix.okm;

import by.alretia.android.common.worker.ComplexTask;

import de.galvetix.okm.db.entities.IssueMeta;

/**
 * Builds the worker tasks that load the contents list and download issues.
 */
public interface TaskFactory {

    ComplexTask createUpdateContentsTask();

    /**
     * Both download tasks take the meta data of the issue they fetch.
     */
    ComplexTask createDownloadPreviewIssueTask(IssueMeta issueMeta);

    ComplexTask createDownloadFullIssueTask(IssueMeta issueMeta);
}
