/*
 * Ties an engine RewardedInterstitial to its script wrapper: super stores the unit, then the
 * wrapper registers itself on it.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Engines.Engine.Admob.RewardedInterstitial;

/**
 * The script side of an engine RewardedInterstitial ad.
 */
public class RewardedInterstitialAd extends RewardingAd<RewardedInterstitial> {

    public RewardedInterstitialAd(RewardedInterstitial instance) {
        super(instance);
        instance.setRuntime(this);
    }
}
