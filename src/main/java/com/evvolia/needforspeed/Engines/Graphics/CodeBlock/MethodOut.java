/*
 * Describes one output slot of a code method: a GUID made from a random UUID per instance, a
 * precision, a data type and a name. Precision stays Highp unless setPrecision changes it, while
 * each constructor replaces the Float default type.
 */
package com.evvolia.needforspeed.Engines.Graphics.CodeBlock;

import com.evvolia.needforspeed.Engines.Native.OHString.OHString;
import com.evvolia.needforspeed.Engines.Utils.StringFunctions.StringUtils;
import com.google.gson.annotations.Expose;

public class MethodOut {
    @Expose
    public final OHString GUID = new OHString(StringUtils.randomUUID());
    @Expose
    public Precision precision = Precision.Highp;
    @Expose
    public DataType dataType = DataType.Float;
    @Expose
    public final OHString name = new OHString();

    public MethodOut(DataType dataType) {
        this.dataType = dataType;
    }

    public MethodOut(DataType dataType, OHString name) {
        this.dataType = dataType;
        this.name.set(name);
    }

    public MethodOut(DataType dataType, String name) {
        this.dataType = dataType;
        this.name.set(name);
    }

    public Precision getPrecision() {
        return precision;
    }

    public void setPrecision(Precision precision) {
        this.precision = precision;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Returns the field itself, so calling set on the result renames this output.
     */
    public OHString getName() {
        return name;
    }

    /**
     * Writes through set because name is final; the String overload does the same.
     */
    public void setNaME(OHString name) {
        this.name.set(name);
    }

    public void setNaME(String name) {
        this.name.set(name);
    }
}
