/*
 * Contract for storing a value under a string key and removing it by key.
 */
package app.dialogs;

public interface ValueStore {
    void putValue(String key, Object value);

    void removeValue(String key);
}
