/*
 * A TextWatcher whose before and after callbacks are empty, so subclasses such as the adapter's
 * input watcher only implement onTextChanged.
 */
package com.dalneLio.dating.core.dialog.dynamic;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class SimpleTextWatcher
        implements TextWatcher {

    @Override
    public void beforeTextChanged(
            CharSequence s,
            int start,
            int count,
            int after
    ) {
        // Empty
    }

    @Override
    public void afterTextChanged(
            Editable s
    ) {
        // Empty
    }
}
