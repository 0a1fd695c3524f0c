/*
 * Resolves a ChatCacheGateway from a Koin scope as a zero-argument function; each invoke calls
 * scope.get again with the stored qualifier and parameters, so whether the same instance returns
 * depends on the scope's definition.
 */
package com.belvinix.controllers

import com.belvinix.data.gateways.ChatCacheGateway
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class SecondServiceProvider(private val scope: Scope, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?): Lambda<ChatCacheGateway>(0), () -> ChatCacheGateway {
    override fun invoke(): ChatCacheGateway {
        return scope.get(ChatCacheGateway::class, qualifier, parameters)
    }
}
