/*
 * Gives activities the route parsed from the intent's bytes and a way to add a fragment to the
 * content view, and gives fragments a short toast.
 */
package com.ralreza.prototype.ui.base

import android.app.Activity
import android.app.Fragment
import android.widget.Toast
import com.ralreza.prototype.data.proto.RouteProto

open class BaseActivity : Activity() {
    val route get() = intent.getByteArrayExtra("arg_base_route")?.let(RouteProto.Route::parseFrom)

    fun addFragment(fragment: Fragment) {
        fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
    }
}

fun Fragment.toast(text: String?) = Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
