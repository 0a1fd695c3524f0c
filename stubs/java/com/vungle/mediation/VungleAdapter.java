/*
 * Stand-in for the Vungle mediation adapter of Google Mobile Ads, which no registry serves. Only
 * passed as a class.
 */
package com.vungle.mediation;

public class VungleAdapter {
}
