// Stand-in for Controllable's com.mrcrayfish.controllable.Controllable: only the @Pseudo mixin target.
package com.mrcrayfish.controllable;

public final class Controllable {
    // The active controller; none here, as no gamepad is attached.
    private static Object controller;

    private Controllable() {}

    public static Object getController() {
        return controller;
    }
}
