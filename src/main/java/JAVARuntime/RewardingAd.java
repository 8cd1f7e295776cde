/*
 * Adds reward queries to the full-screen ad base; each one forwards to the engine RewardAdUnit,
 * and nothing is kept here.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Engines.Engine.Admob.RewardAdUnit;

/**
 * A full-screen ad that grants the user a reward: read isOnUserEarned() before the reward's type
 * and amount.
 */
public abstract class RewardingAd<T extends RewardAdUnit> extends FullScreenAd<T> {

    protected RewardingAd(T instance) {
        super(instance);
    }

    public boolean isOnUserEarned() {
        return instance.isOnUserEarned();
    }

    /**
     * Null until a reward was earned.
     */
    public String getRewardType() {
        return instance.getRewardType();
    }

    /**
     * Like the reward type, this is meaningful only once isOnUserEarned() is true.
     */
    public int getRewardAmount() {
        return instance.getRewardAmount();
    }
}
