/*
 * Gson adapter for NavAgent. Serializing delegates to the agent's own serialize(), and
 * deserializing hands the element's JSON text to NavAgent.deserialize, which also restores the
 * display color.
 */
package com.evvolia.needforspeed.Engines.Engine.NavMesh;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class AgentSerializer implements JsonSerializer<NavAgent>, JsonDeserializer<NavAgent> {

    @Override
    public JsonElement serialize(NavAgent src, Type typeOfSrc, JsonSerializationContext context) {

        // A null agent becomes a null element instead of calling into the agent.
        if (src == null)
            return null;

        return src.serialize();
    }

    @Override
    public NavAgent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        // Re-encodes the element as a string, so a parse failure inside NavAgent.deserialize gives
        // null here.
        return NavAgent.deserialize(json.toString());
    }
}
