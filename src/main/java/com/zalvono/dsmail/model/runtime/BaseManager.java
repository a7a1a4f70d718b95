/*
 * Lazily builds a ManagerComponent that depends on the application's TopManagerComponent, then
 * caches it on the manager. Subclasses use getManagerComponent for injection and can override
 * getTopManagerComponent to supply a different parent.
 */
package com.zalvono.dsmail.model.runtime;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.injection.component.DaggerManagerComponent;
import com.zalvono.dsmail.injection.component.ManagerComponent;
import com.zalvono.dsmail.injection.component.TopManagerComponent;

public class BaseManager {
    ManagerComponent mManagerComponent;

    @SuppressWarnings("ConstantConditions")
    protected ManagerComponent getManagerComponent() {

        // Only the first call builds the component; later calls return the same cached instance
        // for this manager.
        if(mManagerComponent == null) {
            mManagerComponent = DaggerManagerComponent.builder()
                    .topManagerComponent(getTopManagerComponent())
                    .build();
        }
        return mManagerComponent;
    }

    /**
     * Hook for the parent component; the default reads it from the App singleton each time it is
     * called.
     */
    protected TopManagerComponent getTopManagerComponent() {
        return App.getInstance().getTopManagerComponent();
    }
}
