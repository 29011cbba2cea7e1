package com.android.gaomichuxindblist.net.resource

/**
 * The factory methods in Resource set these values. Parsing JSON never does.
 */
enum class Status {
    SUCCESS,//成功
    API_ERROR,//后台错误
    ERROR,//加载错误
    LOADING//loading
}
