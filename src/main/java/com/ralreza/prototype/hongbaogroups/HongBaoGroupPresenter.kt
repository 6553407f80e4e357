/*
 * Fetches the group list and per-group right queries through NetModel and delivers them to an
 * attached View. attach registers this presenter as the handler's callback, network callbacks post
 * either a result or an Exception tagged GetGroupList or QueryRight, and handleMessage passes it
 * to the view and clears the matching in-flight handle. Each request kind runs at most once at a
 * time, and detach cancels both.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ServerException
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class HongBaoGroupPresenter(private val netModel: NetModel, private val handler: YHandler): HongBaoGroupContact.Presenter {

    companion object {
        /**
         * Message codes tag each posted result so handleMessage can pick the view callback and the
         * in-flight handle to clear.
         */
        private const val GetGroupList = 1
        private const val QueryRight = 2
    }

    private var view: HongBaoGroupContact.View? = null

    /**
     * Each handle stays non-null from the request until its message is handled or detach runs.
     */
    private var getGroupCancelable: Cancelable? = null
    private var queryRightCancelable: Cancelable? = null

    override fun attach(view: HongBaoGroupContact.View) {
        this.view = view
        handler.setCallback(this)
    }

    /**
     * Unregisters from the handler, then cancels and forgets both pending requests so later calls
     * can start new ones.
     */
    override fun detach() {
        handler.removeCallback()
        getGroupCancelable?.cancel()
        queryRightCancelable?.cancel()
        getGroupCancelable = null
        queryRightCancelable = null
    }


    override fun getGroupList() {
        // A non-null handle means a request is in flight; repeat calls are dropped until
        // handleMessage or detach clears it.
        if (getGroupCancelable != null) {
            return
        }
        getGroupCancelable = netModel.request("hongBao/getGroupList", null, GetGroupListCallback())
    }

    override fun queryRight(group: HongBaoGroup) {
        // Only one query runs at a time across all groups, so a call for another group while one
        // is pending is dropped.
        if (queryRightCancelable != null) {
            return
        }
        val r = HongBaoProto.QueryRightRequest.newBuilder().setGroupId(group.id).build()
        queryRightCancelable = netModel.request("hongBao/qiangWenHao", r.toByteArray(), QueryRightCallback(group))
    }

    override fun handleMessage(msg: Message) {
        // With no view attached the message is ignored.
        val view = this.view ?: return
        when(msg.what) {
            GetGroupList -> {
                // A null from onFailure matches neither branch, so the view hears nothing, but the
                // handle is still cleared.
                when(val obj = msg.obj) {
                    is Exception -> view.onGroupList(null, obj)
                    is List<*> -> view.onGroupList(obj as List<HongBaoGroup>, null)
                }
                getGroupCancelable = null
            }
            QueryRight -> {
                when(val obj = msg.obj) {
                    is Exception -> view.onQueryRight(null, obj)
                    is HongBaoGroup -> view.onQueryRight(obj, null)
                }
                queryRightCancelable = null
            }
        }
    }
    inner class GetGroupListCallback: NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // For this endpoint code 1 means success; any other code becomes a ServerException.
            if (code == 1) {
                try {
                    val result = ArrayList<HongBaoGroup>()
                    val groupList = HongBaoGroup.GroupList.parseFrom(data)
                    // Seconds since the epoch, so endTime 1000 with now 940 gives leftSecond 60,
                    // and an already ended group gets a negative value.
                    val now = (System.currentTimeMillis()/1000).toInt()
                    for (group in groupList.groupsList) {
                        val leftSecond = group.endTime - now
                        result.add(group.toBuilder().setLeftSecond(leftSecond).build())
                    }
                    handler.sendMessage(GetGroupList, result)
                } catch (e: Exception) {
                    onFailure(e)
                }
            } else {
                onFailure(ServerException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            handler.sendMessage(GetGroupList, e)
        }

    }

    inner class QueryRightCallback(private val group: HongBaoGroup): NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Code 0 attaches the parsed QueryRightResponse to the group, code 1 returns the group
            // unchanged, and other codes fail with a ServerException.
            when(code) {
                0 -> {
                    val result = HongBaoProto.QueryRightResponse.parseFrom(data)
                    handler.sendMessage(QueryRight, group.toBuilder().setQueryRight(result).build())
                }
                1 -> {
                    handler.sendMessage(QueryRight, group)
                }
                else -> onFailure(ServerException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            handler.sendMessage(QueryRight, e)
        }

    }
}
