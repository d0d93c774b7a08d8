/*
 * Rewrites an EditText's text as a price after each edit, passing the number left after separators
 * are stripped to Utils.getPriceFormatter(). The watcher removes itself around setText so that its
 * own change does not call it again, then puts the cursor at the end. The EditText is held weakly,
 * and edits arriving after it has been collected are ignored.
 */
package com.ralmeno.khonhadat.custom

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.ralmeno.khonhadat.common.Utils

import java.lang.ref.WeakReference

class MoneyTextWatcher(editText: EditText) : TextWatcher {
    private val editTextWeakReference: WeakReference<EditText> = WeakReference(editText)

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(editable: Editable) {
        val editText: EditText = editTextWeakReference.get() ?: return
        val s = editable.toString()
        // Empty text is left alone, which lets the user clear the field.
        if (s.isEmpty()) {
            return
        }
        editText.removeTextChangedListener(this)
        // Dollar signs, commas and periods are all stripped, so "1,234" parses as 1234.0 and
        // "12.5" parses as 125.0. Text left with separators alone, such as ",", is cleared.
        val cleanString = s.replace(Regex("[$,.]"), "")
        val formatted: String = if (cleanString.isEmpty()) "" else Utils.getPriceFormatter().format(cleanString.toDouble())
        editText.setText(formatted)
        editText.setSelection(formatted.length)
        editText.addTextChangedListener(this)
    }

}
