package com.torrivio.retro64plus.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a settings field for saving, with a comment the file carries above it. Untagged fields
 * of a settings class are left out of its file.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerialEntry {
    /**
     * Empty writes no comment; each newline starts another // line.
     */
    String comment() default "";
}
