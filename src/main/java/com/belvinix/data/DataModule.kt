/*
 * Builds the Koin module that wires the data layer, and starts Koin with it. Gateways are
 * singletons, created on first lookup and then shared, so their state lasts as long as the Koin
 * instance. Use cases are factories, made anew on each lookup from those shared gateways. Every
 * get() resolves by the constructor's parameter type, so each type asked for must be bound here or
 * in another loaded module, or the lookup fails at runtime. JvmName lets Java call these functions
 * as DataModule.start and DataModule.dataModule.
 */
@file:JvmName("DataModule")

package com.belvinix.data

import android.content.Context
import com.belvinix.cache.config.CacheConfigReader
import com.belvinix.cache.config.GetAppConfig
import com.belvinix.cache.config.SetAppConfigToCache
import com.belvinix.cache.config.SetLastAppConfigLoadTime
import com.belvinix.data.gateways.AdConfigGateway
import com.belvinix.data.gateways.AdSettingsGateway
import com.belvinix.data.gateways.ChatCacheGateway
import com.belvinix.data.gateways.ContactGateway
import com.belvinix.data.gateways.LocationGateway
import com.belvinix.data.gateways.PasswordGateway
import com.belvinix.data.gateways.ReportActionGateway
import com.belvinix.data.gateways.ReportGateway
import com.belvinix.data.gateways.ReportTypeGateway
import com.belvinix.data.gateways.UserGateway
import com.belvinix.data.gateways.UserReportGateway
import com.belvinix.data.gateways.impl.AccountRepository
import com.belvinix.data.gateways.impl.AdConfigRepository
import com.belvinix.data.gateways.impl.AdSettingsRepository
import com.belvinix.data.gateways.impl.CacheConfigRepository
import com.belvinix.data.gateways.impl.ConfigRepository
import com.belvinix.data.gateways.impl.DialogRepository
import com.belvinix.data.gateways.impl.NetworkRepository
import com.belvinix.data.gateways.impl.RoomRepository
import com.belvinix.data.gateways.impl.SettingsRepository
import com.belvinix.data.gateways.impl.UpdatesRepository
import com.belvinix.data.gateways.impl.UserRepository
import com.belvinix.data.interactors.verification.RequestVerificationCode
import com.belvinix.l7.c.account.ChangeEmail
import com.belvinix.l7.c.ad.AdConfigUseCase
import com.belvinix.l7.c.ad.AdLastUpdateUseCase
import com.belvinix.l7.c.ad.AdSettingsUseCase
import com.belvinix.l7.c.ad.SetAdLastTime
import com.belvinix.l7.c.ad.SetAdStatus
import com.belvinix.l7.c.auth.AuthSessionUseCase
import com.belvinix.l7.c.auth.Logout
import com.belvinix.l7.c.auth.RegisterUseCase
import com.belvinix.l7.c.auth.VerifyCodeUseCase
import com.belvinix.l7.usecase.CreateRoom
import com.belvinix.l7.usecase.GetRoomInfo
import com.belvinix.l7.usecase.SetRewardCoins
import com.belvinix.l7.usecase.SetRoomLanguages
import com.belvinix.l7.usecase.SetRoomPeersAge
import com.belvinix.l7.usecase.SetUserLanguages
import com.belvinix.l7.usecase.UserCountUseCase
import com.belvinix.l7.usecase.UserProfileUseCase
import com.belvinix.report.interactor.ReportComment
import com.belvinix.report.interactor.ReportDocument
import com.belvinix.report.interactor.ReportPhoto
import com.belvinix.report.interactor.ReportRoom
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Each gateway bound to the repository that does its job (the gateway names don't tell it), and
 * every use case the controllers and screens resolve. Each gateway is bound on its own, so
 * UserReportGateway (the config cache) never stands in for ReportTypeGateway (the server config).
 */
fun dataModule(context: Context): Module = module {
    // Any constructor that asks for a CoroutineDispatcher gets this one IO dispatcher, shared by
    // all of them.
    single<CoroutineDispatcher> { Dispatchers.IO }

    single<ReportTypeGateway> { ConfigRepository(get()) }
    single<UserReportGateway> { CacheConfigRepository() }
    // Written with full package names because two types are named AuthRepository: the gateway
    // interface and its implementation.
    single<com.belvinix.data.gateways.AuthRepository> { com.belvinix.data.gateways.impl.AuthRepository(get()) }
    single<PasswordGateway> { AccountRepository(get()) }
    single<ReportGateway> { NetworkRepository(get()) }
    single<ReportActionGateway> { SettingsRepository(get()) }
    single<ContactGateway> { RoomRepository(get()) }
    single<UserGateway> { UserRepository(get()) }
    single<LocationGateway> { UpdatesRepository(get()) }
    single<ChatCacheGateway> { DialogRepository(get()) }
    single<AdConfigGateway> { AdConfigRepository(get()) }
    // The preferences file is opened with the context passed to start, and MODE_PRIVATE makes it
    // readable by this app alone.
    single<AdSettingsGateway> { AdSettingsRepository(context.getSharedPreferences("ad_settings", Context.MODE_PRIVATE)) }

    // Its two dependencies are looked up by parameter type when the use case is created, not when
    // the module is built.
    factory { GetAppConfig(get(), get()) }
    factory { SetAppConfigToCache(get()) }
    factory { SetLastAppConfigLoadTime(get()) }
    factory { CacheConfigReader(get()) }
    factory { RegisterUseCase(get()) }
    factory { VerifyCodeUseCase(get()) }
    factory { Logout(get()) }
    factory { AuthSessionUseCase(get()) }
    factory { ChangeEmail(get()) }
    factory { RequestVerificationCode(get()) }
    factory { CreateRoom(get()) }
    factory { GetRoomInfo(get()) }
    factory { SetRoomLanguages(get()) }
    factory { SetRoomPeersAge(get()) }
    factory { SetUserLanguages(get()) }
    factory { SetRewardCoins(get()) }
    factory { UserProfileUseCase(get()) }
    factory { UserCountUseCase(get()) }
    factory { AdConfigUseCase(get()) }
    factory { AdSettingsUseCase(get()) }
    factory { AdLastUpdateUseCase(get()) }
    factory { SetAdLastTime(get()) }
    factory { SetAdStatus(get()) }
    factory { ReportComment(get()) }
    factory { ReportDocument(get()) }
    factory { ReportPhoto(get()) }
    factory { ReportRoom(get()) }
}

/**
 * Starts Koin with the data module. A process may create its Application more than once (a test
 * host makes one per test in the same class loader), so a Koin left by an earlier one is stopped
 * first.
 */
fun start(context: Context) {
    // stopKoin does nothing when no Koin is running. Without it, startKoin would throw whenever a
    // global Koin already exists.
    stopKoin()
    // A new module is built on each start, so every singleton is created afresh after a restart.
    startKoin {
        modules(dataModule(context))
    }
}
