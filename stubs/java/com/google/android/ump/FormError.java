/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump, the 1.0 API), which no
 * registry serves. Used as a type only.
 */
package com.google.android.ump;

public class FormError {
}
