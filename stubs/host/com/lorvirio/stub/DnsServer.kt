/*
 * Part of the API stand-in: a DNS server that answers the TXT query for the endpoints' name with the
 * API stand-in's address list, and accepts the TCP connections of the app's reachability check. It
 * listens on port 53 of the address that the app's lorvirio.dns_server setting names.
 */
package com.lorvirio.stub

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.ServerSocket
import org.xbill.DNS.DClass
import org.xbill.DNS.Flags
import org.xbill.DNS.Message
import org.xbill.DNS.Name
import org.xbill.DNS.Rcode
import org.xbill.DNS.Section
import org.xbill.DNS.TXTRecord
import org.xbill.DNS.Type

class DnsServer(address: String, private val name: String, private val endpoints: () -> String) {
    private val udp = DatagramSocket(53, InetAddress.getByName(address))
    private val tcp = ServerSocket(53, 50, InetAddress.getByName(address))

    fun start(): DnsServer {
        Thread {
            val buffer = ByteArray(512)
            while (!udp.isClosed) {
                try {
                    val packet = DatagramPacket(buffer, buffer.size)
                    udp.receive(packet)
                    val answer = answer(Message(packet.data.copyOf(packet.length))).toWire()
                    udp.send(DatagramPacket(answer, answer.size, packet.socketAddress))
                } catch (e: Exception) {
                }
            }
        }.apply { isDaemon = true }.start()
        Thread {
            while (!tcp.isClosed) {
                try {
                    // Each connection is closed at once without reading a query, unlike a DNS
                    // server, which answers queries over TCP as well.
                    tcp.accept().close()
                } catch (e: Exception) {
                }
            }
        }.apply { isDaemon = true }.start()
        return this
    }

    fun stop() {
        udp.close()
        tcp.close()
    }

    private fun answer(query: Message): Message {
        val question = query.question
        val response = Message(query.header.id)
        response.header.setFlag(Flags.QR.toInt())
        response.header.setFlag(Flags.AA.toInt())
        response.addRecord(question, Section.QUESTION)
        if (question.type == Type.TXT && question.name == Name.fromString("$name.")) {
            // TTL 0: no resolver cache keeps an old list.
            response.addRecord(TXTRecord(question.name, DClass.IN, 0, endpoints().chunked(200)), Section.ANSWER)
        } else {
            response.header.rcode = Rcode.NXDOMAIN
        }
        return response
    }
}
