/*
 * Gives subclasses a hashCode from a per-instance random UUID string, made lazily if missing,
 * while equals stays Object's identity, so equal objects always share a hash.
 */
package com.evvolia.needforspeed.Engines.Utils;

import java.util.UUID;

/**
 * Base for objects kept in hash maps: the hash comes from a random GUID made once per instance,
 * and equality stays identity, so both stay stable while the object's fields change. The GUID is
 * not saved.
 */
public class GUIDHashObject {
    private transient String guid = UUID.randomUUID().toString();

    @Override
    public int hashCode() {
        // Objects built by Gson without a constructor get their GUID here.
        if (guid == null) guid = UUID.randomUUID().toString();
        return guid.hashCode();
    }
}
