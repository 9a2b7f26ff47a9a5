/*
 * Stand-in for the Crashlytics crash-report kit (not served): a kit object that Fabric.with takes.
 * No reports are sent anywhere.
 */
package com.crashlytics.android;

public class Crashlytics {
}
