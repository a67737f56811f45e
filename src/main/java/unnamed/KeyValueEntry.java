/*
 * Pairs a string key with a Long value; the boolean constructor stores true as 1 and false as 0,
 * and equality and hashing use both fields.
 */
package unnamed;

public class KeyValueEntry
{
    public String key;
    public Long value;

    public KeyValueEntry(String k, long v) {
        this.key = k;
        this.value = v;
    }

    public KeyValueEntry(String key, boolean value) {
        this(key, value ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyValueEntry)) {
            return false;
        }
        KeyValueEntry other = (KeyValueEntry) obj;
        if (!this.key.equals(other.key)) {
            return false;
        }
        Long l = this.value;
        return l != null ? l.equals(other.value) : other.value == null;
    }

    @Override
    public int hashCode() {
        // The key must be non-null here and in equals. Example: a key hash of 2 and a value of 5
        // give 2 * 31 + 5 = 67.
        int i = this.key.hashCode() * 31;
        Long l = this.value;
        return i + (l != null ? l.hashCode() : 0);
    }
}
