/*
 * Stand-in for the tunnel device: where the host's VpnService.Builder gives no descriptor (as under
 * Robolectric), it hands out a descriptor of a plain file that nothing reads.
 */
package proxycore

import android.os.ParcelFileDescriptor
import java.io.File

object TunDevice {
    fun open(dir: File): ParcelFileDescriptor = ParcelFileDescriptor.open(
        File(dir, "tun0"),
        ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_CREATE
    )
}
