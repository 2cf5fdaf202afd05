// Stand-in for Google Mobile Ads' AdListener (the ad service is not rebuilt here): the banner
// stand-in never loads an ad, so none of its callbacks is called.
package com.google.android.gms.ads;

public abstract class AdListener {
}
