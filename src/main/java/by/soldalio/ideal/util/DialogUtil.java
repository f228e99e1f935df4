/*
 * Shows alert, progress and question dialogs built from resource ids or strings. Progress,
 * not-cancelable progress, question and custom question dialogs are each held in one static field
 * that the matching cancel method dismisses and clears. Info dialogs are not kept, so no method
 * here closes them. The fields hold the last shown dialog, so show and cancel calls of one kind
 * must come from the same thread as the UI.
 */
package by.soldalio.ideal.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import by.soldalio.ideal.R;

/**
 * Shared dialogs. Each kind is kept in a static field so that it can be closed later from a
 * callback; showing a new one of the same kind closes the previous one.
 */
public class DialogUtil {

    /**
     * Held so that cancelProgressDialog can close it from the button listener or a later callback.
     */
    private static ProgressDialog progressDialog;
    /**
     * Set only by showNotCancelableProgressDialog and cleared by both progress cancel methods.
     */
    private static ProgressDialog notCancelableProgressDialog;
    private static AlertDialog questionDialog;
    private static AlertDialog customQuestionDialog;

    /**
     * Resolves the string id and shows a cancellable dialog with no title and no listener.
     */
    public static void showInfoDialog(Context context, int text) {
        showInfoDialog(context, context.getString(text));
    }

    public static void showInfoDialog(Context context, String text) {
        showInfoDialog(context, text, null, null);
    }

    /**
     * Since a listener is given, the dialog cannot be cancelled with back or an outside tap.
     */
    public static void showInfoDialog(Context context, int text, DialogInterface.OnClickListener ok) {
        showInfoDialog(context, context.getString(text), null, ok);
    }

    /**
     * A dialog with a listener can only be closed with its button, so the listener always runs.
     */
    public static void showInfoDialog(Context context, String text, String title, DialogInterface.OnClickListener ok) {
        // A null title leaves the dialog without a title bar text.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(ok == null)
                .setPositiveButton(R.string.ok, ok)
                .show();
    }

    /**
     * Uses the plain info dialog, so it can be cancelled and has no listener.
     */
    public static void showUncompleeSaveDialog(Context context) {
        showInfoDialog(context, R.string.dialog_stage_uncomplete);
    }

    /**
     * The button runs the listener after the dialog closes. A title of 0 means no title.
     */
    public static void showProgressDialog(Context context, int title, int message, DialogInterface.OnClickListener button) {
        // Closes the previous one first; otherwise replacing the field would leave it on screen
        // with nothing able to dismiss it.
        cancelProgressDialog();
        progressDialog = new ProgressDialog(context);
        if (title != 0) progressDialog.setTitle(title);
        progressDialog.setMessage(context.getString(message));
        // The cancel button is the negative button, so the listener receives BUTTON_NEGATIVE as
        // its which value.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), button);
        progressDialog.show();
    }

    /**
     * Also closes the progress dialog that cannot be cancelled.
     */
    public static void cancelProgressDialog() {
        dismiss(progressDialog);
        progressDialog = null;
        // Calling this also clears the not-cancelable field, so one call closes both progress
        // kinds.
        cancelNotCancelableProgressDialog();
    }

    public static void showNotCancelableProgressDialog(Context context, int title, int message) {
        cancelNotCancelableProgressDialog();
        notCancelableProgressDialog = new ProgressDialog(context);
        if (title != 0) notCancelableProgressDialog.setTitle(title);
        notCancelableProgressDialog.setMessage(context.getString(message));
        // Back and outside taps do nothing; only the two progress cancel methods close this
        // dialog.
        notCancelableProgressDialog.setCancelable(false);
        notCancelableProgressDialog.show();
    }

    public static void cancelNotCancelableProgressDialog() {
        dismiss(notCancelableProgressDialog);
        notCancelableProgressDialog = null;
    }

    /**
     * Uses ok and cancel as button texts with no negative listener, so cancel only closes the
     * dialog.
     */
    public static void showQuestionDialog(Context context, int title, int text, DialogInterface.OnClickListener positive) {
        showQuestionDialog(context, context.getString(title), context.getString(text), positive, null,
                context.getString(R.string.ok), context.getString(R.string.cancel));
    }

    public static void showQuestionDialog(Context context, int title, int text, DialogInterface.OnClickListener positive,
                                          DialogInterface.OnClickListener negative, int positiveText, int negativeText) {
        showQuestionDialog(context, context.getString(title), context.getString(text), positive, negative,
                context.getString(positiveText), context.getString(negativeText));
    }

    public static void showQuestionDialog(Context context, String title, String text, DialogInterface.OnClickListener positive,
                                          DialogInterface.OnClickListener negative, String positiveText, String negativeText) {
        // Only one question dialog is shown at a time; the older one is dismissed before the new
        // one replaces the field.
        cancelQuestionDialog();
        questionDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(positiveText, positive)
                .setNegativeButton(negativeText, negative)
                .show();
    }

    public static void cancelQuestionDialog() {
        dismiss(questionDialog);
        questionDialog = null;
    }

    /**
     * Buttons with a null text are hidden. The listeners get the button view and close the dialog
     * themselves through cancelCustomQuestionDialog.
     */
    public static void showCustomQuestionDialog(Context context, String title, String text,
                                                View.OnClickListener listener1, View.OnClickListener listener2, View.OnClickListener listener3,
                                                String text1, String text2, String text3) {
        cancelCustomQuestionDialog();
        // Inflated without a parent because the AlertDialog supplies its own container through
        // setView.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_question, null);
        ((TextView) view.findViewById(R.id.customQuestionText)).setText(text);
        // Buttons fill in order one to three; each visible button needs its own text and listener.
        setButton((Button) view.findViewById(R.id.customQuestionButton1), listener1, text1);
        setButton((Button) view.findViewById(R.id.customQuestionButton2), listener2, text2);
        setButton((Button) view.findViewById(R.id.customQuestionButton3), listener3, text3);
        // No buttons are set on the builder, so only the layout's buttons, back or an outside tap
        // close it.
        customQuestionDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .show();
    }

    public static void cancelCustomQuestionDialog() {
        dismiss(customQuestionDialog);
        customQuestionDialog = null;
    }

    /**
     * A hidden button gets no listener, so a null text with a listener given leaves that listener
     * unused.
     */
    private static void setButton(Button button, View.OnClickListener listener, String text) {
        if (text == null) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
            button.setOnClickListener(listener);
        }
    }

    /**
     * Safe for null or already closed dialogs, so each cancel method can be called any number of
     * times.
     */
    private static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
