// Stand-in for okhttp's IPv6 literal decoder (private inside okhttp 4, so not callable from the
// app): okhttp3.internal.decodeIpv6, used by androidx.core.math.MathUtils.toCanonicalHost.
// The file class is Ipv6Kt so it does not clash with okhttp's own okhttp3.internal.HostnamesKt.
@file:JvmName("Ipv6Kt")

package okhttp3.internal

/**
 * Decodes the IPv6 literal input[pos until limit] (no brackets) into its 16 bytes, or returns
 * null when it is not a valid literal. Accepts one "::" standing for one or more zero groups, and
 * a dotted IPv4 address as the last 4 bytes (e.g. "::ffff:1.2.3.4").
 */
fun decodeIpv6(pos: Int, limit: Int, input: String): ByteArray? {
    if (pos < 0 || limit > input.length || pos > limit) return null
    val text = input.substring(pos, limit)

    val gap = text.indexOf("::")
    if (gap != -1 && text.indexOf("::", gap + 1) != -1) return null
    val head = if (gap == -1) text else text.substring(0, gap)
    val tail = if (gap == -1) "" else text.substring(gap + 2)

    // The last part of the address may end with an IPv4 address.
    val headBytes = parseGroups(head, ipv4Allowed = gap == -1) ?: return null
    val tailBytes = parseGroups(tail, ipv4Allowed = true) ?: return null

    val used = headBytes.size + tailBytes.size
    if (gap == -1 && used != 16) return null
    if (gap != -1 && used > 14) return null // "::" must stand for at least one group

    val address = ByteArray(16)
    headBytes.copyInto(address, 0)
    tailBytes.copyInto(address, 16 - tailBytes.size)
    return address
}

/** Colon-separated hex groups (2 bytes each), the last optionally an IPv4 address (4 bytes). */
private fun parseGroups(part: String, ipv4Allowed: Boolean): ByteArray? {
    if (part.isEmpty()) return ByteArray(0)
    val groups = part.split(':')
    val out = ArrayList<Byte>(16)
    for ((index, group) in groups.withIndex()) {
        if (ipv4Allowed && index == groups.lastIndex && group.contains('.')) {
            val ipv4 = parseIpv4(group) ?: return null
            ipv4.forEach { out.add(it) }
        } else {
            if (group.isEmpty() || group.length > 4) return null
            var value = 0
            for (c in group) {
                val digit = Character.digit(c, 16)
                if (digit < 0 || c.code > 0x7f) return null
                value = value * 16 + digit
            }
            out.add((value shr 8).toByte())
            out.add(value.toByte())
        }
        if (out.size > 16) return null
    }
    return out.toByteArray()
}

/** Four decimal numbers 0..255 without superfluous leading zeros. */
private fun parseIpv4(text: String): ByteArray? {
    val parts = text.split('.')
    if (parts.size != 4) return null
    val bytes = ByteArray(4)
    for ((i, part) in parts.withIndex()) {
        if (part.isEmpty() || part.length > 3) return null
        if (part.length > 1 && part[0] == '0') return null
        if (part.any { it !in '0'..'9' }) return null
        val value = part.toInt()
        if (value > 255) return null
        bytes[i] = value.toByte()
    }
    return bytes
}
