/*
 * Member-less marker annotation for methods, fields, parameters and locals, documented, with
 * default class retention.
 */
package com.evvolia.needforspeed.Engines.Engine.NubsPathBezier.FromGDX;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface Null {
}
