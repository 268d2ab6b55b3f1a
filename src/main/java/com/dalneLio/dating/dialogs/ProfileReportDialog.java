/*
 * Shows a single-choice list of four report reasons and passes the chosen index to the host
 * activity when OK is pressed. onAttach casts the activity to AlertPositiveListener, and
 * onCreateDialog builds the list with the "position" argument pre-checked. The positive listener
 * then reads the checked row back from the dialog's ListView, while Cancel closes the dialog
 * without any callback.
 */
package com.dalneLio.dating.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.dalneLio.dating.R;
import com.dalneLio.dating.constants.Constants;

public class ProfileReportDialog extends BaseDialogFragment implements Constants {

    /**
     * Assigned in onAttach, so it is set before the OK button can be pressed.
     */
    AlertPositiveListener alertPositiveListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            alertPositiveListener = (ProfileReportDialog.AlertPositiveListener) activity;
        } catch (ClassCastException e) {
			Log.e("XXX", e.getLocalizedMessage());
            // Rethrown with the activity's name, so a host that lacks the interface fails at
            // attach time rather than when OK is tapped.
            throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
        }
    }

    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            // Reports the row checked at the moment OK is tapped, not the initial position;
            // ListView gives INVALID_POSITION (-1) if no row is checked.
            int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
            alertPositiveListener.onProfileReport(position);
        }
    };

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = {getText(R.string.label_profile_report_0).toString(),
                getText(R.string.label_profile_report_1).toString(),
                getText(R.string.label_profile_report_2).toString(),
                getText(R.string.label_profile_report_3).toString()
        };
        // Requires an arguments bundle; a missing "position" key yields 0, which preselects the
        // first reason.
        int position = getArguments().getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.RoundedDialogTheme);
        builder.setTitle(getText(R.string.label_report_dialog_title));
        builder.setSingleChoiceItems(items, position, null);
        builder.setPositiveButton(getText(R.string.action_ok), positiveListener);
        builder.setNegativeButton(getText(R.string.action_cancel), null);
        return builder.create();
    }


    public interface AlertPositiveListener {
        void onProfileReport(int position);
    }
}
