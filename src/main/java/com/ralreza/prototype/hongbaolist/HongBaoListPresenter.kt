/*
 * Sends the view's requests through NetModel and returns each result to the main thread via
 * YHandler, keyed by request kind in msg.what, for handleMessage to pass to the view. A kind still
 * present in cancelables is refused with -1, and its entry is removed after the result is handled.
 */
package com.ralreza.prototype.hongbaolist

import android.os.Message
import com.google.protobuf.MessageLite
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.exception.ServerException
import com.ralreza.prototype.network.*

private const val GetList = 1
private const val GetLatest = 2
private const val Qiang = 3

class HongBaoListPresenter(private val netModel: NetModel, private val handler: YHandler): HongBaoListContact.Presenter {

    private var view: HongBaoListContact.View? = null
    private val cancelables = HashMap<Int, Cancelable>()
    private var page = 1

    override fun attach(view: HongBaoListContact.View) {
        this.view = view
        handler.setCallback(this)
    }

    override fun detach() {
        // The callback is removed first so late results are dropped. Then every running request is
        // cancelled and the map cleared, so later requests are not refused.
        handler.removeCallback()
        cancelables.values.forEach { it.cancel() }
        cancelables.clear()
    }

    override fun getList(groupId: Int, refresh: Boolean): Int {
        val listPage = if (refresh) 1 else page
        val r = HongBaoListRequest.newBuilder().setGroupId(groupId).setPage(listPage).build()
        return request(GetList, "hongBao/getList", r) { HongBao.HongBaoList.parseFrom(it).hongBaosList.also { page = listPage + 1 } }
    }

    override fun getLatest(groupId: Int, latestId: Int) =
        request(GetLatest, "hongBao/getLeast", HongBaoListRequest.newBuilder().setGroupId(groupId).setLatestId(latestId).build()) {
            // An empty body means there is nothing newer, and it is delivered as null.
            if (it.isEmpty()) null else HongBao.parseFrom(it)
        }

    override fun qiang(hongbaoId: Int) =
        request(Qiang, "hongBao/qiang", QiangHongBaoRequest.newBuilder().setHongBaoId(hongbaoId).build()) { QiangHongBaoResponse.parseFrom(it) }

    private fun request(what: Int, path: String, r: MessageLite, parse: (ByteArray) -> Any?): Int {
        if (what in cancelables) return -1
        cancelables[what] = netModel.request(path, r.toByteArray(), object : NetCallback {
            override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
                handler.sendMessage(what, try {
                    // Code 1 means success. Any other code becomes a ServerException, and a parse
                    // error or missing data is sent as the exception itself.
                    if (code == 1) parse(data!!) else ServerException(code, msg)
                } catch (e: Exception) {
                    e
                })
            }

            override fun onFailure(e: Exception?) = handler.sendMessage(what, e)
        })
        return 0
    }

    override fun handleMessage(msg: Message) {
        val view = this.view ?: return
        val e = msg.obj as? Exception
        when (msg.what) {
            // The page is advanced before this runs. A first-page load leaves it at 2 and replaces
            // the list, while any later page leaves 3 or more and appends.
            GetList -> view.onGetList(page > 2, msg.obj as? List<HongBao>, e)
            GetLatest -> view.onGetLatestHongBao(msg.obj as? HongBao, e)
            Qiang -> view.onQiangResult(msg.obj as? QiangHongBaoResponse, e)
        }
        cancelables.remove(msg.what)
    }
}
