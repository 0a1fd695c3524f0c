/*
 * Stand-in for the AppLovin mediation adapter of Google Mobile Ads, which no registry serves. Only
 * passed as a class.
 */
package com.applovin.mediation;

public class ApplovinAdapter {
}
