/*
 * Shows one group's hongbaos with paging, a refresh on resume and grabbing on click. Every
 * assignment to hongBaos rebuilds the adapter, so the rows always mirror that field. Index 0 holds
 * the newest item, and later calls rely on that.
 */
package com.ralreza.prototype.hongbaolist

import android.app.ListFragment
import android.os.Bundle
import android.view.View
import android.widget.*
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.toast
import java.io.Serializable

class HongBaoListFragment : ListFragment(), HongBaoListContact.View {
    companion object {
        const val ARG_HONGBAO_GROUP = "arg_hongbao_group"

        fun newInstance(route: RouteProto.Route?, group: Serializable?) = HongBaoListFragment().apply {
            arguments = Bundle().apply {
                putByteArray("arg_base_route", route?.toByteArray())
                putSerializable(ARG_HONGBAO_GROUP, group)
            }
        }
    }

    private val presenter = HongBaoListPresenter(NetModel(), YHandler())
    /**
     * The argument must be the group's bytes, because the cast to ByteArray fails on anything
     * else; it is parsed once, on first use.
     */
    private val group by lazy { HongBaoGroup.parseFrom(arguments.getSerializable(ARG_HONGBAO_GROUP) as ByteArray) }
    private var hongBaos = listOf<HongBao>()
        set(value) {
            field = value
            listAdapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, value.map { "#${it.id}  ${it.money} / ${it.leftCount}" })
        }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The footer button asks for the next page and is handled apart from row clicks.
        listView.addFooterView(Button(activity).apply { text = "More"; setOnClickListener { presenter.getList(group.id, false) } })
        presenter.attach(this)
        presenter.getList(group.id, true)
    }

    override fun onResume() {
        super.onResume()
        // Only fetches items newer than the current first id; while the list is empty, the initial
        // load covers it.
        hongBaos.firstOrNull()?.let { presenter.getLatest(group.id, it.id) }
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onGetList(append: Boolean, hongBaoList: List<HongBao>?, exception: Exception?) {
        hongBaoList ?: return toast(exception?.message)
        // Append adds the page at the end; otherwise the list is replaced.
        hongBaos = if (append) hongBaos + hongBaoList else hongBaoList
    }

    override fun onGetLatestHongBao(hongbao: HongBao?, exception: Exception?) {
        exception?.let { toast(it.message) }
        // Prepending keeps the newest item at index 0, which the next onResume compares against.
        hongbao?.let { hongBaos = listOf(it) + hongBaos }
    }

    override fun onListItemClick(l: ListView?, v: View?, position: Int, id: Long) {
        presenter.qiang(hongBaos[position].id)
    }

    /**
     * Shows +money on success, e.g. +3, and otherwise the failure message.
     */
    override fun onQiangResult(response: QiangHongBaoResponse?, exception: Exception?) =
        toast(response?.let { "+${it.money}" } ?: exception?.message)
}
