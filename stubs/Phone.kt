// The start: plays the phone, and no more. It launches MainActivity under Robolectric with NFC on,
// then for each tap in -Dtaps ("mode offset [text]", taps split by ';', mode read, write or format)
// sets the screen as a user would and taps the one Ntag213 stand-in through the reader-mode callback.
package com.example.ndefnfc.stubs

import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import com.example.ndefnfc.MainActivity
import com.example.ndefnfc.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class Phone {
    @Test
    fun run() {
        val activity = launch().get()
        val tag = Ntag213()
        for (line in System.getProperty("taps", "read 4").split(";")) {
            val (mode, offset, text) = (line.trim().split(" ", limit = 3) + "").take(3)
            tap(activity, tag, mode, offset, text)
            println("> $line\nstatus: ${activity.findViewById<android.widget.TextView>(R.id.status)!!.text}")
            println("content: ${activity.findViewById<android.widget.EditText>(R.id.edit_text_content)!!.text}")
            println("pages 4-39: ${tag.userPages()}")
        }
    }

    companion object {
        fun launch(nfc: Boolean = true): ActivityController<MainActivity> {
            shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, nfc)
            return Robolectric.buildActivity(MainActivity::class.java).setup()
        }

        fun tap(activity: MainActivity, tag: Ntag213, mode: String, offset: String, text: String = "") {
            val write = mode != "read"
            val switch = activity.findViewById<android.widget.Switch>(R.id.switch_read_write)!!
            val format = activity.findViewById<android.widget.CheckBox>(R.id.check_box_do_format)!!
            val spinner = activity.findViewById<android.widget.Spinner>(R.id.spinner_offset)!!
            if (switch.isChecked != write) switch.performClick()
            if (format.isChecked != (mode == "format")) format.performClick()
            spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == offset })
            if (mode == "write") activity.findViewById<android.widget.EditText>(R.id.edit_text_content)!!.setText(text)
            shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(tag.tag())
        }
    }
}
