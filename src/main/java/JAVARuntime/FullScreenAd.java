/*
 * Generic base of the script ad wrappers. It holds one engine AdUnit and forwards loading, showing
 * and every status query to it, keeping no state of its own; the concrete subclasses register
 * themselves on the unit.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Engines.Engine.Admob.AdUnit;

/**
 * A full-screen ad for scripts: load() it, then show() it once isLoaded(). Every member forwards to
 * the engine ad in instance.
 */
public abstract class FullScreenAd<T extends AdUnit> {

    /**
     * Typed by T, so subclasses reach their unit's extra methods without a cast.
     */
    public final T instance;

    protected FullScreenAd(T instance) {
        this.instance = instance;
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
}
