package com.evvolia.needforspeed.Activities.Editor.Panels.Scripting.Interfaces.Utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Keeps an engine-side member of a scripting class out of the script editor's suggestions.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface IgnoreAutoComplete {
}
