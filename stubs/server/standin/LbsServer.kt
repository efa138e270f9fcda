// Stand-in for the LBS receiver that the app's UploadLocationService writes to over TCP (port 7011 of
// the LBS host): it keeps the text frames "*GPSBD,<user>,1,<yyMMddHHmmss>,<lat>,<lon>,<km/h>,<bearing>,99,0#"
// in the order they come.
package standin

import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import kotlin.concurrent.thread

class LbsServer private constructor(private val socket: ServerSocket) {

    /** the frames received, oldest first */
    val frames: MutableList<String> = Collections.synchronizedList(ArrayList())

    init {
        thread(isDaemon = true, name = "lbs") {
            while (true) {
                val client = try { socket.accept() } catch (e: IOException) { break }
                thread(isDaemon = true, name = "lbs-client") { read(client) }
            }
        }
    }

    private fun read(client: Socket) = client.use {
        val input = it.getInputStream().reader(Charsets.UTF_8)
        val frame = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0) break
            if (c == '*'.code) frame.setLength(0)
            frame.append(c.toChar())
            if (c == '#'.code) frames.add(frame.toString())
        }
    }

    companion object {
        /** the port the app names */
        const val PORT = 7011

        private var running: LbsServer? = null

        /** the one receiver of this class loader on 127.0.0.1:7011; null when something else holds the port */
        @Synchronized
        fun start(): LbsServer? = running ?: try {
            LbsServer(ServerSocket(PORT, 50, InetAddress.getLoopbackAddress())).also { running = it }
        } catch (e: IOException) {
            null
        }
    }
}
