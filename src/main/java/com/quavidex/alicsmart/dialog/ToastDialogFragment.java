/*
 * Shows the text stored in the arguments under Constants.INTENT_TOAST in an untitled dialog that
 * dismisses itself; arguments must be set, or reading them fails.
 */
package com.quavidex.alicsmart.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.utils.Constants;

public class ToastDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_toast, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView tvToast = (TextView) view.findViewById(R.id.tv_toast);
        tvToast.setText(getArguments().getString(Constants.INTENT_TOAST));

        // Close the toast dialog automatically after two seconds
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Allowing state loss keeps this delayed dismiss from throwing if the host has
                // saved its state in the two seconds before it runs.
                dismissAllowingStateLoss();
            }
        }, 2000);
        return view;
    }
}
