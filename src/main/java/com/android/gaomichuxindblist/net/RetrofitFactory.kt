package com.android.gaomichuxindblist.net

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {
    fun providerRetrofit(): Retrofit {
        return Retrofit.Builder()
            // The API's address: the system property api.base, else the API server on this machine.
            .baseUrl(System.getProperty("api.base") ?: "http://localhost:8080/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
}
