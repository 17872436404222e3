// Stand-in for an NTAG213 tag (NFC Forum Type 2), a device with no host here. It keeps the tag's
// memory, 45 pages of 4 bytes, and serves it through the hidden android.nfc.INfcTag to the
// framework's own NfcA (READ 0x30, WRITE 0xA2) and Ndef (the NDEF TLV at page 4).
package com.example.ndefnfc.stubs

import android.nfc.INfcTag
import android.nfc.NdefMessage
import android.nfc.Tag
import android.nfc.TransceiveResult
import android.nfc.tech.Ndef
import android.nfc.tech.NfcA
import android.nfc.tech.TagTechnology
import android.os.Bundle
import java.lang.reflect.Proxy

class Ntag213 {
    // pages 0 to 2: UID 04 11 22 33 44 55 66 with its check bytes, lock bytes; page 3: capability
    // container; page 4: an empty NDEF TLV, as from the factory; user pages up to 39, then configuration
    val memory = ByteArray(PAGES * 4).also {
        intArrayOf(0x04, 0x11, 0x22, 0xBF, 0x33, 0x44, 0x55, 0x66, 0x44, 0x48, 0, 0, 0xE1, 0x10, 0x12, 0, 0x03, 0, 0xFE)
            .forEachIndexed { i, b -> it[i] = b.toByte() }
    }
    private var cookie = 0L

    private val service = Proxy.newProxyInstance(INfcTag::class.java.classLoader, arrayOf(INfcTag::class.java)) { _, m, args ->
        when (m.name) {
            "isTagUpToDate" -> args[0] == cookie
            "isPresent", "isNdef", "ndefIsWritable" -> true
            "connect", "reconnect" -> 0
            "getMaxTransceiveLength" -> 253
            "transceive" -> command(args[1] as ByteArray)
            "ndefRead" -> ndefMessage()
            "ndefWrite" -> ndefWrite(args[1] as NdefMessage)
            else -> null
        }
    } as INfcTag

    private fun command(c: ByteArray): TransceiveResult {
        val page = if (c.size > 1) c[1].toInt() and 0xFF else PAGES
        return when {
            c.size == 2 && c[0] == 0x30.toByte() && page < PAGES ->
                TransceiveResult(TransceiveResult.RESULT_SUCCESS, ByteArray(16) { memory[(page * 4 + it) % memory.size] })
            // Any page from 2 takes all four bytes as sent, unlike a real NTAG213, where the
            // capability container at page 3 and the lock bits are one-time programmable and bits
            // can only be set.
            c.size == 6 && c[0] == 0xA2.toByte() && page in 2 until PAGES -> {
                c.copyInto(memory, page * 4, 2)
                TransceiveResult(TransceiveResult.RESULT_SUCCESS, byteArrayOf(0x0A)) // ACK
            }
            else -> TransceiveResult(TransceiveResult.RESULT_FAILURE, null) // NAK
        }
    }

    // the message of the NDEF TLV (03, length, message, FE) at page 4; null when empty or broken
    fun ndefMessage(): NdefMessage? {
        val length = memory[17].toInt() and 0xFF
        if (memory[16] != 0x03.toByte() || length == 0) return null
        return try { NdefMessage(memory.copyOfRange(18, 18 + length)) } catch (e: Exception) { null }
    }

    private fun ndefWrite(message: NdefMessage): Int {
        val tlv = byteArrayOf(0x03, message.byteArrayLength.toByte()) + message.toByteArray() + 0xFE.toByte()
        if (tlv.size > USER_BYTES) return -1 // ErrorCodes.ERROR_IO
        tlv.copyInto(memory, 16)
        return 0
    }

    // a new discovery of the tag, as the phone's NFC stack makes it on each tap
    fun tag(): Tag {
        val nfcA = Bundle().apply {
            putShort(NfcA.EXTRA_SAK, 0)
            putByteArray(NfcA.EXTRA_ATQA, byteArrayOf(0x44, 0))
        }
        val ndef = Bundle().apply {
            putParcelable(Ndef.EXTRA_NDEF_MSG, ndefMessage())
            putInt(Ndef.EXTRA_NDEF_MAXLENGTH, USER_BYTES - 3)
            putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE)
            putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2)
        }
        val id = memory.copyOfRange(0, 3) + memory.copyOfRange(4, 8)
        return Tag(id, intArrayOf(TagTechnology.NFC_A, TagTechnology.NDEF), arrayOf(nfcA, ndef), 1, ++cookie, service)
    }

    fun userPages() = (4 until 40).joinToString(" ") { p ->
        (0 until 4).joinToString("") { "%02X".format(memory[p * 4 + it]) }
    }

    companion object {
        const val PAGES = 45
        const val USER_BYTES = 36 * 4
    }
}
