/*
 * Completion callback for a list download; the error is null on success.
 */
package pl.belberex.Interfaces;

import pl.belberex.Other.ResponseError;

public interface ManagerResponseInterface {
  void onResponse(ResponseError re);
}
