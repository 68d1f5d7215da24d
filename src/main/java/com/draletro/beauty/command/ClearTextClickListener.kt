/*
 * Click handler that empties the given text field; with a null field, clicks do nothing.
 */
package com.draletro.beauty.command

import android.view.View
import android.widget.EditText

internal class ClearTextClickListener(private val editText: EditText?) : View.OnClickListener {
    override fun onClick(view: View?) {
        editText?.setText("")
    }
}
