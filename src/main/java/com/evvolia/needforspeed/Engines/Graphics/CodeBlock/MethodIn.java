/*
 * Describes one input slot of a code method: a GUID made from a random UUID per instance, a data
 * type and a name. Every constructor overwrites the Float default, and the name is written through
 * set because the field is final.
 */
package com.evvolia.needforspeed.Engines.Graphics.CodeBlock;

import com.evvolia.needforspeed.Engines.Native.OHString.OHString;
import com.evvolia.needforspeed.Engines.Utils.StringFunctions.StringUtils;
import com.google.gson.annotations.Expose;

public class MethodIn {
    @Expose
    public final OHString GUID = new OHString(StringUtils.randomUUID());
    @Expose
    public DataType dataType = DataType.Float;
    @Expose
    public final OHString name = new OHString();

    public MethodIn(DataType dataType) {
        this.dataType = dataType;
    }

    public MethodIn(DataType dataType, OHString name) {
        this.dataType = dataType;
        this.name.set(name);
    }

    public MethodIn(DataType dataType, String name) {
        this.dataType = dataType;
        this.name.set(name);
    }
}
