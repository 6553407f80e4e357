/*
 * Lists hongbao groups as rows of id and seconds left. A row click asks the presenter about that
 * group's query right before the hongbao list screen opens. The presenter is attached before the
 * first request and detached when the view goes away, and results come back through the View
 * callbacks.
 */
package com.ralreza.prototype.hongbaogroups

import android.app.ListFragment
import android.os.Bundle
import android.view.View
import android.widget.*
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.toast

class HongBaoGroupFragment : ListFragment(), HongBaoGroupContact.View {
    companion object {
        fun newInstance(route: RouteProto.Route?) = HongBaoGroupFragment().apply {
            // The route travels as its serialized bytes under the same key BaseActivity reads; a
            // null route stores null.
            arguments = Bundle().apply { putByteArray("arg_base_route", route?.toByteArray()) }
        }
    }

    private val presenter = HongBaoGroupPresenter(NetModel(), YHandler())
    private var groups = listOf<HongBaoGroup>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.attach(this)
        presenter.getGroupList()
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onGroupList(groups: List<HongBaoGroup>?, exception: Exception?) {
        // On failure the message is shown and the previous rows stay.
        groups ?: return toast(exception?.message)
        this.groups = groups
        listAdapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, groups.map { "#${it.id}  ${it.leftSecond}s" })
    }

    override fun onListItemClick(l: ListView?, v: View?, position: Int, id: Long) = presenter.queryRight(groups[position])

    override fun onQueryRight(group: HongBaoGroup?, exception: Exception?) = when {
        group == null -> toast(exception?.message)
        // A group that carries a queryRight has its message shown, and no screen opens.
        group.hasQueryRight() -> toast(group.queryRight.msg)
        else -> HongBaoListActivity.start(activity, arguments.getByteArray("arg_base_route")?.let(RouteProto.Route::parseFrom), group)
    }
}
