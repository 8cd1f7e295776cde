/*
 * Adds the reward details reported once the user has earned them.
 */
package com.evvolia.needforspeed.Engines.Engine.Admob;

/**
 * An ad format that grants the user a reward for watching it.
 */
public interface RewardAdUnit extends AdUnit {
    boolean isOnUserEarned();

    String getRewardType();

    int getRewardAmount();
}
