// Stand-in for Mojang's com.mojang.datafixers.kinds.Applicative: joins grouped parts into one.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F, Mu> {
    /** Joins the parts; build gets their values in order. */
    <R> App<F, R> combine(List<? extends App<F, ?>> parts, Function<Object[], R> build);
}
