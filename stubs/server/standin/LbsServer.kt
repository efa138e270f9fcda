// Stand-in for the LBS receiver the app streams its location to over TCP, on the code's port 7011 of
// this machine: text frames "*GPSBD,<user>,1,<yyMMddHHmmss>,<lat>,<lon>,<km/h>,<bearing>,99,0#".
// It keeps each driver's last position and can drop its links, as a restarted receiver would.
package standin

import java.io.IOException
import java.net.BindException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

class LbsServer private constructor() {

    data class Position(val time: String, val latitude: Double, val longitude: Double, val speed: Int, val bearing: Int)

    private val server = ServerSocket(PORT, 50, InetAddress.getLoopbackAddress())
    private val links = CopyOnWriteArrayList<Socket>()

    /** each driver's last position, by user name */
    val positions = ConcurrentHashMap<String, Position>()

    /** the frames received, oldest first */
    val frames: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    /** the links the app has opened so far */
    val connections = AtomicInteger()

    init {
        thread(isDaemon = true, name = "lbs") {
            while (true) {
                val link = try { server.accept() } catch (e: IOException) { break }
                links += link
                connections.incrementAndGet()
                thread(isDaemon = true) { read(link) }
            }
        }
    }

    private fun read(link: Socket) {
        val frame = StringBuilder()
        try {
            val input = link.getInputStream().reader()
            while (true) {
                when (val c = input.read()) {
                    -1 -> break
                    '*'.code -> frame.setLength(0)
                    '#'.code -> { frames.add("*$frame#"); keep(frame.split(',')) }
                    else -> frame.append(c.toChar())
                }
            }
        } catch (e: IOException) {
        } finally {
            links.remove(link)
        }
    }

    private fun keep(f: List<String>) {
        if (f.size < 8 || f[0] != "GPSBD") return
        positions[f[1]] = Position(f[3], f[4].toDouble(), f[5].toDouble(), f[6].toInt(), f[7].toInt())
    }

    /** closes every open link */
    fun drop() = links.forEach { it.close() }

    companion object {
        const val PORT = 7011

        private var running: LbsServer? = null

        /** the one receiver of this JVM; waits (up to two minutes) while another process holds the port */
        @Synchronized
        fun start(): LbsServer = running ?: run {
            repeat(119) { try { return LbsServer().also { running = it } } catch (e: BindException) { Thread.sleep(1000) } }
            LbsServer().also { running = it }
        }
    }
}
