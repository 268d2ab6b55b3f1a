/*
 * Offers gallery or camera as the source of an image and calls the hosting activity's matching
 * method on a tap. It extends the AndroidX DialogFragment directly, not the base class, so the
 * dialog has no styled buttons. A tap on either row selects and closes.
 */
package com.dalneLio.dating.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalneLio.dating.R;
import com.dalneLio.dating.constants.Constants;

public class ImageChooseDialog extends DialogFragment implements Constants {

	public interface AlertPositiveListener {
		public void onImageFromGallery();
		public void onImageFromCamera();
	}

	AlertPositiveListener alertPositiveListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The activity must implement AlertPositiveListener, or attaching throws.
			alertPositiveListener = (AlertPositiveListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Index order matters: gallery is 0 and camera is 1, and the click handler relies on that.
		ArrayAdapter < String > adapter = new ArrayAdapter < String >(getActivity(), android.R.layout.simple_list_item_1);
		adapter.add(getString(R.string.action_gallery));
		adapter.add(getString(R.string.action_camera));

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Any non-zero index is treated as camera.
				if (which != 0) {
					alertPositiveListener.onImageFromCamera();
					return;
				}
				alertPositiveListener.onImageFromGallery();
			}
		});

		return builder.create();
	}
}
