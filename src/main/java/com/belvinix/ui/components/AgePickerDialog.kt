/*
 * Wraps ItemPickerDialog with the ages as strings and converts between age and list index by an
 * offset of MIN_AGE. Age 25 opens at index 24, and picking index 24 reports 25.
 */
package com.belvinix.ui.components

import android.content.Context
import com.belvinix.LocaleController
import com.belvinix.avatar.chat.R

/**
 * The age picker of the sign-up form: the item picker over the ages MIN_AGE to MAX_AGE, opened on
 * age and reporting the picked age to onAgeSelected.
 */
class AgePickerDialog(context: Context, age: Int, onAgeSelected: (Int) -> Unit) : ItemPickerDialog(
    context,
    LocaleController.getString("Age", R.string.Age),
    (MIN_AGE..MAX_AGE).map { it.toString() },
    age - MIN_AGE
) {

    init {
        setOnItemSelectedListener(object : OnValueSelectedListener {
            override fun onSelected(index: Int) {
                onAgeSelected(MIN_AGE + index)
            }
        })
    }

    companion object {
        // The form takes any age above 0.
        private const val MIN_AGE = 1
        /**
         * The labels and both offsets read these bounds, so changing one keeps the list and the
         * reported ages in step.
         */
        private const val MAX_AGE = 99
    }
}
