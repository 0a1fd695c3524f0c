/*
 * Stand-in for the AppLovin SDK, which no registry serves. Used as a type only.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
