// Stand-in for com.hbb20.CountryCodePicker: a Spinner choosing a country calling code from a short list.
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class CountryCodePicker extends Spinner {
    private static final int[] CODES = {212, 33, 34, 44, 1, 213, 216, 32, 49, 39, 221, 222};
    private static final String[] NAMES = {"Maroc", "France", "Espagne", "Royaume-Uni", "États-Unis", "Algérie",
            "Tunisie", "Belgique", "Allemagne", "Italie", "Sénégal", "Mauritanie"};

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] labels = new String[CODES.length];
        for (int i = 0; i < CODES.length; i++) labels[i] = NAMES[i] + " (+" + CODES[i] + ")";
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    /** Selects the first country with this calling code; an unknown code changes nothing. */
    public void setCountryForPhoneCode(int code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i] == code) {
                setSelection(i);
                return;
            }
        }
    }

    /** For example "+212". */
    public String getSelectedCountryCodeWithPlus() {
        int position = getSelectedItemPosition();
        return "+" + CODES[position < 0 ? 0 : position];
    }
}
