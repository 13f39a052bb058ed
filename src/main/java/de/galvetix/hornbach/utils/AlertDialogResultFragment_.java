package de.galvetix.hornbach.utils;

/**
 * The @EFragment has no layout and nothing to inject: the dialog comes from onCreateDialog.
 */
public final class AlertDialogResultFragment_
    extends AlertDialogResultFragment
{

}
