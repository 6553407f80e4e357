/*
 * Carries a non-success result code from the server along with its message.
 */
package com.ralreza.prototype.exception

class ServerException(val code: Int, msg: String?) : Exception(msg)
