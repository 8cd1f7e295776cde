/*
 * Holds a block of source text with lists of typed inputs and outputs, plus an id made from a
 * fixed prefix and a random UUID. All fields are final, so setCode writes through code.set instead
 * of replacing the object.
 */
package com.evvolia.needforspeed.Engines.Graphics.CodeBlock;

import com.evvolia.needforspeed.Engines.Native.OHString.OHString;
import com.evvolia.needforspeed.Engines.Utils.StringFunctions.StringUtils;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class CodeMethod {
    @Expose
    public final OHString GUID = new OHString("S:" + StringUtils.randomUUID());
    @Expose
    public final List<MethodOut> outs = new ArrayList<>();
    @Expose
    public final List<MethodIn> ins = new ArrayList<>();
    @Expose
    public final OHString code = new OHString();


    public void setCode(OHString code) {
        this.code.set(code);
    }

    public void setCode(String code) {
        this.code.set(code);
    }
}
