// Stand-in for Mojang's com.mojang.datafixers.kinds.App: a value of kind F holding A (type plumbing only).
package com.mojang.datafixers.kinds;

public interface App<F, A> {
}
