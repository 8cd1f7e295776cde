package JAVARuntime;

import com.evvolia.needforspeed.Engines.Engine.Admob.Rewarded;

/**
 * A full-screen ad for scripts: load() it, then show() it once isLoaded().
 */
public class RewardedAd {

    public final Rewarded instance;

    public RewardedAd(Rewarded instance) {
        this.instance = instance;
        instance.setRuntime(this);
    }

    public void load() {
        instance.load();
    }

    public void show() {
        instance.show();
    }

    public String getId() {
        return instance.getId();
    }

    public boolean isLoading() {
        return instance.isLoading();
    }

    public boolean isLoaded() {
        return instance.isLoaded();
    }

    public boolean isLoadingError() {
        return instance.isLoadingError();
    }

    public boolean isDisplayed() {
        return instance.isDisplayed();
    }

    public boolean isDisplayError() {
        return instance.isDisplayError();
    }

    /**
     * The last error message, or null.
     */
    public String getError() {
        return instance.getError();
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

    public int getRewardAmount() {
        return instance.getRewardAmount();
    }
}
