// Stand-in for Fresco's Supplier (Fresco can't run under this host; GUIDE.md says why).
package com.facebook.common.internal;

public interface Supplier<T> {

    T get();
}
