/*
 * Starts the app: it opens the saved settings first, then starts Koin with one module that holds a
 * single ApiService and the view models that take it. SpSetting.init must come before the first
 * ApiService use, because building the client reads the saved server address.
 */
package com.data.firefly

import android.app.Application
import com.data.firefly.data.SpSetting
import com.data.firefly.http.RetrofitClient
import com.data.firefly.ui.add_address.AddAddressViewModel
import com.data.firefly.ui.add_feed.AddFeedViewModel
import com.data.firefly.ui.main.home.HomeViewModel
import com.data.firefly.ui.order.child.OrderChildViewModel
import com.data.firefly.ui.second.orders.child.OrdersChildViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        SpSetting.init(this)
        startKoin {
            androidContext(this@App)
            modules(module {
                // built on first use, so it takes the server address saved at that time
                single { RetrofitClient.create() }
                // Each viewModel entry gives its owning screen its own instance, and every
                // instance gets the one shared ApiService.
                viewModel { HomeViewModel(get()) }
                viewModel { AddAddressViewModel(get()) }
                viewModel { AddFeedViewModel(get()) }
                viewModel { OrderChildViewModel(get()) }
                viewModel { OrdersChildViewModel(get()) }
            })
        }
    }
}
