/*
 * Links an engine component to a user script that is loaded by class name and driven through
 * JavaJar.execute callbacks. toJAVARuntime, backed by newRuntime, supplies the script. bind wires
 * it to the object once, and setFields fills its public fields from the saved JSON through
 * convert. preUpdate and update choose which callback runs from GameController's state. The flags
 * failed, bound and started make class loading, binding and Start each happen at most once per
 * instance.
 */
package com.evvolia.needforspeed.Engines.Engine.ComponentsV2.JavaComponent;

import JAVARuntime.SpatialObject;
import JAVARuntime.WorldFile;

import com.evvolia.needforspeed.Core.Components.Console.Console;
import com.evvolia.needforspeed.Core.Components.GameController.GameController;
import com.evvolia.needforspeed.Core.Components.JCompiler.JavaJar;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evvolia.needforspeed.Engines.Engine.World.WorldController;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Hosts a script (a JAVARuntime.Component subclass) on an object. On its first frame it makes the
 * script, binds myObject and myTransform and sets the saved public fields; then it calls start()
 * once and preRepeat()/repeat() each frame while the game runs, or stoppedRepeat() each frame
 * while it is stopped or paused. A script error is written to the Console and the game goes on.
 * <p>
 * Saved field values: numbers, booleans, strings and enum names as JSON values, arrays as JSON
 * arrays; a SpatialObject as the object's name; a component (engine wrapper or script) as the
 * name of the object that has it; a WorldFile as its path.
 */
public class JavaComponent extends Component {

    public static final String SERIALIZED_NAME = "JavaComponent";
    public static final Class SERIALIZED_CLASS_TYPE = JavaComponent.class;

    static {
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "Scripts";
            }
        });
    }

    /**
     * One shared Gson, used by convert for plain values such as numbers, booleans, strings and
     * enums.
     */
    private static final Gson gson = new Gson();

    /**
     * The script class: a simple name in package JAVARuntime, or a full class name.
     */
    @Expose
    public String scriptClass;
    /**
     * Values of the script's public fields, by field name.
     */
    @Expose
    public JsonObject fields = new JsonObject();

    /**
     * failed stops newRuntime from retrying, while bound and started guard the one-time binding
     * and Start; a clone starts with all three false.
     */
    private boolean failed = false;
    private boolean bound = false;
    private boolean started = false;

    public JavaComponent() {
        super(SERIALIZED_NAME);
    }

    public JavaComponent(String scriptClass) {
        super(SERIALIZED_NAME);
        this.scriptClass = scriptClass;
    }

    @Override
    public String getTittle() {
        return scriptClass != null ? scriptClass : SERIALIZED_NAME;
    }

    @Override
    public Type getType() {
        return Type.JavaComponent;
    }

    @Override
    public void preUpdate(GameObject object, boolean isEditor) {
        // bind is evaluated first, so the script is bound and its fields set even in the editor or
        // while stopped; PreRepeat runs only while the game runs unpaused.
        if (!bind(object) || !GameController.isRunningExcludePaused())
            return;
        try {
            // started is set before Start runs, so a Start that throws is not retried, and the
            // exception skips that frame's PreRepeat.
            startOnce();
            JavaJar.execute(toJAVARuntime(), JavaJar.Callback.PreRepeat);
        } catch (Throwable e) {
            Console.log(e);
        }
    }

    @Override
    public void update(GameObject object, boolean isEditor) {
        if (!bind(object))
            return;
        try {
            // While running and unpaused, Start runs once and then Repeat. While stopped or
            // paused, StoppedRepeat runs and Start is not triggered.
            if (GameController.isRunningExcludePaused()) {
                startOnce();
                JavaJar.execute(toJAVARuntime(), JavaJar.Callback.Repeat);
            } else {
                JavaJar.execute(toJAVARuntime(), JavaJar.Callback.StoppedRepeat);
            }
        } catch (Throwable e) {
            Console.log(e);
        }
    }

    private void startOnce() {
        if (!started) {
            started = true;
            JavaJar.execute(toJAVARuntime(), JavaJar.Callback.Start);
        }
    }

    /**
     * Makes and binds the script the first time; false when it cannot be made.
     */
    private boolean bind(GameObject object) {
        // Null when the class could not be made; the callers then skip every callback.
        JAVARuntime.Component script = toJAVARuntime();
        if (script == null)
            return false;
        // bound is set first, so myObject, myTransform and the fields are assigned only once, from
        // the first object this component updates with.
        if (!bound) {
            bound = true;
            script.myObject = object.toJAVARuntime();
            script.myTransform = object.transform.toJAVARuntime();
            setFields(script);
        }
        return true;
    }

    private void setFields(JAVARuntime.Component script) {
        for (Map.Entry<String, JsonElement> entry : fields.entrySet()) {
            // Each entry is applied on its own, so one failing field is logged and the remaining
            // fields are still set.
            try {
                // getField finds public fields only, including inherited ones; a missing or
                // non-public name throws and is logged.
                Field field = script.getClass().getField(entry.getKey());
                field.set(script, convert(entry.getValue(), field.getType()));
            } catch (Throwable e) {
                Console.logError("Script " + scriptClass + ", field " + entry.getKey() + ": " + e);
            }
        }
    }

    private static Object convert(JsonElement value, Class<?> type) {
        // JSON null gives null; for a primitive field Field.set then throws, and the entry is
        // logged.
        if (value == null || value.isJsonNull())
            return null;
        // Arrays are converted element by element with the component type, so nested arrays and
        // arrays of objects work too. For example, [1,2] into int[] builds an int array of length
        // 2 holding 1 and 2.
        if (type.isArray()) {
            JsonArray array = value.getAsJsonArray();
            Object out = Array.newInstance(type.getComponentType(), array.size());
            for (int i = 0; i < array.size(); i++)
                Array.set(out, i, convert(array.get(i), type.getComponentType()));
            return out;
        }
        if (type == SpatialObject.class) {
            // An unknown name gives null rather than an error.
            GameObject object = WorldController.findObject(value.getAsString());
            return object != null ? object.toJAVARuntime() : null;
        }
        // For any script or engine-wrapper type, the first component on the named object whose
        // runtime object is an instance of the field's type is used, in component order.
        if (JAVARuntime.Component.class.isAssignableFrom(type)) {
            GameObject object = WorldController.findObject(value.getAsString());
            if (object != null) {
                for (int i = 0; i < object.componentCountUnsafe(); i++) {
                    JAVARuntime.Component run = object.componentAtUnsafe(i).toJAVARuntime();
                    if (type.isInstance(run))
                        return run;
                }
            }
            return null;
        }
        // The JSON string is used directly as the file path.
        if (type == WorldFile.class)
            return new WorldFile(value.getAsString());
        // Everything else goes through Gson, for example the string "Fast" into an enum field by
        // its constant name, or 2.5 into a float.
        return gson.fromJson(value, type);
    }

    @Override
    public Component clone() {
        // The copy gets a deep copy of the saved fields, so editing one component's fields never
        // changes the other's, and it makes its own script on its first update.
        JavaComponent c = new JavaComponent(scriptClass);
        c.fields = fields.deepCopy();
        return c;
    }

    /**
     * The script, made once; null when its class cannot be made (reported once).
     */
    @Override
    protected JAVARuntime.Component newRuntime() {
        // After one failure this returns null at once, so the error is logged only once per
        // instance.
        if (failed)
            return null;
        try {
            // A name containing a dot is taken as fully qualified: "Player" loads
            // JAVARuntime.Player, while "game.Player" is loaded as written.
            String name = scriptClass.contains(".") ? scriptClass : "JAVARuntime." + scriptClass;
            // The class needs a no-argument constructor. A class that is not a
            // JAVARuntime.Component fails the cast, and a null scriptClass throws earlier; both
            // are reported as failures.
            return (JAVARuntime.Component) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            failed = true;
            Console.logError("Script " + scriptClass + " cannot be made: " + e);
            return null;
        }
    }
}
