/*
 * A modal picker built from SelectOption lists that returns its answers through the Fragment
 * Result API. Callers use a show overload, which packs everything into the fragment arguments so
 * the dialog can be recreated from them. onCreateDialog unpacks the arguments and wires the
 * adapter and buttons, and onStart sizes the window and allows the soft keyboard. On confirm the
 * dialog sends either a bundle of toggle states, or the selected ids, titles and input values,
 * under the caller's request key and then dismisses; cancel sends nothing.
 */
package com.dalneLio.dating.core.dialog.dynamic;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalneLio.dating.R;

import java.util.ArrayList;
import java.util.List;

public class SelectOptionDialog extends DialogFragment {
    private static final String ARG_REQUEST_KEY = "request_key";
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESC = "desc";
    private static final String ARG_OPTIONS = "options";
    private static final String ARG_SELECTION_MODE = "selection_mode";
    private static final String ARG_PRESELECTED_IDS = "preselected_ids";
    private static final String ARG_QUESTION_ID = "question_id";
    private static final String ARG_CONFIRM_TEXT = "confirm_text";
    private static final String ARG_CANCEL_TEXT = "cancel_text";

    /**
     * This overload always uses SINGLE selection; otherwise it works the same as the overload that
     * takes a mode.
     */
    public static void show(
            Fragment clientFragment,
            String requestKey,
            String title,
            @Nullable String desc,
            ArrayList<SelectOption> options,
            @Nullable ArrayList<String> preselectedIds,
            String questionId,
            String confirmText,
            String cancelText
    ) {
        // Returns without showing anything if the caller is not attached, since
        // getParentFragmentManager would throw.
        if (!clientFragment.isAdded()) return;

        Bundle args = new Bundle();
        args.putString(ARG_REQUEST_KEY, requestKey);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESC, desc);
        args.putSerializable(ARG_OPTIONS, options);
        args.putString(ARG_QUESTION_ID, questionId);
        args.putString(ARG_CONFIRM_TEXT, confirmText);
        args.putString(ARG_CANCEL_TEXT, cancelText);
        args.putStringArrayList(ARG_PRESELECTED_IDS, preselectedIds);
        args.putSerializable(ARG_SELECTION_MODE, SelectionMode.SINGLE);

        SelectOptionDialog dialog = new SelectOptionDialog();
        dialog.setArguments(args);

        // The dialog is shown on the caller's parent manager, which becomes the dialog's own
        // parent manager, so a result listener registered there under requestKey receives the
        // result. Every instance uses the same tag.
        dialog.show(
                clientFragment.getParentFragmentManager(),
                "SelectOptionDialog"
        );
    }

    public static void show(
            Fragment clientFragment,
            String requestKey,
            String title,
            @Nullable String desc,
            ArrayList<SelectOption> options,
            @Nullable ArrayList<String> preselectedIds,
            String questionId,
            String confirmText,
            String cancelText,
            SelectionMode Mode
    ) {
        if (!clientFragment.isAdded()) return;

        Bundle args = new Bundle();
        args.putString(ARG_REQUEST_KEY, requestKey);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESC, desc);
        args.putSerializable(ARG_OPTIONS, options);
        args.putString(ARG_QUESTION_ID, questionId);
        args.putString(ARG_CONFIRM_TEXT, confirmText);
        args.putString(ARG_CANCEL_TEXT, cancelText);
        args.putStringArrayList(ARG_PRESELECTED_IDS, preselectedIds);
        args.putSerializable(ARG_SELECTION_MODE, Mode);

        SelectOptionDialog dialog = new SelectOptionDialog();
        dialog.setArguments(args);

        dialog.show(
                clientFragment.getParentFragmentManager(),
                "SelectOptionDialog"
        );
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();

        Bundle args = getArguments();
        if (args == null) {
            return new AlertDialog.Builder(context).create();
        }

        // A missing mode falls back to SINGLE below.
        SelectionMode selectionMode =
                (SelectionMode) args.getSerializable(ARG_SELECTION_MODE);
        // A copy that is never null, used later to tell whether the selection changed; an absent
        // list becomes empty.
        ArrayList<String> preselectedIds =
                new ArrayList<>(args.getStringArrayList(ARG_PRESELECTED_IDS) == null ? new ArrayList<>() : args.getStringArrayList(ARG_PRESELECTED_IDS));
        if (selectionMode == null) {
            selectionMode = SelectionMode.SINGLE;
        }

        View root = LayoutInflater.from(context).inflate(R.layout.dialog_select_option, null, false);

        TextView txtTitle = root.findViewById(R.id.txtTitle);
        TextView txtDescription = root.findViewById(R.id.txtDescription);
        RecyclerView recyclerOptions = root.findViewById(R.id.recyclerOptions);
        Button btnCancel = root.findViewById(R.id.btnCancel);
        Button btnConfirm = root.findViewById(R.id.btnConfirm);

        // getString with a default returns the default both when the key is missing and when it
        // holds null, so null button texts fall back to the defaults written here.
        String requestKey = args.getString(ARG_REQUEST_KEY, "");
        String questionId = args.getString(ARG_QUESTION_ID, "");
        String title = args.getString(ARG_TITLE, "");
        String desc = args.getString(ARG_DESC, null);
        String confirmText = args.getString(ARG_CONFIRM_TEXT,"حفظ");
        String cancelText = args.getString(ARG_CANCEL_TEXT,"إلغاء");

        // The options list must be present, because the loops below iterate over it without a null
        // check.
        ArrayList<SelectOption> options =
                (ArrayList<SelectOption>) args.getSerializable(ARG_OPTIONS);

        // ===== Title =====
        txtTitle.setText(title);

        // ===== Description (optional) =====
        if (desc != null && !desc.isEmpty()) {
            txtDescription.setVisibility(View.VISIBLE);
            txtDescription.setText(desc);
        } else {
            txtDescription.setVisibility(View.GONE);
        }

        // ===== Buttons =====
        btnConfirm.setText(confirmText);
        btnCancel.setText(cancelText);
        // Confirm starts enabled even with nothing selected, so an unchanged or empty choice can
        // still be confirmed.
        btnConfirm.setEnabled(true);

        // ===== RecyclerView =====
        recyclerOptions.setLayoutManager(new LinearLayoutManager(context));

        SelectOptionAdapter adapter = new SelectOptionAdapter(options);
        adapter.setSelectionMode(selectionMode);
        // The raw argument is passed here; if it is null, the adapter keeps an empty selection.
        adapter.setPreselected(args.getStringArrayList(ARG_PRESELECTED_IDS));
        adapter.setOnInputChangedListener(() -> {
            btnConfirm.setEnabled(true);
        });
        // toggleOnly is true when there is no SELECT or INPUT option, which includes an empty
        // option list.
        boolean hasSelectOrInput = false;
        for (SelectOption option : options) {
            if (
                    option.type == OptionType.SELECT ||
                            option.type == OptionType.INPUT
            ) {
                hasSelectOrInput = true;
                break;
            }
        }
        boolean toggleOnly = !hasSelectOrInput;
        // In a mixed list, confirm is disabled whenever the selection becomes empty, and an input
        // edit enables it again; toggle taps in a mixed list change no button state.
        if (!toggleOnly) {

            adapter.setOnSelectionChangedListener(() -> {
                boolean enabled =
                        !adapter.getSelectedItems().isEmpty();

                btnConfirm.setEnabled(enabled);
            });
        }
        if (toggleOnly) {

            adapter.setOnToggleChangedListener(() -> {

                btnConfirm.setEnabled(true);
            });
        }
        recyclerOptions.setAdapter(adapter);

        // ===== Buttons behavior =====
        btnCancel.setOnClickListener(v -> {
            hideKeyboardFromDialog();
            dismissAllowingStateLoss();
        });
        btnConfirm.setOnClickListener(v -> {
            Log.d("TOGGLE_DEBUG","CONFIRM CLICKED");
            v.requestFocus();
            hideKeyboardFromDialog();

            // The toggle-only result holds the question id and a "toggle_states" bundle mapping
            // each toggle id to its boolean; it is sent even if nothing changed.
            if (toggleOnly) {

                Bundle toggleStates =
                        adapter.getToggleResult();

                Log.d("TOGGLE_DEBUG","SENDING toggleStates=" + toggleStates);

                Bundle toggleResult = new Bundle();
                toggleResult.putString(
                        ARG_QUESTION_ID,
                        questionId
                );
                toggleResult.putBundle(
                        "toggle_states",
                        toggleStates
                );

                // Setting the result is skipped if the dialog is already detached, since
                // getParentFragmentManager would throw, but the dismiss still runs.
                if (isAdded()) {
                    getParentFragmentManager()
                            .setFragmentResult(requestKey, toggleResult);
                }
                dismissAllowingStateLoss();
                return;
            }
            Bundle inputResults = new Bundle();

            // Collects the trimmed text of each INPUT option, using an empty string for null. A
            // required field that is blank after trimming, for example "   ", stops the confirm:
            // nothing is sent and the dialog stays open.
            for (SelectOption option : options) {

                if (option.type == OptionType.INPUT) {

                    String value =
                            option.inputValue != null
                                    ? option.inputValue.trim()
                                    : "";

                    // إذا مطلوب ويبقى فارغ
                    if (
                            option.required &&
                                    value.isEmpty()
                    ) {
                        return;
                    }

                    inputResults.putString(
                            option.id,
                            value
                    );
                }
            }

            List<SelectOption> selectedItems =
                    adapter.getSelectedItems();

            ArrayList<String> selectedIds =
                    new ArrayList<>();

            for (SelectOption item : selectedItems) {
                selectedIds.add(item.id);
            }
            boolean hasInputFields = false;

            for (SelectOption option : options) {
                if (
                        option.type == OptionType.INPUT
                ) {
                    hasInputFields = true;
                    break;
                }
            }

            // بدون حقول إدخال: لا حاجة لإرسال نتيجة إذا لم يتغير الاختيار
            if (!hasInputFields && selectedIds.equals(preselectedIds)) {
                dismissAllowingStateLoss();
                return;
            }
            ArrayList<String> selectedTitles =
                    new ArrayList<>();

            for (SelectOption item : selectedItems) {
                selectedTitles.add(item.title);
            }

            // The result holds the question id, "answer_ids" and "answer_titles" in matching
            // order, and "input_values" keyed by option id; toggle states from a mixed list are
            // not included.
            Bundle result = new Bundle();
            result.putString(ARG_QUESTION_ID, questionId);
            result.putStringArrayList("answer_ids", selectedIds);
            result.putStringArrayList("answer_titles", selectedTitles);
            result.putBundle("input_values",inputResults);

            if (isAdded()) {
                getParentFragmentManager().setFragmentResult(requestKey, result);
            }
            dismissAllowingStateLoss();
        });
        // Cancelling the dialog through the system sends no result, the same as the cancel button.
        AlertDialog dialog =
                new AlertDialog.Builder(context)
                        .setView(root)
                        .setCancelable(true)
                        .create();

        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The width is 85% of the screen, for example 918 px on a 1080 px display; the height
            // wraps the content.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);

            dialog.getWindow().setLayout(
                    width,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // Clearing these flags lets the input rows take focus and bring up the soft keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            // Resize mode shrinks the window when the keyboard opens, so the input rows stay
            // visible.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
    }

    /**
     * Hides the keyboard using the decor view's window token; it does nothing if there is no
     * dialog or window.
     */
    private void hideKeyboardFromDialog() {
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) return;

        View view = dialog.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
