/*
 * Stand-in for the Facebook Audience Network mediation adapter of Google Mobile Ads, which no
 * registry serves. Only passed as a class.
 */
package com.google.ads.mediation.facebook;

public class FacebookAdapter {
}
