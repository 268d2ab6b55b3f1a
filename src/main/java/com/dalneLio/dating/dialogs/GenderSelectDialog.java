/*
 * Shows a single-choice gender list (male, female, secret), preselects the "position" argument,
 * and sends the checked index to the hosting activity on OK. The activity becomes the callback in
 * onAttach. The positive listener reads the final check from the list, and Cancel sends nothing.
 */
package com.dalneLio.dating.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.dalneLio.dating.R;
import com.dalneLio.dating.constants.Constants;

public class GenderSelectDialog extends BaseDialogFragment implements Constants {

	public interface AlertPositiveListener {
		public void onGenderSelect(int position);
	}

	AlertPositiveListener alertPositiveListener;

	private int position = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast if the hosting activity does not implement the callback interface.
			alertPositiveListener = (AlertPositiveListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] items = new String[] {
				getText(R.string.label_male).toString(),
				getText(R.string.label_female).toString(),
				getText(R.string.label_secret).toString()
		};
		// Arguments are required. An absent key yields 0, which preselects male.
		position = getArguments().getInt("position");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.RoundedDialogTheme);
		builder.setTitle(getText(R.string.label_gender_select_title));
		// Taps only move the check mark, because nothing is reported until OK.
		builder.setSingleChoiceItems(items, position, null);
		builder.setPositiveButton(getText(R.string.action_ok), positiveListener);
		builder.setNegativeButton(getText(R.string.action_cancel), null);

		return builder.create();
	}

	DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// Reads the list's live selection. For example, if the dialog opens at 0 and the user
			// taps "secret", the callback receives 2.
			int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
			alertPositiveListener.onGenderSelect(position);
		}
	};
}
