/*
 * Stand-in for the myTarget mediation adapter of Google Mobile Ads, which no registry serves. Only
 * passed as a class.
 */
package com.google.ads.mediation.mytarget;

public class MyTargetAdapter {
}
