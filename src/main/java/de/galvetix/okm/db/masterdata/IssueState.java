/*
 * Download lifecycle of an issue, stored by name in IssueMeta's state.
 */
package de.galvetix.okm.db.masterdata;

public enum IssueState {
    NONE, DOWNLOADING_PREVIEW, DOWNLOADING_FULL, PREVIEW_VERSION, FULL_VERSION, NEED_UPDATE;
}
