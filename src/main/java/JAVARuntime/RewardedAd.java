/*
 * Ties an engine Rewarded unit to its script wrapper, registering the wrapper on the unit after
 * super stores it.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Engines.Engine.Admob.Rewarded;

/**
 * The script side of an engine Rewarded ad.
 */
public class RewardedAd extends RewardingAd<Rewarded> {

    public RewardedAd(Rewarded instance) {
        super(instance);
        instance.setRuntime(this);
    }
}
