// Stand-in for the hongbao server.
package stubs

import com.google.protobuf.MessageLite
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class HongBaoServer {
    private val groups = ArrayList<HongBaoGroup>()
    /**
     * Kept in descending id order, so paging and the latest lookup see the newest items first.
     */
    private val hongBaos = sortedMapOf<Int, HongBao>(reverseOrder())
    /**
     * Port 0 takes a free port, which is published through the property NetModel reads.
     */
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)

    init {
        server.createContext("/") {
            val (code, msg, data) = answer(it.requestURI.path.removePrefix("/hongBao/"), it.requestBody.readBytes())
            it.responseHeaders.add("code", "$code")
            it.responseHeaders.add("msg", msg)
            it.sendResponseHeaders(200, 0)
            // A null message writes an empty body, which getLatest reads as nothing newer.
            it.responseBody.use { out -> data?.writeTo(out) }
        }
        server.start()
        System.setProperty("hongbao.server", "http://localhost:${server.address.port}/")
    }

    private fun now() = (System.currentTimeMillis() / 1000).toInt()

    @Synchronized fun group(id: Int, secondsLeft: Int) {
        groups += HongBaoGroup.newBuilder().setId(id).setEndTime(now() + secondsLeft).build()
    }

    @Synchronized fun hongBao(id: Int, groupId: Int, money: Int, count: Int) {
        hongBaos[id] = HongBao.newBuilder().setId(id).setGroupId(groupId).setMoney(money).setLeftCount(count).build()
    }

    fun stop() = server.stop(0)

    private fun ok(data: MessageLite?) = Triple(1, "", data)

    /**
     * Synchronized like group and hongBao, which the test calls from its own thread.
     */
    @Synchronized private fun answer(path: String, body: ByteArray) = when (path) {
        "getGroupList" -> ok(HongBaoGroup.GroupList.newBuilder().addAllGroups(groups).build())
        "qiangWenHao" -> {
            val group = groups.first { it.id == QueryRightRequest.parseFrom(body).groupId }
            // A running group answers with no body; an ended one answers code 0 with its message.
            if (group.endTime > now()) ok(null)
            else Triple(0, "", QueryRightResponse.newBuilder().setMsg("group ${group.id} has ended").build())
        }
        "getList", "getLeast" -> {
            // For getLeast, the first match in descending order is the highest id above latestId.
            val r = HongBaoListRequest.parseFrom(body)
            val group = hongBaos.values.filter { it.groupId == r.groupId }
            // Page n holds items (n-1)*10 to n*10-1; with 12 items, page 2 gives ids 2 and 1.
            ok(if (path == "getList") HongBao.HongBaoList.newBuilder().addAllHongBaos(group.drop(r.page * 10 - 10).take(10)).build()
            else group.firstOrNull { it.id > r.latestId })
        }
        else -> {
            // Every other path is treated as a grab.
            val h = hongBaos.getValue(QiangHongBaoRequest.parseFrom(body).hongBaoId)
            if (h.leftCount == 0) Triple(2, "no hongbao left", null)
            else {
                // Integer share: 10 with 3 left gives 3, then 7 over 2 gives 3, then the last grab
                // takes 4.
                val share = h.money / h.leftCount
                hongBaos[h.id] = h.toBuilder().setMoney(h.money - share).setLeftCount(h.leftCount - 1).build()
                ok(QiangHongBaoResponse.newBuilder().setMoney(share).build())
            }
        }
    }
}
