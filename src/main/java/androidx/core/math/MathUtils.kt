/*
 * Turns a host string into a canonical lowercase form, returning null when the host can't be used,
 * and clamps Int, Float, Double and Long values into a range. Input containing a colon is decoded
 * as IPv6 bytes and printed again as compressed hex groups. Other input is converted with IDN to
 * ASCII and lowercased, then checked for forbidden characters, total length and the length of each
 * label. The clamp overloads keep no state and don't depend on the host code.
 */
package androidx.core.math

import java.net.IDN
import java.net.InetAddress
import java.util.Locale

import okhttp3.internal.decodeIpv6

import okio.Buffer

object MathUtils {
    @JvmStatic
    fun String.toCanonicalHost(): String? {
        val host =
            when {
                // If the input contains a :, it’s an IPv6 address
                ':' in this -> {
                    // If the input is encased in square braces "[...]", drop 'em.
                    val inetAddressBytes =
                        if (startsWith("[") && endsWith("]")) {
                            // For the bracketed form, only the characters between the brackets are
                            // decoded; a failed decode makes the whole function return null.
                            decodeIpv6(1, length - 1, this)
                        } else {
                            decodeIpv6(0, length, this)
                        } ?: return null

                    val inetAddress = InetAddress.getByAddress(inetAddressBytes)
                    val address = inetAddress.address
                    // A 16-byte address is printed as eight hex groups, with its longest zero run
                    // collapsed.
                    if (address.size == 16) {
                        // Find the longest run of at least two zero groups to collapse into "::".
                        var longestRunOffset = -1
                        var longestRunLength = 0
                        var i = 0
                        while (i < address.size) {
                            val runStart = i
                            // Each pass takes one zero two-byte group; i stays even, so i + 1 is
                            // always in range.
                            while (i < 16 && address[i].toInt() == 0 && address[i + 1].toInt() == 0) {
                                i += 2
                            }
                            val currentRunLength = i - runStart
                            // Only runs of at least two groups (4 bytes) count, and the strict >
                            // keeps the first of equal runs. For example, 2001:0:0:1:0:0:0:1 has
                            // runs at offset 2 (length 4) and offset 8 (length 6), so offset 8 is
                            // chosen.
                            if (currentRunLength > longestRunLength && currentRunLength >= 4) {
                                longestRunOffset = runStart
                                longestRunLength = currentRunLength
                            }
                            // Steps past the non-zero group that ended the run.
                            i += 2
                        }

                        val result = Buffer()
                        i = 0
                        while (i < address.size) {
                            // A run at offset 0 writes ':' here and the next group adds another,
                            // giving "::1". Tracing the example above gives "2001:0:0:1::1".
                            if (i == longestRunOffset) {
                                result.writeByte(':'.code)
                                i += longestRunLength
                                // A run that reaches the end needs a second colon, so the output
                                // is "1::" and not "1:".
                                if (i == 16) result.writeByte(':'.code)
                            } else {
                                if (i > 0) result.writeByte(':'.code)
                                // The two bytes are combined big-endian into one 16-bit group,
                                // which is written in hex without leading zeros.
                                val group = (address[i].toInt() and 0xff) shl 8 or (address[i + 1].toInt() and 0xff)
                                result.writeHexadecimalUnsignedLong(group.toLong())
                                i += 2
                            }
                        }
                        return result.readUtf8()
                    }
                    // When the address object holds four bytes, its standard dotted text is
                    // returned as is.
                    if (address.size == 4) {
                        return inetAddress.hostAddress
                    }
                    throw AssertionError("Invalid IPv6 address: '$this'")
                }

                else -> {
                    try {
                        // IDN.toASCII throws IllegalArgumentException on malformed input, and that
                        // is mapped to null.
                        IDN.toASCII(this).lowercase(Locale.US)
                    } catch (_: IllegalArgumentException) {
                        return null
                    }
                }
            }

        if (host.isEmpty()) return null

        // Check for invalid characters.
        for (i in 0 until host.length) {
            val c = host[i]
            // Rejects control characters, DEL, every non-ASCII character and the listed
            // punctuation.
            if (c.code <= 0x1f || c.code >= 0x7f || " #%/:?@[\\]".indexOf(c) != -1) {
                return null
            }
        }

        // Check for oversize hostnames.
        if (host.length !in 1..253) {
            return null
        }

        // Every label must be 1 to 63 characters long; a single trailing dot is allowed.
        var labelStart = 0
        while (true) {
            val dot = host.indexOf('.', labelStart)
            // The label runs up to the next dot, or to the end of the string when no dot is left.
            val labelLength = if (dot == -1) host.length - labelStart else dot - labelStart
            if (labelLength !in 1..63) {
                return null
            }
            // A dot as the last character ends the loop, so "a.b." passes, while "a..b" fails on
            // its empty label.
            if (dot == -1 || dot == host.length - 1) {
                break
            }
            labelStart = dot + 1
        }

        return host
    }

    @JvmStatic
    fun clamp(
        value: Int,
        min: Int,
        max: Int,
    ): Int =
        when {
            // The lower bound is tested first: clamp(-3, 0, 10) gives 0 and clamp(15, 0, 10) gives
            // 10.
            value < min -> min
            value > max -> max
            else -> value
        }

    // The libraries built against androidx.core's MathUtils call these overloads too.
    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = if (value < min) min else if (value > max) max else value

    /**
     * A NaN value fails both comparisons and is returned unchanged.
     */
    @JvmStatic
    fun clamp(value: Double, min: Double, max: Double): Double = if (value < min) min else if (value > max) max else value

    @JvmStatic
    fun clamp(value: Long, min: Long, max: Long): Long = if (value < min) min else if (value > max) max else value
}
