/*
 * Wraps a response code, message and optional payload together with a Status. The companion
 * factories build each state by constructing a Resource and then setting status inside apply,
 * because status is a body property outside the constructor.
 */
package com.android.gaomichuxindblist.net.resource

import com.google.gson.annotations.SerializedName

data class Resource<T>(@SerializedName("code") val code: Int = 200,
                       @SerializedName("message") val message: String = "",
                       val data: T? = null){

    /**
     * Being outside the primary constructor, status is left out of the data class's equals,
     * hashCode, toString and copy.
     */
    var status: Status = Status.SUCCESS

    /**
     * Depends only on code, not status, so a loading() result, which has code -1, reports false.
     */
    fun isSuccess() = code == 200

    companion object{
        fun <T> success(msg: String = "",data: T?):Resource<T> {
            return Resource(message = msg, data = data).apply {
                status = Status.SUCCESS
            }
        }

        fun <T> apiError(code: Int = -1,msg: String): Resource<T> {
            return Resource<T>(code = code, message = msg).apply {
                status = Status.API_ERROR
            }
        }

        fun <T> error(code: Int = -1,msg: String): Resource<T> {
            return Resource<T>(code = code, message = msg).apply {
                status = Status.ERROR
            }
        }

        fun <T> loading(data: T? = null): Resource<T> {
            return Resource(code = -1,data = data).apply {
                status = Status.LOADING
            }
        }
    }

}
