/*
 * onConfirm is called by DismissClickListener just before the dialog is dismissed.
 */
package com.evlalin.utility;

public interface DialogCallback {
    public abstract void onConfirm();

}
