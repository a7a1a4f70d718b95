/*
 * Lets its holder either continue a pending step with proceed or drop it with cancel.
 */
package com.zalvono.sylibx.switchaccount.core.manager.other.interfaces;

public interface FlowController {
    void proceed();
    void cancel();
}
