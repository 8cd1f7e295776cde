package ads;

import java.util.HashMap;
import java.util.Map;

/**
 * A plain stand-in for an ads service: no network, no SDK, nothing drawn on screen. It keeps each ad
 * unit's state by its id and answers from that state alone: load() loads the unit at once (there is
 * nothing to fetch); show() displays a loaded unit, which must then be loaded again, and otherwise
 * answers with a display error's message. A reward is granted only when grantReward() is called (a
 * test's call), to a rewarded unit on display.
 */
public final class AdsService {

    /**
     * Hears the reward that the user earned by watching a displayed ad.
     */
    public interface RewardListener {
        void onUserEarnedReward(String type, int amount);
    }

    private enum State {
        Loaded,
        Displayed
    }

    private static final Map<String, State> states = new HashMap<>();
    private static final Map<String, RewardListener> rewards = new HashMap<>();

    private AdsService() {
    }

    public static synchronized void load(String id) {
        states.put(id, State.Loaded);
    }

    /**
     * Displays the unit when it is loaded and returns null; else returns the display error's message.
     * listener (null for a format without a reward) hears a reward granted while it is displayed.
     */
    public static synchronized String show(String id, RewardListener listener) {
        if (states.get(id) != State.Loaded)
            return "The ad " + id + " is not loaded";
        states.put(id, State.Displayed);
        rewards.remove(id);
        if (listener != null)
            rewards.put(id, listener);
        return null;
    }

    /**
     * The user earned the reward of the rewarded unit on display (once a display). False when no
     * rewarded ad of that unit is on display.
     */
    public static synchronized boolean grantReward(String id, String type, int amount) {
        RewardListener listener = states.get(id) == State.Displayed ? rewards.remove(id) : null;
        if (listener == null)
            return false;
        listener.onUserEarnedReward(type, amount);
        return true;
    }
}
