/*
 * Lists two cover-image sources, gallery and camera, and calls the matching method of the hosting
 * activity when a row is tapped. It extends the framework android.app.DialogFragment, unlike the
 * AndroidX base used by the select dialogs, so it is shown through the framework FragmentManager
 * and gets none of the base class button styling.
 */
package com.dalneLio.dating.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.dalneLio.dating.R;
import com.dalneLio.dating.constants.Constants;

public class CoverChooseDialog extends DialogFragment implements Constants {

	public interface AlertPositiveListener {
		public void onCoverFromGallery();
		public void onCoverFromCamera();
	}

	AlertPositiveListener alertPositiveListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			alertPositiveListener = (AlertPositiveListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Rows are added in a fixed order: gallery at index 0 and camera at index 1. The click
		// handler maps taps by index.
		ArrayAdapter < String > adapter = new ArrayAdapter < String >(getActivity(), android.R.layout.simple_list_item_1);
		adapter.add(getString(R.string.action_gallery));
		adapter.add(getString(R.string.action_camera));

		// Tapping an adapter row of an AlertDialog also dismisses the dialog, so no buttons are
		// needed.
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Every index other than 0 goes to camera. With two rows, that is only index 1.
				if (which != 0) {
					alertPositiveListener.onCoverFromCamera();
					return;
				}
				alertPositiveListener.onCoverFromGallery();
			}
		});

		return builder.create();
	}
}
