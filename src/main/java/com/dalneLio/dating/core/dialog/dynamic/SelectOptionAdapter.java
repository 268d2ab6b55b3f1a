/*
 * Binds a list of options to rows of three layouts, chosen by each option's type, and keeps their
 * state while the user acts on them. Selection is stored as a set of ids inside the adapter, while
 * toggle and input values are written directly into the SelectOption objects, so the caller's list
 * is changed in place. Three Runnable listeners report selection, toggle and input changes. The
 * dialog reads the final state through getSelectedItems and getToggleResult, and should set the
 * selection mode and preselection before the list is shown.
 */
package com.dalneLio.dating.core.dialog.dynamic;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalneLio.dating.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectOptionAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; each must
     * stay distinct.
     */
    private static final int VIEW_TYPE_SELECT = 0;
    private static final int VIEW_TYPE_TOGGLE = 1;
    private static final int VIEW_TYPE_INPUT = 2;
    private Runnable onSelectionChanged;
    private Runnable onToggleChanged;
    private Runnable onInputChanged;
    private final List<SelectOption> items;
    /**
     * Selection is keyed by option id, so two options that share an id are selected and cleared
     * together.
     */
    private final Set<String> selectedIds = new HashSet<>();
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private int selectedPos = RecyclerView.NO_POSITION;

    public SelectOptionAdapter(List<SelectOption> items) {
        this.items = items;
    }

    public void setOnSelectionChangedListener(Runnable listener) {
        this.onSelectionChanged = listener;
    }

    public void setOnToggleChangedListener(Runnable listener) {
        this.onToggleChanged = listener;
    }

    private void notifyToggleChanged() {
        if (onToggleChanged != null) {
            onToggleChanged.run();
        }
    }

    public void setOnInputChangedListener(Runnable listener) {
        this.onInputChanged = listener;
    }

    /**
     * Collects the current state of each TOGGLE option, keyed by id, for example {notify=true,
     * hide=false}; select and input options are left out, and if two toggles share an id the later
     * one wins.
     */
    public Bundle getToggleResult() {
        Bundle bundle = new Bundle();

        for (SelectOption option : items) {
            if (option.type == OptionType.TOGGLE) {
                bundle.putBoolean(option.id, option.toggleEnabled);
            }
        }

        return bundle;
    }

    /**
     * Walks the item list rather than the id set, so results come in list order, not click order,
     * and preselected ids that match no option are dropped.
     */
    public List<SelectOption> getSelectedItems() {
        List<SelectOption> result = new ArrayList<>();

        for (SelectOption option : items) {
            if (selectedIds.contains(option.id)) {
                result.add(option);
            }
        }

        return result;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater =
                LayoutInflater.from(parent.getContext());

        if (viewType == VIEW_TYPE_TOGGLE) {
            View view =
                    inflater.inflate(
                            R.layout.item_toggle_option,
                            parent,
                            false);

            return new ToggleVH(view);
        }

        if (viewType == VIEW_TYPE_INPUT) {
            View view =
                    inflater.inflate(
                            R.layout.item_input_option,
                            parent,
                            false);

            return new InputVH(view);
        }

        // Any other view type, which includes SELECT, gets the select-row layout.
        View view =
                inflater.inflate(
                        R.layout.item_select_option,
                        parent,
                        false);

        return new SelectVH(view);
    }

    @Override
    public void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder holder,
            int position) {
        SelectOption option = items.get(position);

        // Binding is dispatched on the holder class; each branch returns, so the code after them
        // assumes a SelectVH.
        if (holder instanceof ToggleVH) {
            ToggleVH vh = (ToggleVH) holder;
            vh.txtOption.setText(option.title);
            vh.switchToggle.setChecked(option.toggleEnabled);
            // The click is handled on the row root: it flips the stored value and rebinds the row,
            // so the switch always shows the model value.
            vh.root.setOnClickListener(v -> {
                // The position is read at click time, not taken from the bind, because rows can
                // move after binding; NO_POSITION means the row is being removed.
                int adapterPos = vh.getAdapterPosition();
                if (adapterPos == RecyclerView.NO_POSITION) return;

                SelectOption currentOption = items.get(adapterPos);

                // نبدّل القيمة مباشرة
                currentOption.toggleEnabled = !currentOption.toggleEnabled;

                Log.d("TOGGLE_DEBUG","id=" + currentOption.id + " enabled=" + currentOption.toggleEnabled);
                // Rebinding makes setChecked show the new value; the listener then runs with the
                // model already updated.
                notifyItemChanged(adapterPos);
                notifyToggleChanged();
            });
            return;
        }

        if (holder instanceof InputVH) {
            InputVH vh = (InputVH) holder;
            // This is the same object as option; the watcher below captures it, so typing writes
            // into the option bound at this position.
            SelectOption inputOption = items.get(position);

            vh.label.setText(inputOption.title);
            vh.input.setHint(inputOption.hint);
            // A recycled holder drops the watcher of the option it showed before, so neither the
            // text set here nor later typing reaches that option.
            if (vh.watcher != null) {
                vh.input.removeTextChangedListener(vh.watcher);
            }
            if (inputOption.inputValue != null){
                vh.input.setText(inputOption.inputValue);
            } else {
                vh.input.setText("");
            }
            // The new watcher is added only after setText, so filling the field during binding
            // neither changes inputValue nor calls onInputChanged; only user edits do.
            vh.watcher = new SimpleTextWatcher() {
                @Override
                public void onTextChanged(
                        CharSequence s,
                        int start,
                        int before,
                        int count
                ) {
                    // The text is stored untrimmed; the dialog trims it on confirm.
                    inputOption.inputValue =
                            s.toString();

                    if (onInputChanged != null) {
                        onInputChanged.run();
                    }
                }
            };
            vh.input.addTextChangedListener(vh.watcher);

            return;
        }

        SelectVH vh = (SelectVH) holder;

        vh.txtOption.setText(option.title);

        // The background comes from the id set on every bind, so a recycled row never keeps
        // another row's highlight.
        boolean isSelected =
                selectedIds.contains(option.id);

        vh.root.setBackgroundResource(
                isSelected
                        ? R.drawable.bg_option_selected
                        : R.drawable.bg_option_normal
        );

        vh.root.setOnClickListener(v -> {
            int adapterPos =
                    vh.getAdapterPosition();

            if (adapterPos ==
                    RecyclerView.NO_POSITION) {
                return;
            }

            SelectOption currentOption =
                    items.get(adapterPos);

            boolean currentlySelected =
                    selectedIds.contains(
                            currentOption.id
                    );

            // In SINGLE mode, tapping the already selected row leaves it selected and sends no
            // event, so the choice can be changed but never cleared. All rows are rebound because
            // the position of the row that was selected before is not tracked.
            if (selectionMode ==
                    SelectionMode.SINGLE) {
                // إذا عاد ضغط العنصر نفسه، لا تفعل شيئاً
                if (currentlySelected) {
                    return;
                }

                // اختيار واحد فقط
                selectedIds.clear();
                selectedIds.add(currentOption.id);

                // نطلب من RecyclerView إعادة رسم الكل
                notifyDataSetChanged();

            } else {
                // تبديل العنصر فقط
                if (currentlySelected) {
                    selectedIds.remove(currentOption.id);
                } else {
                    selectedIds.add(currentOption.id);
                }

                // In MULTI mode only the tapped row changes, so one rebind is enough.
                notifyItemChanged(adapterPos);
            }

            // This runs after the set is updated, so the listener sees the new selection.
            if (onSelectionChanged != null) {
                onSelectionChanged.run();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        SelectOption option =
                items.get(position);

        switch (option.type) {
            case TOGGLE:
                return VIEW_TYPE_TOGGLE;

            case INPUT:
                return VIEW_TYPE_INPUT;

            case SELECT:
            default:
                return VIEW_TYPE_SELECT;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    public void setSelectionMode(SelectionMode mode) {
        this.selectionMode = mode;
    }

    /**
     * A null list leaves the current selection as it is; otherwise the selection is replaced
     * entirely and every row is rebound. The ids are not checked against the mode, so SINGLE mode
     * can start with several ids selected until the first tap on an unselected row clears them.
     */
    public void setPreselected(List<String> ids) {
        if (ids == null) {
            return;
        }

        selectedIds.clear();
        selectedIds.addAll(ids);
        notifyDataSetChanged();
    }

    static class SelectVH
            extends RecyclerView.ViewHolder {
        View root;
        TextView txtOption;

        SelectVH(@NonNull View root) {
            super(root);
            this.root = root;
            txtOption =
                    root.findViewById(
                            R.id.txtOption);
        }
    }

    static class ToggleVH
            extends RecyclerView.ViewHolder {
        View root;
        TextView txtOption;
        Switch switchToggle;

        ToggleVH(@NonNull View root) {
            super(root);

            this.root = root;

            txtOption =
                    root.findViewById(
                            R.id.txtOption
                    );

            switchToggle =
                    root.findViewById(
                            R.id.switchToggle
                    );
        }
    }

    /**
     * The watcher field keeps the listener this holder added, so the next bind can remove it
     * before reusing the EditText.
     */
    static class InputVH
            extends RecyclerView.ViewHolder {
        TextView label;
        EditText input;
        SimpleTextWatcher watcher;

        InputVH(@NonNull View view) {
            super(view);

            label =
                    view.findViewById(
                            R.id.txtLabel
                    );

            input =
                    view.findViewById(
                            R.id.edtInput
                    );
        }
    }

}
