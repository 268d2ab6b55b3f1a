/*
 * Shows a single-choice list of six alcohol-view options, preselects the entry given by the
 * "position" argument, and reports the checked index to the hosting activity when OK is pressed.
 * onAttach stores the activity as the callback, onCreateDialog builds the list, and the positive
 * listener reads the final choice. Cancel closes the dialog without a callback. When the dialog
 * resumes, the base class restacks and styles its buttons.
 */
package com.dalneLio.dating.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.dalneLio.dating.R;
import com.dalneLio.dating.constants.Constants;

public class AlcoholViewsSelectDialog extends BaseDialogFragment implements Constants {

	public interface AlertPositiveListener {
		public void onAlcoholViewsSelect(int position);
	}

	AlertPositiveListener alertPositiveListener;

	private int position = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The activity must implement the interface. Otherwise the cast fails here and the
			// dialog cannot attach.
			alertPositiveListener = (AlertPositiveListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] items = new String[] {
				getText(R.string.alcohol_views_0).toString(),
				getText(R.string.alcohol_views_1).toString(),
				getText(R.string.alcohol_views_2).toString(),
				getText(R.string.alcohol_views_3).toString(),
				getText(R.string.alcohol_views_4).toString(),
				getText(R.string.alcohol_views_5).toString()
		};
		// Arguments must be set before showing. A missing "position" key reads as 0, which
		// preselects the first option.
		position = getArguments().getInt("position");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.RoundedDialogTheme);
		builder.setTitle(getText(R.string.account_alcohol_views));
		// A null item listener means a tap only moves the check mark. Nothing is reported until
		// OK.
		builder.setSingleChoiceItems(items, position, null);
		builder.setPositiveButton(getText(R.string.action_ok), positiveListener);
		builder.setNegativeButton(getText(R.string.action_cancel), null);

		return builder.create();
	}

	DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// The list's current check is read here, not the field, because the field holds only
			// the starting value. For example, if the dialog opens with 2 and the user taps the
			// fifth row, the callback gets 4.
			int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
			alertPositiveListener.onAlcoholViewsSelect(position);
		}
	};
}
