/*
 * Empty final class that declares no fields or methods.
 */
package com.evvolia.needforspeed.Engines.Engine.NavMesh;

public final class NavData$$ExternalSyntheticBackport0
{
}
