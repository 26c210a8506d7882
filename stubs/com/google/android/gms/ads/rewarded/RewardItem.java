/* Stand-in for the AdMob SDK's RewardItem: the reward of a watched ad (its type and amount unused here). */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
