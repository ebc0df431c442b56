/*
 * Dialog that wraps an AlertDialog built by AppDialogBuilder and forwards show, dismiss and
 * isShowing to it, so the outer Dialog is never displayed itself. Each builder setter passes
 * straight through to AlertDialog.Builder and returns the builder for chaining.
 */
package com.kwai.opensdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A plain dialog (title, message or custom view, two buttons) built with AppDialogBuilder.
 */
public class AppDialog extends Dialog {
    /**
     * This is the dialog actually on screen. Other Dialog methods that are not overridden, such as
     * setting listeners or content on the wrapper, act on the outer dialog, which is never shown.
     */
    private final AlertDialog inner;

    /**
     * Private, so an instance comes only from AppDialogBuilder.create().
     */
    private AppDialog(Context context, AlertDialog inner) {
        super(context);
        this.inner = inner;
    }

    @Override
    public void show() {
        inner.show();
    }

    @Override
    public void dismiss() {
        inner.dismiss();
    }

    @Override
    public boolean isShowing() {
        return inner.isShowing();
    }

    public static class AppDialogBuilder {
        private final Context context;
        private final AlertDialog.Builder builder;

        public AppDialogBuilder(Context context) {
            this.context = context;
            this.builder = new AlertDialog.Builder(context);
        }

        public AppDialogBuilder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public AppDialogBuilder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public AppDialogBuilder setView(View view) {
            builder.setView(view);
            return this;
        }

        public AppDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public AppDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        /**
         * Applies to the wrapped AlertDialog, the one that receives back presses and outside
         * touches.
         */
        public AppDialogBuilder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /**
         * Each call builds a new AlertDialog from the builder's current settings, so repeated
         * calls give separate dialogs.
         */
        public AppDialog create() {
            return new AppDialog(context, builder.create());
        }
    }
}
