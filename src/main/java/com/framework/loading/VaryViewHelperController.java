/*
 * Shows status feedback as SweetAlert dialogs (network error, error, empty, success and loading),
 * using the context taken from a helper. Each show method first dismisses any dialog still
 * showing, then builds and shows a new one, so the latest message replaces the earlier one. The
 * dialog sits in a static field, so every controller instance shares it. Calling restore on any
 * controller dismisses whichever dialog was shown last, whoever opened it.
 */
package com.framework.loading;

import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.framework.R;

public class VaryViewHelperController {
    private IVaryViewHelper helper;
    /**
     * Static, so there is one slot for all controllers: a show call on one controller closes a
     * dialog that another controller opened.
     */
    private static SweetAlertDialog dialog = null;

    /**
     * Wraps the view in a VaryViewHelper; the methods below use only the helper's context.
     */
    public VaryViewHelperController(View view) {
        this(new VaryViewHelper(view));
    }

    public VaryViewHelperController(IVaryViewHelper helper) {
        this.helper = helper;
    }

    public void showNetworkError(final View.OnClickListener onClickListener) {
        // Only a visible dialog is dismissed; a hidden one is simply replaced when the field is
        // reassigned.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new SweetAlertDialog(helper.getContext(), SweetAlertDialog.ERROR_TYPE);
        // The title comes from the network_error string resource, not from a message supplied by
        // the caller.
        dialog.setTitleText(helper.getContext().getResources().getString(R.string.network_error));
        // With a null listener no confirm callback is attached.
        if (onClickListener != null) {
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // The caller's listener receives null instead of a View, so it must not rely
                    // on its argument.
                    onClickListener.onClick(null);
                }
            });
        }
        dialog.show();
    }

    public void showError(String errorMsg, final View.OnClickListener onClickListener) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new SweetAlertDialog(helper.getContext(), SweetAlertDialog.ERROR_TYPE);
        dialog.setTitleText(errorMsg);
        if (onClickListener != null) {
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    onClickListener.onClick(null);
                }
            });
        }
        dialog.show();
    }

    public void showEmpty(String emptyMsg, final View.OnClickListener onClickListener) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // NORMAL_TYPE makes the empty state a plain message rather than an error.
        dialog = new SweetAlertDialog(helper.getContext(), SweetAlertDialog.NORMAL_TYPE);
        dialog.setTitleText(emptyMsg);
        if (onClickListener != null) {
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    onClickListener.onClick(null);
                }
            });
        }
        dialog.show();
    }

    public void showSuccess(String successMsg, final View.OnClickListener onClickListener) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new SweetAlertDialog(helper.getContext(), SweetAlertDialog.SUCCESS_TYPE);
        dialog.setTitleText(successMsg);
        if (onClickListener != null) {
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {

                    onClickListener.onClick(null);
                }
            });
        }

        dialog.show();
    }

    public void showLoading(String msg) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // No confirm listener is attached here; the dialog is closed by the next show call or by
        // restore.
        dialog = new SweetAlertDialog(helper.getContext(), SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText(msg);

        dialog.show();
    }

    public void restore() {
        // Dismisses even a hidden dialog and clears the field, so a second restore does nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
