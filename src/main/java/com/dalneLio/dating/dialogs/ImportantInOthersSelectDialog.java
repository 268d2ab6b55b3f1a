/*
 * Shows a single-choice list of seven "important in others" options with the "position" argument
 * preselected. On OK, it passes the checked index to the hosting activity's
 * onImportantInOthersSelect. The activity is bound as the callback in onAttach, and Cancel closes
 * without a callback. When the dialog resumes, the base class stacks and styles its buttons.
 */
package com.dalneLio.dating.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.dalneLio.dating.R;
import com.dalneLio.dating.constants.Constants;

public class ImportantInOthersSelectDialog extends BaseDialogFragment implements Constants {

	public interface AlertPositiveListener {
		public void onImportantInOthersSelect(int position);
	}

	AlertPositiveListener alertPositiveListener;

	private int position = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Throws a descriptive ClassCastException when the activity lacks the callback
			// interface.
			alertPositiveListener = (AlertPositiveListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The array order defines the reported indices, so entries map to 0 through 6. Reordering
		// them changes what each index means to the activity.
		String[] items = new String[] {
				getText(R.string.important_in_others_0).toString(),
				getText(R.string.important_in_others_1).toString(),
				getText(R.string.important_in_others_2).toString(),
				getText(R.string.important_in_others_3).toString(),
				getText(R.string.important_in_others_4).toString(),
				getText(R.string.important_in_others_5).toString(),
				getText(R.string.important_in_others_6).toString()
		};
		// Arguments must exist before the dialog is built. A missing key gives 0, which checks the
		// first option.
		position = getArguments().getInt("position");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.RoundedDialogTheme);
		builder.setTitle(getText(R.string.account_important_in_others));
		// With no item listener, a tap just moves the check mark and the choice is read only on
		// OK.
		builder.setSingleChoiceItems(items, position, null);
		builder.setPositiveButton(getText(R.string.action_ok), positiveListener);
		builder.setNegativeButton(getText(R.string.action_cancel), null);

		return builder.create();
	}

	DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// Uses the list's checked row, not the initial field. For example, if the dialog opens
			// at 1 and the user taps the last entry, the callback gets 6.
			int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
			alertPositiveListener.onImportantInOthersSelect(position);
		}
	};
}
