/*
 * Drives both screens under Robolectric against the local HongBaoServer, covering groups, refusal,
 * paging, refresh, grabbing and a stopped server. Requests run on real threads while the main
 * looper is idled by hand, so every check polls with idleUntil.
 */
package com.ralreza.prototype

import android.app.Activity
import android.app.ListFragment
import com.ralreza.prototype.hongbaogroups.HongBaoGroupActivity
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import stubs.HongBaoServer

fun Activity.list() = fragmentManager.findFragmentById(android.R.id.content) as ListFragment

fun ListFragment.rows() = (0 until (listAdapter?.count ?: 0)).map { "${listAdapter.getItem(it)}" }

fun idleUntil(check: () -> Boolean) {
    // Up to 1000 rounds of 10 ms, about ten seconds.
    repeat(1000) {
        ShadowLooper.idleMainLooper()
        if (check()) return
        Thread.sleep(10)
    }
    error("timed out")
}

fun toast() = ShadowToast.getTextOfLatestToast()

@RunWith(RobolectricTestRunner::class)
class HongBaoTest {
    @Test
    fun screens() {
        val server = HongBaoServer().apply { group(1, 100); group(2, -5) }
        for (id in 1..12) server.hongBao(id, 1, 10, 3)
        val groups = Robolectric.buildActivity(HongBaoGroupActivity::class.java).setup().get().list()
        // Group 1's seconds may drop below 100 while the test runs.
        idleUntil { groups.rows().joinToString().matches(Regex("#1  (100|9\\d)s, #2  -\\d+s")) }
        groups.rows().forEach(::println)

        groups.listView.performItemClick(null, 1, 0)
        idleUntil { toast() == "group 2 has ended" }
        groups.listView.performItemClick(null, 0, 0)
        idleUntil { shadowOf(groups.activity).peekNextStartedActivity() != null }
        // Detaching destroys the view and so detaches the presenter; the fragment is left detached
        // until the end.
        groups.fragmentManager.beginTransaction().detach(groups).attach(groups).detach(groups).commit()
        val screen = Robolectric.buildActivity(HongBaoListActivity::class.java, shadowOf(groups.activity).nextStartedActivity).setup()
        val list = screen.get().list()
        val rows = (13 downTo 1).map { "#$it  10 / 3" }
        // Item 13 is not there yet, so the first page holds ids 12 down to 3.
        idleUntil { list.rows() == rows.subList(1, 11) }
        // Position 10 is the More footer, which adds ids 2 and 1.
        list.listView.adapter.getView(10, null, list.listView).performClick()
        idleUntil { list.rows() == rows.drop(1) }
        server.hongBao(13, 1, 10, 3)
        screen.pause().resume()
        idleUntil { list.rows() == rows }

        screen.pause().resume()
        for (text in listOf("+3", "+3", "+4", "no hongbao left")) {
            ShadowToast.reset()
            // The second tap is refused because the first grab stays in flight until the looper is
            // idled.
            repeat(2) { list.listView.performItemClick(null, 0, 0) }
            idleUntil { toast() == text }
        }

        server.stop()
        groups.fragmentManager.beginTransaction().attach(groups).commit()
        idleUntil { toast() == "Connection refused" }
    }
}
