/*
 * Resolves a LocationGateway from a Koin scope as a zero-argument function; each invoke calls
 * scope.get again with the stored qualifier and parameters, so whether the same instance returns
 * depends on the scope's definition.
 */
package com.belvinix.controllers

import com.belvinix.data.gateways.LocationGateway
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ServiceProvider(private val scope: Scope, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?): Lambda<LocationGateway>(0), () -> LocationGateway {
    override fun invoke(): LocationGateway {
        return scope.get(LocationGateway::class, qualifier, parameters)
    }
}
