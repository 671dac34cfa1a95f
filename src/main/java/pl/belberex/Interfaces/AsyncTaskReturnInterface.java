/*
 * Callback that hands one result of type T back to its caller.
 */
package pl.belberex.Interfaces;

public interface AsyncTaskReturnInterface<T> {
    public void returnValue(T result);
}
