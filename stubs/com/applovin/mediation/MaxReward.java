// Stand-in for an AppLovin reward.
package com.applovin.mediation;

public class MaxReward {
}
