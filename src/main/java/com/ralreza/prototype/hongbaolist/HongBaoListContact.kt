/*
 * Declares the view and presenter pair for a hong bao group list. Presenter methods take group or
 * hong bao ids and return an Int, and view callbacks receive list, latest and qiang outcomes.
 */
package com.ralreza.prototype.hongbaolist

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto

interface HongBaoListContact {
    interface View : BaseView<Presenter> {
        /**
         * Each callback pairs a nullable result with a nullable exception, so an implementation
         * checks both.
         */
        fun onGetList(append: Boolean, hongBaoList: List<HongBaoProto.HongBao>?, exception: Exception?)
        fun onGetLatestHongBao(hongbao: HongBaoProto.HongBao?, exception: Exception?)
        fun onQiangResult(response: HongBaoProto.QiangHongBaoResponse?, exception: Exception?)
    }


    interface Presenter : BasePresenter<View> {
        fun getList(groupId: Int, refresh: Boolean): Int
        fun getLatest(groupId: Int, latestId: Int): Int
        fun qiang(hongbaoId: Int): Int
    }
}
