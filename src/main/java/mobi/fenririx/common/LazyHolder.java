/*
 * Creates its value on the first get by calling init, then returns the cached value. A null from
 * init is not cached, so init runs again on the next get.
 */
package mobi.fenririx.common;

public abstract class LazyHolder<T> {
    private T mObject;

    protected abstract T init();

    public T get() {
        if (mObject == null) {
            mObject = init();
        }
        return mObject;
    }

    public boolean initiated() {
        return mObject != null;
    }
}
