/*
 * Builds ManagerComponent instances through a nested builder. A TopManagerComponent must be set
 * before build(), or build() throws IllegalStateException naming that type. The ManagerModule
 * setter rejects null and returns the builder without keeping the module.
 */
package com.zalvono.dsmail.injection.component;

import com.zalvono.dsmail.injection.module.ManagerModule;

import dagger.internal.Preconditions;

public final class DaggerManagerComponent implements ManagerComponent {
  private DaggerManagerComponent(Builder builder) {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private TopManagerComponent topManagerComponent;

    private Builder() {
    }

    public ManagerComponent build() {
      if (topManagerComponent == null) {
        // The message uses the canonical class name, so the missing dependency is named in the
        // exception text.
        throw new IllegalStateException(TopManagerComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerManagerComponent(this);
    }

    /**
     * @deprecated This module does not need to be explicitly set
     */
    @Deprecated
    public Builder managerModule(ManagerModule managerModule) {
      // A null module still fails here even though the value is discarded.
      Preconditions.checkNotNull(managerModule);
      return this;
    }

    public Builder topManagerComponent(TopManagerComponent topManagerComponent) {
      this.topManagerComponent = Preconditions.checkNotNull(topManagerComponent);
      return this;
    }
  }
}
