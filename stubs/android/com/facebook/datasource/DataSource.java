// Stand-in for Fresco's DataSource: the answer of a pipeline request.
package com.facebook.datasource;

public interface DataSource<T> {

    boolean isFinished();

    T getResult();

    /** Releases the request; true the first time. */
    boolean close();
}
