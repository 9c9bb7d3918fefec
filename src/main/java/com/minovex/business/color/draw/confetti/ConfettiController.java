/*
 * Starts and stops a confetti effect that runs until it is stopped.
 */
package com.minovex.business.color.draw.confetti;

public interface ConfettiController {
    void start();

    void stop();
}
