// Stand-in for the app's server, for runs and tests on this machine. HTTP on port 8080:
// worker/updatePosition stores a worker's lat/lon, worker/judgeWorkerInServiceArea answers from that
// position against the service area given at the start, any other path serves a file of the folder.
// The push socket on port 8888 logs each line a client sends and sends each line of standard input
// to every client.
// Start: Server LAT LON RADIUS_METRES [FOLDER]
package server

import com.sun.net.httpserver.HttpServer

import java.io.File
import java.io.PrintWriter
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.concurrent.thread
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class Server(private val lat: Double, private val lon: Double, private val radius: Double, private val folder: File) {
    val positions = ConcurrentHashMap<String, Pair<Double, Double>>()
    val received = CopyOnWriteArrayList<String>()
    private val clients = CopyOnWriteArrayList<PrintWriter>()

    fun start(): Server {
        val http = HttpServer.create(InetSocketAddress(8080), 0)
        http.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val form = exchange.requestBody.readBytes().decodeToString().split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val file = File(folder, path)
            val (status, body) = when {
                path.endsWith("/updatePosition") -> {
                    positions[form.getValue("workerId")] = form.getValue("lat").toDouble() to form.getValue("lon").toDouble()
                    200 to """{"code":200}""".toByteArray()
                }
                path.endsWith("/judgeWorkerInServiceArea") -> 200 to judge(form["workerId"]).toByteArray()
                file.isFile -> 200 to file.readBytes()
                else -> 404 to ByteArray(0)
            }
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        http.start()
        val socket = ServerSocket(8888)
        thread {
            while (true) {
                val client = socket.accept()
                val out = PrintWriter(client.getOutputStream().writer(), true)
                clients.add(out)
                thread {
                    client.getInputStream().bufferedReader().forEachLine {
                        println("socket <- $it")
                        received.add(it)
                    }
                    clients.remove(out)
                }
            }
        }
        println("server: HTTP on 8080, socket on 8888, area ($lat, $lon) radius $radius m")
        return this
    }

    fun broadcast(line: String) = clients.forEach { it.println(line) }

    private fun judge(workerId: String?): String {
        val (wLat, wLon) = positions[workerId] ?: return """{"code":500,"msg":"no position for this worker"}"""
        val dLat = Math.toRadians(wLat - lat)
        val dLon = Math.toRadians(wLon - lon)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat)) * cos(Math.toRadians(wLat)) * sin(dLon / 2).pow(2)
        val inside = 2 * 6371000 * asin(sqrt(a)) <= radius
        return """{"code":200,"data":{"isInServiceArea":$inside}}"""
    }
}

fun main(args: Array<String>) {
    val server = Server(args[0].toDouble(), args[1].toDouble(), args[2].toDouble(), File(args.getOrElse(3) { "stubs/server" })).start()
    System.`in`.bufferedReader().forEachLine { server.broadcast(it) }
}
