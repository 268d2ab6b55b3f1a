/*
 * Offers ten world-view options as a single-choice list and reports the selected index to the host
 * activity on OK. onAttach requires the activity to implement AlertPositiveListener, and
 * onCreateDialog pre-checks the row given by the "position" argument. The positive listener then
 * reads the checked row back from the ListView.
 */
package com.dalneLio.dating.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.dalneLio.dating.R;
import com.dalneLio.dating.constants.Constants;

public class WorldViewSelectDialog extends BaseDialogFragment implements Constants {
    AlertPositiveListener alertPositiveListener;
    /**
     * Holds the argument value copied in onCreateDialog; the OK handler reports the live checked
     * row from the list rather than this field.
     */
    private int position = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            alertPositiveListener = (WorldViewSelectDialog.AlertPositiveListener) activity;
        } catch (ClassCastException e) {
            // A host without the interface fails here at attach time rather than later when OK is
            // tapped.
            throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
        }
    }

    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
            alertPositiveListener.onWorldViewSelect(position);
        }
    };

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = {getText(R.string.world_view_0).toString(),
                getText(R.string.world_view_1).toString(),
                getText(R.string.world_view_2).toString(),
                getText(R.string.world_view_3).toString(),
                getText(R.string.world_view_4).toString(),
                getText(R.string.world_view_5).toString(),
                getText(R.string.world_view_6).toString(),
                getText(R.string.world_view_7).toString(),
                getText(R.string.world_view_8).toString(),
                getText(R.string.world_view_9).toString()
        };
        position = getArguments().getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.RoundedDialogTheme);
        builder.setTitle(getText(R.string.account_world_view));
        // With a null item listener, tapping a row only moves the check mark and nothing is
        // reported until OK. Indexes follow the order of items, 0 to 9.
        builder.setSingleChoiceItems(items, position, null);
        builder.setPositiveButton(getText(R.string.action_ok), positiveListener);
        builder.setNegativeButton(getText(R.string.action_cancel), null);
        return builder.create();
    }

    public interface AlertPositiveListener {
        void onWorldViewSelect(int position);
    }
}
