// Stand-in for StartApp's Ad: the type handed to AdEventListener.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
