/*
 * Turns paths into JSON text, writes JSON text back to files, and holds the two Gson instances
 * that parse it. loadJson picks the source by prefix: an asset path goes to the AssetManager, and
 * any other path goes through projectFile and readFile. Both sources end in read, which decodes
 * the whole stream as UTF-8. The world Gson routes each Component value through readComponent,
 * which finds the class in ComponentDictionary by its saved name and lets Gson fill it. Failures
 * are logged to Console and returned as null, not thrown.
 */
package com.evvolia.needforspeed.Core.Components;

import android.content.Context;

import com.evvolia.needforspeed.Activities.Main.Main;
import com.evvolia.needforspeed.Core.Components.Console.Console;
import com.evvolia.needforspeed.Core.Components.ProjectController.ProjectController;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Component;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components.ObjectComponents;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the JSON files of the game. Only @Expose fields are written or read.
 * Paths: "@@ASSET@@" (with or without a following "/") names an Android asset; an absolute path
 * that exists is used as it is; any other path is relative to the project folder
 * (ProjectController). A missing file reads as null.
 */
public class ClassExporter {

    public static final String ASSET_PREFIX = "@@ASSET@@";
    /**
     * The key that names a component's class (its serialized name, see ComponentDictionary).
     */
    public static final String COMPONENT_KEY = "serializedName";

    /**
     * The adapters are registered for the exact types Component and ObjectComponents, so only
     * values declared with those types reach them. readComponent then asks Gson for the concrete
     * class, which Gson reads with its plain field reader, so the adapter never calls itself
     * again.
     */
    private static final Gson builder = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(Component.class, (JsonDeserializer<Component>) ClassExporter::readComponent)
            .registerTypeAdapter(ObjectComponents.class, (JsonDeserializer<ObjectComponents>) ClassExporter::readComponents)
            .create();
    private static final Gson noTypedGson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    /**
     * The Gson of the world files: a Component is read from an object holding "serializedName" and
     * the component's fields, as the class registered under that name; an ObjectComponents from the
     * array of its components.
     */
    public static Gson getBuilder() {
        return builder;
    }

    /**
     * A Gson for @Expose fields with no component handling.
     */
    public static Gson getNoTypedGson() {
        return noTypedGson;
    }

    public static String loadJson(String path) {
        return loadJson(path, Main.getContext());
    }

    public static String loadJson(String path, Context context) {
        if (path == null)
            return null;
        try {
            if (path.startsWith(ASSET_PREFIX)) {
                String asset = path.substring(ASSET_PREFIX.length());
                // For example, "@@ASSET@@/worlds/w.json" and "@@ASSET@@worlds/w.json" both open
                // the asset "worlds/w.json", because asset names are relative.
                while (asset.startsWith("/"))
                    asset = asset.substring(1);
                try (InputStream in = context.getAssets().open(asset)) {
                    return read(in);
                }
            }
            return readFile(projectFile(path, context));
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            Console.log(e);
            return null;
        }
    }

    public static String loadJsonFromRoot(File root, String name) {
        try {
            // No asset marker or project folder applies here: name is resolved only against root,
            // and a missing file gives null through readFile.
            return readFile(new File(root, name));
        } catch (IOException e) {
            Console.log(e);
            return null;
        }
    }

    /**
     * Writes json to root/name, creating the folders.
     */
    public static void exportJsonToRoot(File root, String name, String json) {
        File file = new File(root, name);
        File folder = file.getParentFile();
        // If mkdirs fails, opening the stream fails next and that error is logged. An existing
        // file is truncated and overwritten.
        if (folder != null && !folder.exists())
            folder.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Console.log(e);
        }
    }

    private static File projectFile(String path, Context context) {
        File file = new File(path);
        if (file.isAbsolute() && file.exists())
            return file;
        // A relative path, or an absolute path that does not exist, is joined under the project
        // folder; for example, "worlds/w.json" becomes the project path plus "/worlds/w.json".
        return new File(ProjectController.getLoadedProjectLocation(context), path);
    }

    private static String readFile(File file) throws IOException {
        if (!file.isFile())
            return null;
        try (InputStream in = new FileInputStream(file)) {
            return read(in);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        // Decoding once at the end rather than per chunk keeps a multi-byte UTF-8 character intact
        // when it is split across two 8192-byte reads.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * A component by its saved type (see ComponentDictionary); null for an unknown one (logged).
     */
    private static Component readComponent(JsonElement json, Type type, JsonDeserializationContext context) {
        // A non-object element, a missing key and a JSON null all reach find as a null name.
        JsonElement name = json.isJsonObject() ? json.getAsJsonObject().get(COMPONENT_KEY) : null;
        DefaultComponentInterface entry = ComponentDictionary.find(name == null || name.isJsonNull() ? null : name.getAsString());
        if (entry == null) {
            Console.logError("Unknown component: " + name);
            return null;
        }
        // After Gson fills the class registered under the saved name, onDeserialized lets the
        // component rebuild state that is not saved, as Camera does with its filters.
        Component component = context.deserialize(json, entry.getClassType());
        component.onDeserialized();
        return component;
    }

    /**
     * An object's components, an array in the file; GameObject.upgrade() binds them to the object.
     */
    private static ObjectComponents readComponents(JsonElement json, Type type, JsonDeserializationContext context) {
        ObjectComponents components = new ObjectComponents(null);
        // A value that is not an array makes getAsJsonArray throw, which ends the whole parse.
        for (JsonElement element : json.getAsJsonArray()) {
            Component component = readComponent(element, Component.class, context);
            // Unknown components are dropped, so the list can be shorter than the saved array.
            if (component != null)
                components.add(component);
        }
        return components;
    }
}
