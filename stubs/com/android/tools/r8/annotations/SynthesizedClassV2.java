// Stand-in for the marker annotation the R8 compiler puts on classes it synthesized (backports,
// default-method companions).
package com.android.tools.r8.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface SynthesizedClassV2 {

    int apiLevel();

    int kind();

    String versionHash();
}
