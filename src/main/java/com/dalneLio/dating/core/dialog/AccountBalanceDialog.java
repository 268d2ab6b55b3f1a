/*
 * Shows the user's points balance and subscription state in a dialog, reading balance, the pro
 * flag and an expiry time in seconds from the App singleton once the view is ready. The pro flag
 * decides the status text and colour, whether the expiry line is shown, and the label of the
 * subscription button. Each store button closes the dialog and opens BalanceActivity; the
 * subscription button also adds a "PRO" extra. The close button only dismisses.
 */
package com.dalneLio.dating.core.dialog;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalneLio.dating.BalanceActivity;
import com.dalneLio.dating.R;
import com.dalneLio.dating.app.App;
import com.google.android.material.button.MaterialButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AccountBalanceDialog extends BaseDialogFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_account_balance;
    }

    @Override
    protected void onViewReady(View root) {
        TextView tvPoints = root.findViewById(R.id.tvPointsValue);
        TextView tvStatus = root.findViewById(R.id.tvGoldStatus);
        TextView tvExpire = root.findViewById(R.id.tvGoldExpire);
        TextView ProDesc = root.findViewById(R.id.ProDesc);

        MaterialButton btnPoints = root.findViewById(R.id.btnPointsStore);
        MaterialButton btnGold = root.findViewById(R.id.btnSubscriptionStore);

        root.findViewById(R.id.btnClose)
                .setOnClickListener(v -> dismiss());

        // These values are read once, when the view is built, so the dialog does not update if
        // they change while it is open.
        int balance = App.getInstance().getBalance();
        int pro     = App.getInstance().getPro();
        int proExp      = App.getInstance().getProExpiredAt();

        tvPoints.setText(getString(R.string.points_format, balance));

        // Only a pro value of exactly 1 counts as active; any other value, such as 0, 2 or -1,
        // takes the inactive branch.
        if (pro == 1) {
            tvStatus.setText(R.string.gold_status_active);
            tvStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.green_active));
            ProDesc.setText(R.string.gold_description);
            // An expiry of zero or less hides the expiry line instead of printing the epoch date.
            if (proExp > 0) {
                tvExpire.setText(getString(R.string.gold_expire_format, formatExpireDate(proExp)));
                tvExpire.setVisibility(View.VISIBLE);
            } else {
                tvExpire.setVisibility(View.GONE);
            }
            btnGold.setText(R.string.gold_manage_button);
        } else {
            tvStatus.setText(R.string.gold_status_inactive);
            tvStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
            ProDesc.setText(R.string.gold_description);
            tvExpire.setVisibility(View.GONE);
            btnGold.setText(R.string.gold_activate_button);
        }

        btnPoints.setOnClickListener(v -> {
            // The click is skipped if the fragment is no longer attached, because requireActivity
            // throws once it is detached.
            if (!isAdded()) return;
            dismiss();
            startActivityForResult(
                    new Intent(requireActivity(), BalanceActivity.class),
                    1945);
        });

        btnGold.setOnClickListener(v -> {
            if (!isAdded()) return;
            dismiss();
            Intent intent = new Intent(requireActivity(), BalanceActivity.class);
            intent.putExtra("PRO","PRO");
            startActivityForResult(intent, 1945);
        });
    }

    /**
     * The multiplication uses 1000L so the product is a long; an int product would overflow above
     * 2147483 seconds (about 24.8 days), so 1700000000 seconds would give a wrong date. The output
     * is day-month-year, formatted with the device locale.
     */
    public static String formatExpireDate(int unixSeconds) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                .format(new Date(unixSeconds * 1000L));
    }

}
