/*
 * Serializable option data that is passed inside the dialog's arguments. Its type decides whether
 * the option is a selectable row, a toggle or a text input, and each factory method sets only the
 * fields that kind uses.
 */
package com.dalneLio.dating.core.dialog.dynamic;

import java.io.Serializable;

public class SelectOption implements Serializable {
    public final String id;
    public final String title;
    public OptionType type = OptionType.SELECT;
    public boolean toggleEnabled = false;
    public String hint;
    public boolean required = false;
    /**
     * Stays null until set by the input factory or by typing; the adapter writes the raw text here
     * on every edit.
     */
    public String inputValue ;

    public SelectOption(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public static SelectOption toggle(String id, String title, boolean defaultValue) {
        SelectOption option = new SelectOption(id, title);
        option.type = OptionType.TOGGLE;
        option.toggleEnabled = defaultValue;
        return option;
    }

    public static SelectOption input(String id, String title, String hint, boolean required,String inputValue) {
        SelectOption option = new SelectOption(id, title);
        option.type = OptionType.INPUT;
        option.hint = hint;
        option.required = required;
        option.inputValue = inputValue;
        return option;
    }

}
