/*
 * Creates SingleMessageViewAdapter instances, which take no dependencies. create returns one
 * shared factory, while get and newInstance build a new adapter on every call.
 */
package com.zalvono.dsmail.adapters;

import dagger.internal.Factory;

public final class SingleMessageViewAdapter_Factory implements Factory<SingleMessageViewAdapter> {
  @Override
  public SingleMessageViewAdapter get() {
    return newInstance();
  }

  public static SingleMessageViewAdapter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SingleMessageViewAdapter newInstance() {
    return new SingleMessageViewAdapter();
  }

  /**
   * INSTANCE is built only when create first reads it.
   */
  private static final class InstanceHolder {
    private static final SingleMessageViewAdapter_Factory INSTANCE = new SingleMessageViewAdapter_Factory();
  }
}
