/** Stand-in for the GrowingIO analytics SDK: marks code its build plugin instruments; the stand-in instruments nothing. */
package com.growingio.android.sdk.instrumentation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Instrumented {
}
