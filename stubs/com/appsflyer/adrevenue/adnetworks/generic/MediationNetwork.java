// Stand-in for AppsFlyer's mediation networks.
package com.appsflyer.adrevenue.adnetworks.generic;

public enum MediationNetwork {
    applovinmax
}
