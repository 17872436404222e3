/*
 * Inflates activity_main without a parent and resolves its six controls once, so callers reach
 * them as typed fields rather than through repeated findViewById calls.
 */
package com.example.ndefnfc.databinding

import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import com.example.ndefnfc.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

// What view binding makes from res/layout/activity_main.xml.
class ActivityMainBinding private constructor(val root: LinearLayout) {
    /**
     * Lookups run in the constructor and end in !!, so a missing id fails with a
     * NullPointerException while the binding is built; a root other than LinearLayout fails
     * earlier, at the cast in inflate.
     */
    val spinnerOffset: Spinner = root.findViewById(R.id.spinner_offset)!!
    val switchReadWrite: Switch = root.findViewById(R.id.switch_read_write)!!
    val checkBoxDoFormat: CheckBox = root.findViewById(R.id.check_box_do_format)!!
    val editTextContentLayout: TextInputLayout = root.findViewById(R.id.edit_text_content_layout)!!
    val editTextContent: TextInputEditText = root.findViewById(R.id.edit_text_content)!!
    val status: TextView = root.findViewById(R.id.status)!!

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as LinearLayout)
    }
}
