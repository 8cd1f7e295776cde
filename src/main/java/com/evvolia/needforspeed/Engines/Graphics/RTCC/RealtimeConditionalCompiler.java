/*
 * Turns fixed vertex, geometry and fragment base sources into the variant chosen by named
 * switches, guarding the switches and a modified flag with the instance lock. Callers set
 * switches, poll checkForModifications, call the build methods, then call setCompileUpdated to
 * clear the flag. clone and the static copy helpers give a new compiler its own switch objects, so
 * changes on one never reach the other. The base sources are never altered, and every build starts
 * again from them.
 */
package com.evvolia.needforspeed.Engines.Graphics.RTCC;

import java.util.ArrayList;
import java.util.List;

/**
 * Realtime conditional compiler: holds a program's base sources with its named boolean and integer
 * switches, and builds the source variant for their current values. A change of value flags the
 * compiler as modified until setCompileUpdated.
 * <p>
 * Syntax of the base sources, resolved here on the CPU before GL sees the text:
 * <ul>
 * <li>A line {@code #if NAME} or {@code #if !NAME}, where NAME is a registered condition, opens a
 * block kept only while the condition is true (false for {@code !NAME}). {@code #else} and
 * {@code #endif} at the same depth switch and close it. Blocks nest; the directive lines themselves
 * are dropped. An unset condition is false.</li>
 * <li>Any other {@code #if}, {@code #ifdef}, {@code #ifndef}, {@code #elif}, {@code #else} or
 * {@code #endif} is GLSL's own and is passed on (dropped only inside a dropped block).</li>
 * <li>{@code [NAME]}, for a registered integer NAME, is replaced by its decimal value.</li>
 * </ul>
 * Setting a name that was not registered registers it.
 */
public class RealtimeConditionalCompiler {

    /**
     * The kinds of open block on the nesting stack: GLSL_BLOCK is passed through to GL, while the
     * other two are resolved here and record whether their lines are kept.
     */
    private static final int GLSL_BLOCK = 0, KEPT_BLOCK = 1, DROPPED_BLOCK = 2;

    /**
     * The constructor keeps the lists it is given without copying them, and setCondition and
     * setInteger append to them, so they must be mutable.
     */
    private final List<RTCCCondition> conditions;
    private final List<RTCCInt> integers;
    private final String vertexCode, geometryCode, fragmentCode;
    private boolean modified = false;

    public RealtimeConditionalCompiler(List<RTCCCondition> conditions, List<RTCCInt> integers, String vertexCode, String geometryCode, String fragmentCode) {
        this.conditions = conditions;
        this.integers = integers;
        this.vertexCode = vertexCode;
        this.geometryCode = geometryCode;
        this.fragmentCode = fragmentCode;
    }

    public static List<RTCCCondition> cloneConditions(List<RTCCCondition> conditions) {
        List<RTCCCondition> list = new ArrayList<>(conditions.size());
        for (RTCCCondition condition : conditions) {
            RTCCCondition copy = new RTCCCondition(condition.name);
            copy.value = condition.value;
            list.add(copy);
        }
        return list;
    }

    public static List<RTCCInt> cloneIntegers(List<RTCCInt> integers) {
        List<RTCCInt> list = new ArrayList<>(integers.size());
        for (RTCCInt integer : integers) list.add(new RTCCInt(integer.name, integer.value));
        return list;
    }

    /**
     * True when a switch changed since the last setCompileUpdated.
     */
    public synchronized boolean checkForModifications() {
        return modified;
    }

    public synchronized void setCompileUpdated() {
        modified = false;
    }

    /**
     * Sets every condition of that name; setting the value it already has changes nothing.
     */
    public synchronized void setCondition(String name, boolean value) {
        boolean found = false;
        for (RTCCCondition condition : conditions) {
            if (!condition.name.equals(name)) continue;
            found = true;
            if (condition.value != value) {
                condition.value = value;
                modified = true;
            }
        }
        if (!found) {
            RTCCCondition condition = new RTCCCondition(name);
            condition.value = value;
            conditions.add(condition);
            modified = true;
        }
    }

    /**
     * Unlike setCondition, this updates only the first integer with the name and then returns; a
     * new name is appended and sets the flag.
     */
    public synchronized void setInteger(String name, int value) {
        for (RTCCInt integer : integers) {
            if (!integer.name.equals(name)) continue;
            if (integer.value != value) {
                integer.value = value;
                modified = true;
            }
            return;
        }
        integers.add(new RTCCInt(name, value));
        modified = true;
    }

    public String getBaseVertexCode() {
        return vertexCode;
    }

    public String getBaseGeometryCode() {
        return geometryCode;
    }

    public String getBaseFragmentCode() {
        return fragmentCode;
    }

    public String buildVertex() {
        return build(vertexCode);
    }

    public String buildGeometry() {
        return build(geometryCode);
    }

    public String buildFragment() {
        return build(fragmentCode);
    }

    /**
     * A fresh compiler over the same base sources with copies of the switches.
     */
    @Override
    public synchronized RealtimeConditionalCompiler clone() {
        return new RealtimeConditionalCompiler(cloneConditions(conditions), cloneIntegers(integers), vertexCode, geometryCode, fragmentCode);
    }

    /**
     * Null gives null. Example: with "fog" true, "a\n#if fog\nb\n#else\nc\n#endif\nd" gives "a\nb\nd".
     */
    private synchronized String build(String code) {
        if (code == null) return null;
        StringBuilder out = new StringBuilder(code.length());
        List<Integer> blocks = new ArrayList<>();
        // Number of DROPPED_BLOCK entries on the stack. A line is emitted only while this is 0, so
        // a kept block inside a dropped one still emits nothing.
        int dropped = 0;
        // Limit -1 keeps trailing empty strings: "a\n" splits into "a" and "", and after the final
        // trim the result is "a\n" again.
        for (String line : code.split("\n", -1)) {
            // The directive is the first word; a blank line gives one empty word, which matches no
            // directive.
            String[] words = line.trim().split("\\s+");
            String directive = words[0];
            // -1 marks an empty stack, so an #else or #endif with nothing open is emitted as an
            // ordinary line.
            int top = blocks.isEmpty() ? -1 : blocks.get(blocks.size() - 1);
            boolean negate = words.length == 2 && words[1].startsWith("!");
            // Resolved here only when exactly one word follows "#if" and that word names a
            // registered condition. "#if A && B" or an unregistered name falls through and becomes
            // a GLSL_BLOCK.
            RTCCCondition condition = directive.equals("#if") && words.length == 2 ? findCondition(negate ? words[1].substring(1) : words[1]) : null;
            if (condition != null) {
                // kept is value XOR negate: for "#if !fog" with fog false, false != true gives
                // true.
                boolean kept = condition.value != negate;
                blocks.add(kept ? KEPT_BLOCK : DROPPED_BLOCK);
                if (!kept) dropped++;
                continue;
            }
            // Covers #if, #ifdef and #ifndef left for GL. Pushing a block for them keeps the
            // nesting right, so their #endif closes this block and not an enclosing resolved one.
            if (directive.startsWith("#if")) {
                blocks.add(GLSL_BLOCK);
            } else if (directive.equals("#else") && top != GLSL_BLOCK && top != -1) {
                // Flips the resolved block and moves dropped in step: KEPT to DROPPED adds 1,
                // DROPPED to KEPT subtracts 1.
                blocks.set(blocks.size() - 1, top == KEPT_BLOCK ? DROPPED_BLOCK : KEPT_BLOCK);
                dropped += top == KEPT_BLOCK ? 1 : -1;
                continue;
            } else if (directive.equals("#endif") && top != -1) {
                blocks.remove(blocks.size() - 1);
                if (top == DROPPED_BLOCK) dropped--;
                // A GLSL #endif falls through and is emitted like the rest of its block; a
                // resolved #endif is dropped.
                if (top != GLSL_BLOCK) continue;
            }
            if (dropped == 0) out.append(line).append('\n');
        }
        // split keeps the text after the last '\n', so one '\n' too many was appended.
        if (out.length() > 0) out.setLength(out.length() - 1);
        String built = out.toString();
        // Substitution runs after the blocks are resolved, so a [NAME] in a dropped block is never
        // reached. Example: integer LIGHTS = 4 turns "vec3 l[[LIGHTS]];" into "vec3 l[4];".
        for (RTCCInt integer : integers) built = built.replace("[" + integer.name + "]", String.valueOf(integer.value));
        return built;
    }

    /**
     * Returns the first exact, case-sensitive match; null sends the directive on to GL.
     */
    private RTCCCondition findCondition(String name) {
        for (RTCCCondition condition : conditions) {
            if (condition.name.equals(name)) return condition;
        }
        return null;
    }
}
