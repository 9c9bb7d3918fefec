/*
 * Animation interpolator that starts at 0 and oscillates around 1 with an exponentially shrinking
 * amplitude, giving a bounce that settles.
 */
package com.minovex.business.daily;

import android.view.animation.Interpolator;

//阻尼余弦插值器
public class DampedCosineInterpolator implements Interpolator {

    private double damping = 1d;     //damping bigger,height change slower
    private double frequency = 10d;   //frequency bigger,image change frequency bigger


    public DampedCosineInterpolator(double damping, double frequency) {
        this.damping = damping;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float v) {
        // Computes 1 - e^(-v/damping)·cos(frequency·v); with damping 0.2 and frequency 20, v =
        // π/20 gives about 1.46, an overshoot.
        return (float) (-1 * Math.pow(Math.E, -v / damping) * Math.cos(frequency * v) + 1);
    }
}
