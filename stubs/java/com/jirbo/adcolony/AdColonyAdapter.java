/*
 * Stand-in for the AdColony mediation adapter of Google Mobile Ads, which no registry serves. Only
 * passed as a class.
 */
package com.jirbo.adcolony;

public class AdColonyAdapter {
}
