/*
 * Plain stand-in for the Crashlytics kit (com.crashlytics.android), handed to the Fabric stand-in;
 * it reports nothing.
 */
package com.crashlytics.android

class Crashlytics
