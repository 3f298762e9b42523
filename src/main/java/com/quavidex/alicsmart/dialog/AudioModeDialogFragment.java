/*
 * Shows a message with cancel and confirm buttons. Cancel has no listener and only closes the
 * dialog, while confirm casts the host activity to AudioModeListener and calls it. Every activity
 * that shows this fragment must implement that interface, or the tap throws ClassCastException.
 */
package com.quavidex.alicsmart.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.quavidex.alicsmart.R;

/**
 * Asks to move the sound to the phone; on confirm the host activity's onAudioModeComplete runs.
 */
public class AudioModeDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built in onCreateDialog so the DialogFragment can build it again when the
        // activity is recreated, for example on rotation.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.audio_mode_phone_tip)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((AudioModeListener) getActivity()).onAudioModeComplete();
                    }
                })
                .create();
    }

    /**
     * Called on the main thread when confirm is tapped, as the dialog closes.
     */
    public interface AudioModeListener {
        void onAudioModeComplete();
    }
}
