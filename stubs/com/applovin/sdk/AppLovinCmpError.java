// Stand-in for an AppLovin consent flow error.
package com.applovin.sdk;

public class AppLovinCmpError {
}
