package com.evvolia.needforspeed.Engines.Utils;

/**
 * A call scheduled by the engine (Engine.destroyInvokes holds them); nothing creates one yet.
 */
public class Invoke {
}
