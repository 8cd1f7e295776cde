/*
 * A script whose repeat appends the value of the static reader to the static seen list on every
 * frame. probe sets the reader and clears seen, so it must be called before the world holding the
 * probe starts. Since both are static, only one probe's record can be kept at a time.
 */
package com.evvolia.needforspeed.Activities.Main;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * A test script: on each repeat it records what the reader gives, as a script sees it mid-frame.
 */
public class Probe extends JAVARuntime.Component {

    public static Supplier<String> reader = () -> "";
    public static final List<String> seen = new ArrayList<>();

    /**
     * The probe as an object of a world file.
     */
    public static String probe(Supplier<String> reader) {
        Probe.reader = reader;
        seen.clear();
        return Game.obj("Probe", Game.comps(Game.script(Probe.class.getName(), "")));
    }

    @Override
    public void repeat() {
        seen.add(reader.get());
    }
}
