/*
 * Drives MainActivity through its real widgets under Robolectric and checks the status text, the
 * content field and the raw bytes left on an Ntag213 object. Each test sets the screen and hands
 * over the tag with tap, then compares hex page dumps, four bytes per page, against NDEF layouts
 * worked out byte by byte.
 */
package com.example.ndefnfc

import android.content.Context
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.os.Vibrator
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import com.example.ndefnfc.stubs.Ntag213
import com.example.ndefnfc.stubs.Phone.Companion.launch
import com.example.ndefnfc.stubs.Phone.Companion.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Fields run top to bottom, so the activity exists before the views are looked up; JUnit makes
     * a new instance per test, so each test gets a fresh activity and a factory tag.
     */
    private val screen = launch()
    private val activity = screen.get()
    private val tag = Ntag213()
    private val spinner = activity.findViewById<Spinner>(R.id.spinner_offset)!!
    private val switch = activity.findViewById<Switch>(R.id.switch_read_write)!!
    private val format = activity.findViewById<CheckBox>(R.id.check_box_do_format)!!
    private val content = activity.findViewById<EditText>(R.id.edit_text_content)!!
    /**
     * A getter rather than a val, so every use reads the text as it is now, not as it was at
     * launch.
     */
    private val status get() = activity.findViewById<TextView>(R.id.status)!!.text.toString()

    /**
     * userPages starts at page 4, so pages(8, 3) drops four entries and keeps pages 8, 9 and 10.
     */
    private fun pages(first: Int, count: Int) = tag.userPages().split(" ").drop(first - 4).take(count).joinToString(" ")

    @Test
    fun startShowsTheScreenInReadMode() {
        assertEquals(activity.resources.getStringArray(R.array.offset_array).toList(), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        assertEquals("4", spinner.selectedItem)
        assertEquals("Read", switch.text)
        assertFalse(format.isEnabled)
        assertFalse(content.isEnabled)
        assertEquals("Tap a tag", status)
    }

    @Test
    fun switchTurnsWriteModeOnAndOff() {
        switch.performClick()
        assertEquals("Write", switch.text)
        assertTrue(format.isEnabled && content.isEnabled)
        format.performClick()
        switch.performClick()
        assertEquals("Read", switch.text)
        assertFalse(format.isChecked || format.isEnabled || content.isEnabled)
    }

    @Test
    fun formatBoxDisablesTheContent() {
        switch.performClick()
        format.performClick()
        assertFalse(content.isEnabled)
        format.performClick()
        assertTrue(content.isEnabled)
    }

    @Test
    fun readerModeFollowsResumeAndPause() {
        val nfc = shadowOf(NfcAdapter.getDefaultAdapter(activity))
        assertTrue(nfc.isInReaderMode)
        assertEquals(250, nfc.readerModeExtras.getInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY))
        screen.pause()
        assertFalse(nfc.isInReaderMode)
    }

    @Test
    fun tapVibrates() {
        tap(activity, tag, "read", "8")
        assertEquals(200L, shadowOf(activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).milliseconds)
    }

    @Test
    fun writeStandardLaysTheTextRecordAtPage4() {
        tap(activity, tag, "write", "4", "Hello")
        assertEquals("Tag written standard NDEF", status)
        // These bytes are 03 for the TLV and length 0C, then D1 for a short well-known record with
        // type length 1, payload 8 and type T. Next come 02 for the two-letter language en, then
        // Hello, and FE closes the TLV; the message is 4 header bytes plus 8 of payload, 12 bytes
        // in all.
        assertEquals("030CD101 08540265 6E48656C 6C6FFE00", pages(4, 4))
        // too long for the tag
        tap(activity, tag, "write", "4", "y".repeat(140))
        // 140 letters give a 143-byte payload, a 147-byte message and a 150-byte TLV, past the
        // tag's 144 user bytes.
        assertEquals("Tag write error", status)
    }

    @Test
    fun readStandardShowsTheText() {
        tap(activity, tag, "write", "4", "Hello")
        tap(activity, tag, "read", "4")
        assertEquals("Standard NDEF tag read", status)
        assertEquals("Hello", content.text.toString())
    }

    @Test
    fun writeCustomLaysTheTlvAtThePage() {
        tap(activity, tag, "write", "8", "Hi")
        assertEquals("Tag written custom offset (8) NDEF", status)
        assertEquals("0309D101 05540265 6E4869FE", pages(8, 3))
        assertEquals("0300FE00", pages(4, 1))
        // runs past the tag's last page
        tap(activity, tag, "write", "24", "z".repeat(80))
        // 80 letters make a 90-byte TLV, which needs 23 pages, from page 24 to page 46, while the
        // tag ends at page 44.
        assertEquals("Tag write error", status)
    }

    @Test
    fun readCustomShowsTheTextAndLength() {
        tap(activity, tag, "write", "16", "Bonjour tout")
        tap(activity, tag, "read", "16")
        // 12 letters plus the status byte and en make a payload of 15, and 4 header bytes bring
        // the message to 19.
        assertEquals("Tag read OK, lenght = 19", status)
        assertEquals("Bonjour tout", content.text.toString())
        // a length of 128 or more
        tap(activity, tag, "write", "8", "x".repeat(121))
        tap(activity, tag, "read", "8")
        // 121 letters make a 128-byte message, whose length byte 0x80 is negative as a signed
        // Byte, so this checks that the length is read unsigned.
        assertEquals("Tag read OK, lenght = 128", status)
        assertEquals("x".repeat(121), content.text.toString())
    }

    @Test
    fun formatStandardLeavesAnEmptyRecord() {
        tap(activity, tag, "write", "4", "Hello")
        tap(activity, tag, "format", "4")
        assertEquals("Tag formatted standard NDEF", status)
        // Length 3 holds one empty record, D0 00 00, with no type and no payload, followed by FE.
        assertEquals("0303D000 00FE0000", pages(4, 2))
        tap(activity, tag, "read", "4")
        assertEquals("Tag read error", status)
    }

    @Test
    fun formatCustomLeavesAnEmptyTlv() {
        tap(activity, tag, "write", "8", "Hello")
        tap(activity, tag, "format", "8")
        assertEquals("Tag formatted custom offset (8) NDEF", status)
        assertEquals("0300FE00", pages(8, 1))
        tap(activity, tag, "read", "8")
        assertTrue(status, status.startsWith("Tag read error with exception"))
    }

    @Test
    fun readErrors() {
        // an empty NDEF TLV, as from the factory
        tap(activity, tag, "read", "4")
        assertEquals("Tag read error", status)
        tap(activity, tag, "read", "24")
        // Page 24 is still all zeros, so its first byte is 0x00 where the TLV type 0x03 is
        // required.
        assertEquals("Tag read error : Wrong format (MUST start with 0x03, actual 0x00, at page(24)", status)
        // a single well-known record that is no text
        val uri = NdefMessage(NdefRecord.createUri("https://example.com")).toByteArray()
        (byteArrayOf(0x03, uri.size.toByte()) + uri + 0xFE.toByte()).copyInto(tag.memory, 16)
        // The URI message is written straight into memory from byte 16, which is page 4, so the
        // tag built on the next tap carries it; because it is no text record, the read is refused.
        tap(activity, tag, "read", "4")
        assertEquals("Tag read error", status)
    }
}

// apart: the NfcAdapter, once made, stays for the application
@RunWith(RobolectricTestRunner::class)
class MainActivityWithoutNfcTest {
    @Test
    fun screenWorksWithoutNfc() {
        // Launched with the NFC feature off, so there is no adapter; the switch must still enable
        // the content field, and pause must not fail.
        val screen = launch(nfc = false)
        screen.get().findViewById<Switch>(R.id.switch_read_write)!!.performClick()
        assertTrue(screen.get().findViewById<EditText>(R.id.edit_text_content)!!.isEnabled)
        screen.pause()
    }
}
