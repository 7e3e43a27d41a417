// Stand-in for Controlify's dev.isxander.controlify.controller.input.ControllerState: one input snapshot.
package dev.isxander.controlify.controller.input;

public class ControllerState {
    /** Nothing pressed, every axis at rest. */
    public static final ControllerState EMPTY = new ControllerState();
}
