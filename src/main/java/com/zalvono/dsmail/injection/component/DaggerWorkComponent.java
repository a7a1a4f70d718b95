package com.zalvono.dsmail.injection.component;

import com.zalvono.dsmail.injection.module.WorkModule;

import dagger.internal.Preconditions;

public final class DaggerWorkComponent implements WorkComponent {
  private DaggerWorkComponent(Builder builder) {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private ApplicationComponent applicationComponent;

    private TopManagerComponent topManagerComponent;

    private Builder() {
    }

    public WorkComponent build() {
      // Both dependency components are required, so building without either fails here rather
      // than at first use.
      if (applicationComponent == null) {
        throw new IllegalStateException(ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      if (topManagerComponent == null) {
        throw new IllegalStateException(TopManagerComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerWorkComponent(this);
    }

    /**
     * @deprecated This module does not need to be explicitly set
     */
    @Deprecated
    public Builder workModule(WorkModule workModule) {
      // The module is null-checked and then discarded, because WorkModule declares no bindings.
      Preconditions.checkNotNull(workModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    public Builder topManagerComponent(TopManagerComponent topManagerComponent) {
      // A null component is rejected when it is set, not later in build().
      this.topManagerComponent = Preconditions.checkNotNull(topManagerComponent);
      return this;
    }
  }
}
