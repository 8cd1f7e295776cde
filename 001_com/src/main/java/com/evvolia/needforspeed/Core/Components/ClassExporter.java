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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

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

    private static final Gson builder = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapterFactory(new ComponentAdapterFactory())
            .create();
    private static final Gson noTypedGson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    /**
     * The Gson of the world files: a Component field or list is written as an object holding
     * "serializedName" and the component's fields, and read back as the registered class; an
     * ObjectComponents is written as the array of its components.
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
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Components by serialized name, and ObjectComponents as an array of components.
     */
    private static class ComponentAdapterFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() == Component.class)
                return (TypeAdapter<T>) new ComponentAdapter(gson);
            if (type.getRawType() == ObjectComponents.class)
                return (TypeAdapter<T>) new ObjectComponentsAdapter(gson.getAdapter(Component.class));
            return null;
        }
    }

    private static class ComponentAdapter extends TypeAdapter<Component> {
        private final Gson gson;

        ComponentAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void write(JsonWriter out, Component component) throws IOException {
            if (component == null) {
                out.nullValue();
                return;
            }
            TypeAdapter<Component> adapter = (TypeAdapter<Component>) gson.getAdapter(component.getClass());
            JsonObject object = new JsonObject();
            object.addProperty(COMPONENT_KEY, component.getSerializedName());
            for (Map.Entry<String, JsonElement> field : adapter.toJsonTree(component).getAsJsonObject().entrySet())
                object.add(field.getKey(), field.getValue());
            gson.getAdapter(JsonElement.class).write(out, object);
        }

        /**
         * Null for an unknown serialized name (logged).
         */
        @Override
        public Component read(JsonReader in) throws IOException {
            JsonElement element = gson.getAdapter(JsonElement.class).read(in);
            if (element == null || !element.isJsonObject())
                return null;
            JsonObject object = element.getAsJsonObject();
            JsonElement name = object.get(COMPONENT_KEY);
            DefaultComponentInterface entry = ComponentDictionary.find(name == null || name.isJsonNull() ? null : name.getAsString());
            if (entry == null) {
                Console.logError("Unknown component: " + name);
                return null;
            }
            Component component = (Component) gson.getAdapter(entry.getClassType()).fromJsonTree(object);
            component.onDeserialized();
            return component;
        }
    }

    private static class ObjectComponentsAdapter extends TypeAdapter<ObjectComponents> {
        private final TypeAdapter<Component> componentAdapter;

        ObjectComponentsAdapter(TypeAdapter<Component> componentAdapter) {
            this.componentAdapter = componentAdapter;
        }

        @Override
        public void write(JsonWriter out, ObjectComponents components) throws IOException {
            if (components == null) {
                out.nullValue();
                return;
            }
            out.beginArray();
            for (int i = 0; i < components.count(); i++)
                componentAdapter.write(out, components.get(i));
            out.endArray();
        }

        /**
         * The components are bound to their object by GameObject.upgrade().
         */
        @Override
        public ObjectComponents read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            ObjectComponents components = new ObjectComponents(null);
            in.beginArray();
            while (in.hasNext()) {
                Component component = componentAdapter.read(in);
                if (component != null)
                    components.add(component);
            }
            in.endArray();
            return components;
        }
    }
}
