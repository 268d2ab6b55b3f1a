/*
 * Asks the user to confirm deleting a comment. On Yes, it passes the "position" argument back
 * through the hosting activity's onCommentDelete. Because it extends DialogFragment directly, its
 * buttons keep the default AlertDialog layout.
 */
package com.dalneLio.dating.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalneLio.dating.R;
import com.dalneLio.dating.constants.Constants;

public class CommentDeleteDialog extends DialogFragment implements Constants {

	public interface AlertPositiveListener {
		public void onCommentDelete(int position);
	}

	AlertPositiveListener alertPositiveListener;

	private int position;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The hosting activity must implement AlertPositiveListener. Otherwise attaching
			// throws.
			alertPositiveListener = (AlertPositiveListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The position is kept in a field so the later Yes click can return it, since the dialog
		// itself never shows it. Arguments must be set, and a missing key gives 0.
		position = getArguments().getInt("position");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getText(R.string.label_delete));
		builder.setMessage(getText(R.string.label_delete_comment));
		builder.setPositiveButton(getText(R.string.action_yes), positiveListener);
		// No closes the dialog without calling the activity.
		builder.setNegativeButton(getText(R.string.action_no), null);

		return builder.create();
	}

	DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// Returns the stored position unchanged. What it indexes is up to the activity.
			alertPositiveListener.onCommentDelete(position);
		}
	};
}
