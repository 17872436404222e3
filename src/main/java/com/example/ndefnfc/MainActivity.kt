/*
 * Reads, formats and writes NFC tags in Android reader mode. It picks between the platform NDEF
 * path and raw NfcA page commands by the offset chosen in a spinner. onResume turns reader mode on
 * and onPause turns it off, so tags reach onTagDiscovered only while the activity is in front.
 * onTagDiscovered checks the read/write switch, the format checkbox and the spinner, then calls a
 * standard or custom-offset read, write or format handler. The custom-offset handlers build and
 * parse an NDEF TLV by hand (0x03, a one-byte length, the message, then 0xFE) across 4-byte pages,
 * and results reach the screen through runOnUiThread because the reader callback runs on a binder
 * thread rather than the UI thread.
 */
package com.example.ndefnfc

import android.nfc.FormatException
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.Ndef
import android.nfc.tech.NfcA
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.example.ndefnfc.databinding.ActivityMainBinding
import java.io.IOException

/**
 * Passes itself as the reader callback in onResume, so the same object owns the view binding and
 * receives every discovered tag.
 */
class MainActivity : AppCompatActivity(), NfcAdapter.ReaderCallback {
    /**
     * Lookup table from a nibble value 0..15 to its uppercase hex digit, indexed by toHex.
     */
    private val HEX_ARRAY =
        "0123456789ABCDEF".toByteArray(Charsets.US_ASCII)
    /**
     * Assigned in onCreate before any tag can arrive; onTagDiscovered and every handler read
     * widget state through it.
     */
    private lateinit var binding: ActivityMainBinding

    // nfc reader
    private var mNfcAdapter: NfcAdapter? = null

    /**
     * Wires the view binding, the offset spinner and the write-mode controls, and fetches the
     * default NFC adapter used later by onResume and onPause.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // nfc reader
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this)

        // offset spinner adapter
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter.createFromResource(
            this,
            R.array.offset_array,
            android.R.layout.simple_spinner_item
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // Apply the adapter to the spinner
            binding.spinnerOffset.adapter = adapter
        }
        binding.spinnerOffset.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // init edit text content layout
        binding.checkBoxDoFormat.isEnabled = false
        // Read mode is the starting state, so both write-only controls start disabled to match the
        // unchecked switch. In write mode, checking the format box disables the content field,
        // because the format handlers never read it.
        binding.editTextContentLayout.isEnabled = false

        // Switch behavior
        binding.switchReadWrite.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // switch on write mode, enable format and edit setText layout
                binding.switchReadWrite.text = getText(R.string.switch_write)
                binding.checkBoxDoFormat.isEnabled = true
                binding.editTextContentLayout.isEnabled = true
            } else {
                // Switch off write mode
                binding.switchReadWrite.text = getText(R.string.switch_read)
                binding.checkBoxDoFormat.isEnabled = false
                // Clearing the box here means that switching back to write mode always starts in
                // plain write, where the content field enabled on entry is actually used.
                binding.checkBoxDoFormat.isChecked = false
                binding.editTextContentLayout.isEnabled = false
            }
        }

        // doFormat checkbox behavior
        binding.checkBoxDoFormat.setOnClickListener {
            // enable/disable edit text Content
            binding.editTextContentLayout.isEnabled = !binding.checkBoxDoFormat.isChecked
        }
    }

    /**
     * Reader mode is enabled only when a default adapter exists; on a device without NFC
     * mNfcAdapter stays null and no tag is ever delivered. The 250 ms presence-check delay sets
     * how often the platform checks that the tag is still in the field.
     */
    override fun onResume() {
        super.onResume()

        // custom reader mode
        if (mNfcAdapter != null) {
            val options = Bundle()
            // presence check delay
            options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 250)

            // Enable ReaderMode for all tag types and disable the platform sounds
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Passing this as both activity and callback routes every tag to onTagDiscovered.
                // Platform sounds are off; the vibration in onTagDiscovered gives the feedback
                // instead.
                mNfcAdapter!!.enableReaderMode(this,
                    this,
                    NfcAdapter.FLAG_READER_NFC_A or
                    NfcAdapter.FLAG_READER_NFC_B or
                    NfcAdapter.FLAG_READER_NFC_F or
                    NfcAdapter.FLAG_READER_NFC_V or
                    NfcAdapter.FLAG_READER_NFC_BARCODE or
                    NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,
                    options)
            }
        }
    }

    /**
     * Reader mode is released before super.onPause so no tag is dispatched to a paused activity;
     * the ?. call skips devices with no adapter.
     */
    override fun onPause() {
        // disable reader mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mNfcAdapter?.disableReaderMode(this)
        }
        super.onPause()
    }

    // Converts a hex string to an ASCII string
    private fun hexToAscii(hexStr: String): String {
        // Takes two hex digits at a time and appends the char with that code, so "4142" gives
        // "AB".
        val output = StringBuilder("")
        var i = 0
        while (i < hexStr.length) {
            // The input length must be even; with an odd length the last substring runs past the
            // end and throws.
            val str = hexStr.substring(i, i + 2)
            output.append(str.toInt(16).toChar())
            i += 2
        }
        return output.toString()
    }

    // Converts a byte stream to an ASCII string
    private fun bytesToAscii(bytes: ByteArray?): String {
        // A null array gives an empty string, which is how records without an id log.
        val output = StringBuilder("")
        if (bytes != null) {
            for (b in bytes) {
                // One char per byte, so output length equals input length. Bytes are sign-extended
                // first: 0x41 gives 'A', but 0x80..0xFF give U+FF80..U+FFFF.
                output.append(b.toInt().toChar())
            }
        }
        return output.toString()
    }

    /**
     * Single-byte form used in status messages, e.g. 0xFE gives "FE".
     */
    private fun toHex(b: Byte) = toHex(byteArrayOf(b))

    /**
     * Produces two chars per byte, high nibble first, so 0xA7 gives "A7" and an empty array gives
     * "".
     */
    fun toHex(bytes: ByteArray): String {
        val hexChars = ByteArray(bytes.size * 2)
        for (j in bytes.indices) {
            // Masking with 0xFF turns a negative byte into 0..255, so both ushr 4 and and 0x0F
            // index the table within 0..15.
            val v = bytes[j].toInt() and 0xFF
            hexChars[j * 2] = HEX_ARRAY[v ushr 4]
            hexChars[j * 2 + 1] = HEX_ARRAY[v and 0x0F]
        }
        // Every char in the table is ASCII, so decoding maps each byte to exactly one char.
        return String(hexChars, Charsets.UTF_8)
    }

    /**
     * The spinner item "4" selects the platform Ndef path. Any other item is parsed with toInt as
     * the starting page, so every spinner entry must be a decimal integer or toInt throws. The
     * switch is checked first, then the format box, then the offset.
     */
    override fun onTagDiscovered(tag: Tag?) {
        Log.d(TAG, "onTagDiscovered() called with: tag = [$tag]")
        // The tag id is logged as hex; a null tag logs "null".
        Log.d(TAG, "onTagDiscovered() called with: tag = [" + tag?.id?.let { toHex(it) } + "]")

        // vibrate
        if (canVibrate()) {
            // 200 ms of vibration replaces the platform sound turned off in onResume.
            vibrate(200)
        }

        if (binding.switchReadWrite.isChecked) {
            // switch mode write
            if (binding.checkBoxDoFormat.isChecked) {
                // format tag
                if (binding.spinnerOffset.selectedItem.toString() == "4") {
                    // format standard NDEF
                    val formatted = formatStandardNdef(tag)
                    // Handlers run synchronously on the callback thread; only the status text
                    // update is posted to the UI thread.
                    runOnUiThread {
                        binding.status.text = if (formatted) "Tag formatted standard NDEF" else "Tag format error"
                    }
                } else {
                    // format custom offset NDEF
                    val currentOffset = binding.spinnerOffset.selectedItem.toString().toInt()
                    // E.g. spinner item "8" calls formatCustomNdef(tag, 8), and the status names
                    // offset 8.
                    val formatted = formatCustomNdef(tag, currentOffset)
                    runOnUiThread {
                        binding.status.text = if (formatted) "Tag formatted custom offset (" + currentOffset + ") NDEF" else "Tag format error"
                    }
                }
            } else {
                // write content into tag
                if (binding.spinnerOffset.selectedItem.toString() == "4") {
                    // write standard NDEF
                    val written = writeStandardNdef(tag)
                    runOnUiThread {
                        binding.status.text = if (written) "Tag written standard NDEF" else "Tag write error"
                    }
                } else {
                    // write custom offset NDEF
                    val currentOffset = binding.spinnerOffset.selectedItem.toString().toInt()
                    val written = writeCustomNdef(tag, currentOffset)
                    runOnUiThread {
                        binding.status.text = if (written) "Tag written custom offset (" + currentOffset + ") NDEF" else "Tag write error"
                    }
                }
            }
        } else {
            // switch mode read
            if (binding.spinnerOffset.selectedItem.toString() == "4") {
                // read standard NDEF
                readStandardNdef(tag)
            } else {
                // read custom offset NDEF
                val currentOffset = binding.spinnerOffset.selectedItem.toString().toInt()
                // readCustomNdef posts its own status, so nothing is posted here.
                readCustomNdef(tag, currentOffset)
            }
        }
    }

    /**
     * Uses the message the platform cached when the tag was discovered, so no connect is needed.
     * Success needs exactly one well-known record of type "T"; the text shown skips the first
     * three payload chars, and minOf keeps that start index within a shorter payload.
     */
    private fun readStandardNdef(tag: Tag?) {
        // Cleared first so a failed read leaves the field empty instead of showing the previous
        // tag's text.
        runOnUiThread {
            // clear edit text
            binding.editTextContent.setText("")
        }
        // Ndef.get gives null for a tag without NDEF support; the ?. calls then give a null
        // message and the error branch.
        val mNdef = Ndef.get(tag)
        // show NDEF message
        val mNdefMessage = mNdef?.cachedNdefMessage
        Log.d(TAG, "NDEF message = $mNdefMessage")
        // orEmpty turns a null message into no iterations instead of a crash.
        for (r in mNdefMessage?.records.orEmpty()) {
            Log.d(TAG, "NDEF record id = " + bytesToAscii(r.id))
            Log.d(TAG, "NDEF record payload = " + bytesToAscii(r.payload))
            Log.d(TAG, "NDEF record tnf = " + r.tnf)
            Log.d(TAG, "NDEF record type = " + bytesToAscii(r.type))
        }
        if (mNdefMessage != null && mNdefMessage.records.size == 1 && mNdefMessage.records[0].tnf == NdefRecord.TNF_WELL_KNOWN && bytesToAscii(mNdefMessage.records[0].type) == "T") {
            // single well-known text record
            runOnUiThread {
                // notify UI
                binding.status.text = "Standard NDEF tag read"
                // set the content of the first record in screen for editing
                binding.editTextContent.setText(
                    bytesToAscii(mNdefMessage.records[0].payload)
                        .substring(minOf(3, mNdefMessage.records[0].payload.size))
                )
            }
        } else {
            // Covers a null message, several records, or a single record of another type such as a
            // URI.
            runOnUiThread { binding.status.text = "Tag read error" }
        }
    }

    /**
     * Reads a TLV stored at startingBlock with raw 0x30 reads. Example: offset 8, length byte 20,
     * 16 bytes per read. The first read leaves 14 data bytes, one more read gives 30, the 9 extra
     * are cut to 21, and dropping 0xFE leaves the 20-byte message.
     */
    private fun readCustomNdef(tag: Tag?, startingBlock: Int) {
        // read custom Ndef message sample
        val mNfcA = NfcA.get(tag)
        if (mNfcA != null) {
            Log.d(TAG, "NfcA")
            try {
                // Advancing by response.size / PAGE_SIZE works for any read size; a 16-byte answer
                // moves the next read four pages on, e.g. 8 to 12.
                var nextBlockToReadOffset = startingBlock
                // connect must come before transceive; the finally block closes the connection on
                // every path.
                mNfcA.connect()
                var response = mNfcA.transceive(byteArrayOf(0x30, startingBlock.toByte())) // read command
                // advance by the number of 4-byte pages read
                nextBlockToReadOffset += response.size / PAGE_SIZE
                // Hex and text dumps are logged only in debug builds.
                if (BuildConfig.DEBUG) {
                    Log.d(
                        TAG,
                        "readCustomNdef response = " + toHex(response) + " - " + String(
                            response,
                            Charsets.UTF_8
                        )
                    )
                }
                // The page at startingBlock must begin with 0x03; its second byte is the message
                // length.
                if (response[0] == 0x03.toByte()) {
                    // Masking keeps lengths 128..255 positive instead of sign-extended negatives.
                    val dataLength = response[1].toInt() and 0xFF
                    // the NDEF message length, one unsigned byte
                    if (BuildConfig.DEBUG) {
                        Log.d(TAG, "readCustomNdef dataLength = $dataLength")
                    }
                    // The two header bytes are dropped. The loop then reads until the buffer holds
                    // the message plus its terminator, dataLength + 1 bytes.
                    var dataRead = response.drop(2).toByteArray()
                    // read more pages until the NDEF record and its terminator are complete
                    while (dataRead.size < dataLength + 1) {
                        response = mNfcA.transceive(
                            byteArrayOf(
                                0x30,
                                nextBlockToReadOffset.toByte()
                            )
                        ) // read command
                        // Whole responses are appended, so the buffer can overshoot; the excess is
                        // cut below.
                        dataRead += response
                        nextBlockToReadOffset += response.size / PAGE_SIZE
                    }
                    if (BuildConfig.DEBUG) {
                        Log.d(
                            TAG,
                            "readCustomNdef dataRead = " + toHex(dataRead) + " - " + String(
                                dataRead,
                                Charsets.UTF_8
                            )
                        )
                    }
                    // drop bytes at the end of buffer (extra read) not needed to construct a valid NdefMessage
                    val nbreOfItemsNotNeeded = dataRead.size - (dataLength + 1)
                    if (BuildConfig.DEBUG) {
                        Log.d(
                            TAG,
                            "readCustomNdef nbreOfItemsNotNeeded = $nbreOfItemsNotNeeded"
                        )
                    }
                    // Trims to exactly dataLength + 1 bytes, so the last byte is the one where
                    // 0xFE is expected.
                    if (nbreOfItemsNotNeeded > 0) {
                        dataRead = dataRead.dropLast(nbreOfItemsNotNeeded).toByteArray()
                    }
                    if (BuildConfig.DEBUG) {
                        Log.d(
                            TAG,
                            "readCustomNdef dataRead truncated = " + toHex(dataRead) + " - " + String(
                                dataRead,
                                Charsets.UTF_8
                            )
                        )
                    }
                    // check if the NDEF record ends with 0xFE (Terminator)
                    if (dataRead[dataRead.size - 1] != 0xFE.toByte()) {
                        // Reached when that byte is not 0xFE. The error is posted, but trailing
                        // 0x00 bytes are still stripped and parsing is tried; a successful parse
                        // posts a later status that replaces this one. When the byte is 0xFE it is
                        // simply dropped.
                        runOnUiThread {
                            binding.status.text =
                                "Tag read error : Wrong format (MUST end with 0xFE, actual 0x" + toHex(
                                    dataRead[dataRead.size - 1]
                                )
                        }
                        // workaround: remove trailing empty data (0x00)
                        while (dataRead.isNotEmpty() && dataRead[dataRead.size - 1] == 0x00.toByte()) {
                            // Stops at the first non-zero byte or when the buffer is empty.
                            dataRead = dataRead.dropLast(1).toByteArray()
                            if (BuildConfig.DEBUG) {
                                Log.d(
                                    TAG,
                                    "readCustomNdef dataRead 0x00 trimmed = " + toHex(
                                        dataRead
                                    ) + " - " + String(dataRead, Charsets.UTF_8)
                                )
                            }
                        }
                    } else {
                        // drop last byte 0xFE corresponding to the NDEF segment terminator
                        dataRead = dataRead.dropLast(1).toByteArray()
                    }
                    if (BuildConfig.DEBUG) {
                        Log.d(
                            TAG,
                            "readCustomNdef dataRead last byte dropped = " + toHex(dataRead)
                        )
                    }
                    // creates the Ndef message
                    val ndefMessageRead = NdefMessage(dataRead)
                    // dump the record of the message
                    if (BuildConfig.DEBUG) {
                        // Invalid bytes make the NdefMessage constructor throw FormatException,
                        // which the catch below reports.
                        Log.d(TAG, "readCustomNdef $ndefMessageRead")
                    }
                    // Only the first record is shown, minus its first three payload bytes as in
                    // readStandardNdef, decoded with the platform default charset. The status
                    // shows dataLength from the header byte.
                    runOnUiThread {
                        // set the content of the first record in screen for editing
                        binding.editTextContent.setText(
                            String(ndefMessageRead.records[0].payload.drop(3).toByteArray())
                        )
                        // update status
                        binding.status.text = "Tag read OK, lenght = $dataLength"
                    }
                } else {
                    // response still holds the first read here, so the byte shown is the first one
                    // at startingBlock.
                    runOnUiThread {
                        binding.status.text =
                            "Tag read error : Wrong format (MUST start with 0x03, actual 0x" + toHex(
                                    response[0]
                                ) + ", at page(" + startingBlock + ")"
                    }
                }
            } catch (e: Exception) {
                // A lost tag, a transceive IOException, an invalid message or an out-of-range
                // index all end here, with the exception message shown in the status.
                e.printStackTrace()
                runOnUiThread { binding.status.text = "Tag read error with exception " + e.localizedMessage }
            } finally {
                // close NfcA object
                try {
                    // Close errors are ignored so they cannot replace the result already reported.
                    mNfcA.close()
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Returns false when the tag has no Ndef support or a format, tag-lost or I/O exception
     * occurs; it returns true only after writeNdefMessage returns. The finally block still closes
     * before true is returned.
     */
    fun writeStandardNdef(tag: Tag?): Boolean {
        val mNdef = Ndef.get(tag) ?: return false
        // The text is read from the content field on the callback thread and stored as one text
        // record.
        val mRecord = NdefRecord.createTextRecord(
            "",
            binding.editTextContent.text.toString()
        )
        val mMsg = NdefMessage(mRecord)
        if (BuildConfig.DEBUG) {
            // String concatenation logs only the array's identity; the next line logs the bytes as
            // hex.
            Log.d(TAG, "onTagDiscovered mMsg to write = " + mMsg.toByteArray())
            Log.d(TAG, "onTagDiscovered mMsg to write = " + toHex(mMsg.toByteArray()))
        }
        try {
            mNdef.connect()
            // write to tag
            mNdef.writeNdefMessage(mMsg)
            return true
        } catch (e: FormatException) {
        } catch (e: TagLostException) {
        } catch (e: IOException) {
        } finally {
            try {
                mNdef.close()
            } catch (e: IOException) {
            }
        }
        return false
    }

    /**
     * Writes pages 4 and 5 with 0xA2 and ignores the content field. Page 4 gets 03 03 D0 00 and
     * page 5 gets 00 FE 00 00, so length 3 covers D0 00 00 and 0xFE follows. A failure on either
     * write lands in the catch and returns false.
     */
    fun formatStandardNdef(tag: Tag?): Boolean {
        // format standard NDEF
        val mNfcA = NfcA.get(tag)
        if (mNfcA != null) {
            Log.d(TAG, "NfcA")
            try {
                mNfcA.connect()
                // write command 0xA2 [page] [4 byte]: NDEF TLV with one empty record, then the terminator
                mNfcA.transceive(byteArrayOf(0xA2.toByte(), 4, 0x03, 0x03, 0xD0.toByte(), 0x00))
                mNfcA.transceive(byteArrayOf(0xA2.toByte(), 5, 0x00, 0xFE.toByte(), 0x00, 0x00))
                return true
            } catch (e: Exception) {
            } finally {
                // close NfcA object
                try {
                    mNfcA.close()
                } catch (e: Exception) {
                }
            }
        }
        return false
    }

    /**
     * Wraps the field text in the TLV and writes it page by page from startingBlock. Returns true
     * only after every page command completes; any exception is printed and gives false.
     */
    fun writeCustomNdef(tag: Tag?, startingBlock: Int): Boolean {
        // write custom Ndef message
        val mNfcA = NfcA.get(tag)
        try {
            Log.d(TAG, "connect")
            mNfcA.connect()

            // create Ndef message
            val mRecord = NdefRecord.createTextRecord(
                "",
                binding.editTextContent.text.toString()
            )
            val mMsg = NdefMessage(arrayOf(mRecord))
            // create custom NDEF tag
            val startArray = byteArrayOf(
                0x03,
                mMsg.toByteArray().size.toByte()
            )
            // Example: a 10-byte message gives 2 + 10 + 1 = 13 bytes, and (13 + 3) / 4 = 4 pages,
            // startingBlock..startingBlock+3.
            val dataToWrite = startArray + mMsg.toByteArray() + 0xFE.toByte() // Terminator
            // write command 0xA2 [page] [4 byte]
            // write 4 bytes block, the last one padded with 0x00
            for (i in 0 until (dataToWrite.size + PAGE_SIZE - 1) / PAGE_SIZE) {
                Log.d(TAG, "Write block " + (startingBlock + i))
                // Each command is 0xA2, the page number, then four data bytes. Positions past the
                // end become 0x00, so the 13-byte example's last page holds byte 12 and three
                // zeros.
                val dataToSend = byteArrayOf(
                    0xA2.toByte(),
                    (startingBlock + i).toByte(),
                    dataToWrite[i * PAGE_SIZE + 0],
                    (if (dataToWrite.size > i * PAGE_SIZE + 1) dataToWrite[i * PAGE_SIZE + 1] else 0x00),
                    (if (dataToWrite.size > i * PAGE_SIZE + 2) dataToWrite[i * PAGE_SIZE + 2] else 0x00),
                    (if (dataToWrite.size > i * PAGE_SIZE + 3) dataToWrite[i * PAGE_SIZE + 3] else 0x00)
                )
                mNfcA.transceive(dataToSend)
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // close NfcA object
            try {
                mNfcA.close()
            } catch (e: Exception) {
            }
        }
        return false
    }

    /**
     * Writes one page at startingBlock, 03 00 FE 00: a TLV of length 0 followed by the terminator.
     * Later pages keep their old contents. Returns true only if that write completes.
     */
    fun formatCustomNdef(tag: Tag?, startingBlock: Int): Boolean {
        val mNfcA = NfcA.get(tag)
        if (mNfcA != null) {
            Log.d(TAG, "NfcA")
            try {
                mNfcA.connect()
                // empty NDEF TLV, then the terminator
                mNfcA.transceive(byteArrayOf(0xA2.toByte(), startingBlock.toByte(), 0x03, 0x00, 0xFE.toByte(), 0x00))
                return true
            } catch (e: Exception) {
            } finally {
                // close NfcA object
                try {
                    mNfcA.close()
                } catch (e: Exception) {
                }
            }
        }
        return false
    }
    /**
     * hasVibrator is false on devices without vibration hardware, so onTagDiscovered skips vibrate
     * there.
     */
    private fun canVibrate(): Boolean {
        val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
        return v.hasVibrator()
    }

    /**
     * The suppression covers the deprecated duration-only vibrate, which runs only below API 26.
     */
    @Suppress("DEPRECATION")
    private fun vibrate(millisecond: Long) {
        val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // From API 26 a one-shot effect at the default amplitude is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(millisecond, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            v.vibrate(millisecond)
        }
    }

    companion object {
        private const val TAG = "MainActivity"
        /**
         * Bytes per tag page, used to count pages per read in readCustomNdef and to split writes
         * in writeCustomNdef.
         */
        private const val PAGE_SIZE = 4
    }
}
