/*
 * Marker view interface with one type parameter and no members of its own.
 */
package com.ralreza.prototype

interface BaseView<T>
