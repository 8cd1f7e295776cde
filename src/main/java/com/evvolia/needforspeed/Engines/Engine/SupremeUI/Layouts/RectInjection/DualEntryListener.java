/*
 * Declares callbacks for an entry holding an integer value and a SUIUnit.UnitType: change notices,
 * current-state getters, a per-unit allow check and refresh.
 */
package com.evvolia.needforspeed.Engines.Engine.SupremeUI.Layouts.RectInjection;

import com.evvolia.needforspeed.Engines.Engine.SupremeUI.Utils.SUIUnit;

public interface DualEntryListener {
    void onUnitChanged(SUIUnit.UnitType unitType);
    void onValueChanged(int newValue);
    int getCurrentValue();
    SUIUnit.UnitType getCurrentUnit();
    boolean allow(SUIUnit.UnitType unitType);
    void refresh();
}
