/*
 * Stand-in for the AdColony SDK, which no registry serves. Only the members the app calls are here.
 */
package com.adcolony.sdk;

public class AdColonyAppOptions {
}
