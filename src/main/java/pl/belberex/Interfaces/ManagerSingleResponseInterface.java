/*
 * Completion callback for a single-item download: a parsed object or an error, not both.
 */
package pl.belberex.Interfaces;

import pl.belberex.Other.ResponseError;

public interface ManagerSingleResponseInterface<T> {
    void onResponse(Object object, ResponseError re);
}
