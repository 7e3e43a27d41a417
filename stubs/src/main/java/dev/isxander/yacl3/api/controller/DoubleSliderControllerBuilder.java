// Stand-in for YACL 3's dev.isxander.yacl3.api.controller.DoubleSliderControllerBuilder: a stepped slider.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public final class DoubleSliderControllerBuilder implements ControllerBuilder<Double> {
    private final Option<Double> option;
    private double min;
    private double max;
    private double step;

    private DoubleSliderControllerBuilder(Option<Double> option) {
        this.option = option;
    }

    public static DoubleSliderControllerBuilder create(Option<Double> option) {
        return new DoubleSliderControllerBuilder(option);
    }

    public DoubleSliderControllerBuilder range(Double min, Double max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public DoubleSliderControllerBuilder step(Double step) {
        this.step = step;
        return this;
    }

    /** One step up, back to the minimum past the maximum. */
    @Override
    public Double next(Double value) {
        // The public builder has no next, as its slider is dragged. With step 0.25 and max 1, 0.5
        // gives 0.75, and 1 gives 1.25, which wraps to min.
        double up = Math.round((value + step) / step) * step;
        return up > max + step / 2 ? min : Math.min(up, max);
    }

    @Override
    public Option<Double> option() {
        return option;
    }
}
