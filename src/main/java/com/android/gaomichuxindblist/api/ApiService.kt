/*
 * Declares the Retrofit endpoint that fetches the list, wrapped as an RxJava Observable.
 */
package com.android.gaomichuxindblist.api

import com.android.gaomichuxindblist.net.resource.Resource
import com.android.gaomichuxindblist.vo.DBItem
import io.reactivex.Observable
import retrofit2.http.GET

interface ApiService {
    /** 列表数据 **/
    @GET("api/db/list")
    fun dbList(): Observable<Resource<List<DBItem>>>
}
