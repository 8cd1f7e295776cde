/*
 * Exposes an engine-side slide area UI component to scripts through a thin wrapper that forwards
 * every call to the wrapped `component`. Each public accessor calls `Thread.requestEngineThread()`
 * before touching the component. Values are converted both ways between engine and runtime types:
 * `Axis`, `STargetRect` and `SpatialObject`. The clickable flag, target rect type and target
 * object are read from and written to the component's event entry rather than the component
 * itself.
 */
package JAVARuntime;

import com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evvolia.needforspeed.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntry;

@ClassCategory(
        cat = "SupremeUI"
)
public class SUISlideArea extends Component {

    /**
     * The wrapped engine component that every accessor forwards to; `getEngineComponent` returns
     * it as well.
     */
    @IgnoreAutoComplete
    public com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUISlideArea component;

    @IgnoreAutoComplete
    public SUISlideArea(com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUISlideArea component) {
        super(component);
        this.component = component;
        // Links the engine component back to this wrapper, after the field has been assigned.
        this.component.setRuntime(this);
    }

    public SUISlideArea(){
        // Creates a fresh engine component and wraps it through the other constructor, so the
        // back-link is set in both cases.
        this(new com.evvolia.needforspeed.Engines.Engine.SupremeUI.Components.SUISlideArea());
    }

    @HideGetSet
    public Axis getAxis(){
        Thread.requestEngineThread();
        com.evvolia.needforspeed.Engines.Input.VOS.Axis axis = component.getAxis();
        // A missing engine axis yields null instead of a conversion.
        if(axis != null){
            return axis.toJAVARuntime();
        }
        return null;
    }

    @HideGetSet
    @MethodArgs(args = "key")
    public void setAxis(Axis axis){
        Thread.requestEngineThread();
        // A null runtime axis clears the engine axis; otherwise the engine axis held in its `axis`
        // field is passed on.
        if(axis != null)component.setAxis(axis.axis);
        else component.setAxis(null);
    }

    @HideGetSet
    public String getAxisName(){
        Thread.requestEngineThread();
        // The stored name is not necessarily a `String`, so it is turned into one with
        // `toString()`.
        return component.getAxisName().toString();
    }

    @HideGetSet
    @MethodArgs(args = "name")
    public void setAxisName(String name){
        Thread.requestEngineThread();
        // A null name becomes the empty string, so the component never receives null.
        if(name == null)name = "";
        component.setAxisName(name);
    }

    @HideGetSet
    public boolean isPressed(){
        Thread.requestEngineThread();
        return component.isPressed();
    }

    @HideGetSet
    public boolean isDown(){
        Thread.requestEngineThread();
        return component.isDown();
    }

    @HideGetSet
    public boolean isUp(){
        Thread.requestEngineThread();
        return component.isUp();
    }

    @HideGetSet
    public boolean isClickable(){
        Thread.requestEngineThread();
        return component.getEventEntry().isClickable();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setClickable(boolean value){
        Thread.requestEngineThread();
        component.getEventEntry().setClickable(value);
    }

    @HideGetSet
    public STargetRect getTargetRectType(){
        Thread.requestEngineThread();
        // `SUIEventEntry` static helpers translate the rect type between engine and runtime forms,
        // here and in the setter.
        return SUIEventEntry.convertToJavaRuntime(component.getEventEntry().getRectObject());
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setTargetRectType(STargetRect value){
        Thread.requestEngineThread();
        component.getEventEntry().setRectObject(SUIEventEntry.convertFromJavaRuntime(value));
    }

    @HideGetSet
    public SpatialObject getTargetRectObject(){
        Thread.requestEngineThread();
        // Returns null when the event entry's object reference is empty.
        if(component.getEventEntry().getObjectReference().getObject() != null){
            return component.getEventEntry().getObjectReference().getObject().toJAVARuntime();
        }
        return null;
    }

    @HideGetSet
    @MethodArgs(args = "object")
    public void setTargetRectObject(SpatialObject object){
        Thread.requestEngineThread();
        if(object != null){
            // Stores the engine instance behind the runtime object; null clears the reference.
            component.getEventEntry().getObjectReference().set(object.instance.get());
        } else {
            component.getEventEntry().getObjectReference().set(null);
        }
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component first, Component second) {
        // Passes this class to the shared matcher, so two components match only as slide areas.
        return super.componentClassMatch(first, second, SUISlideArea.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return this.component;
    }
}
