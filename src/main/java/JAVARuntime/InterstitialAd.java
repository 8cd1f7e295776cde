/*
 * When constructed, binds an engine Interstitial and its script wrapper to each other.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Engines.Engine.Admob.Interstitial;

/**
 * The script side of an engine Interstitial ad.
 */
public class InterstitialAd extends FullScreenAd<Interstitial> {

    public InterstitialAd(Interstitial instance) {
        super(instance);
        instance.setRuntime(this);
    }
}
