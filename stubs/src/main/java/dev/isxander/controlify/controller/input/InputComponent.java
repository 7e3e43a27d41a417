// Stand-in for Controlify's dev.isxander.controlify.controller.input.InputComponent: the @Pseudo mixin target.
package dev.isxander.controlify.controller.input;

public class InputComponent {
    private ControllerState stateNow = ControllerState.EMPTY;

    /** Takes the state polled this tick. */
    public void pushState(ControllerState state) {
        this.stateNow = state;
    }

    public ControllerState stateNow() {
        return stateNow;
    }
}
