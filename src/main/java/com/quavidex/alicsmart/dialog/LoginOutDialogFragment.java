/*
 * Shows the logout prompt with cancel and confirm buttons. Cancel only closes it, and confirm
 * calls the host activity through LoginOutListener, so the activity showing this fragment must
 * implement that interface or the cast throws ClassCastException.
 */
package com.quavidex.alicsmart.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.quavidex.alicsmart.R;

/**
 * Asks to log out; on confirm the host activity's onLoginOutComplete runs.
 */
public class LoginOutDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.login_out_tip)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((LoginOutListener) getActivity()).onLoginOutComplete();
                    }
                })
                .create();
    }

    public interface LoginOutListener {
        /**
         * Runs from the confirm button's click listener, on the main thread, as the dialog closes.
         */
        void onLoginOutComplete();
    }
}
