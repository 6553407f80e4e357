/*
 * Pairs presenter and view for the group screen: the presenter starts the list and right queries,
 * and the view gets each outcome as a result or an exception.
 */
package com.ralreza.prototype.hongbaogroups

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup

interface HongBaoGroupContact {
    interface Presenter: BasePresenter<View> {
        fun getGroupList()
        fun queryRight(group: HongBaoGroup)
    }

    interface View: BaseView<Presenter> {

        fun onGroupList(groups: List<HongBaoGroup>?, exception: Exception?)

        fun onQueryRight(group: HongBaoGroup?, exception: Exception?)
    }
}
