/*
 * Script wrapper for the engine Light component. After super binds the base engine component, it
 * links itself back to the light, then reads and writes the light's public fields directly.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side wrapper of the engine Light component: its colour (alpha scaled by the intensity),
 * intensity and ranges (a point light's diameter, a spot light's distance).
 */
public class Light extends Component {

    @IgnoreAutoComplete
    public com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Light.Light component;

    @IgnoreAutoComplete
    public Light(com.evvolia.needforspeed.Engines.Engine.ComponentsV2.Light.Light component) {
        super(component);
        this.component = component;
        this.component.setRuntime(this);
    }

    public Color getColor() {
        return component.color.toJAVARuntime();
    }

    public void setColor(Color color) {
        // This stores the script colour's ColorINT itself, so later edits to that Color also
        // change the light; a null color throws.
        component.color = color.instance;
    }

    public float getIntensity() {
        return component.intensity;
    }

    public void setIntensity(float intensity) {
        // There is no range check; the value is stored as given.
        component.intensity = intensity;
    }

    public float getDiameter() {
        return component.diameter;
    }

    public void setDiameter(float diameter) {
        component.diameter = diameter;
    }

    public float getDistance() {
        return component.distance;
    }

    public void setDistance(float distance) {
        component.distance = distance;
    }
}
