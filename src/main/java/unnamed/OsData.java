/*
 * Immutable SessionData.OsInfo value holding an OS release, a code name and a rooted flag. The
 * constructor rejects a null string with a NullPointerException that names the field. equals
 * accepts any OsInfo and compares through its accessors, so instances of other implementations
 * with the same values count as equal. hashCode follows equals by mixing the same three fields.
 */
package unnamed;

final class OsData extends SessionData.OsInfo {
    private final String osCodeName;
    private final String osRelease;
    private final boolean isRooted;

    /**
     * Arguments come in the order release, code name, rooted, which differs from the field order
     * above.
     */
    OsData(String osRelease, String osCodeName, boolean isRooted) {
        if (osRelease == null) {
            throw new NullPointerException("Null osRelease");
        }
        this.osRelease = osRelease;
        if (osCodeName == null) {
            throw new NullPointerException("Null osCodeName");
        }
        this.osCodeName = osCodeName;
        this.isRooted = isRooted;
    }

    @Override
    public boolean isRooted() {
        return this.isRooted;
    }

    @Override
    public String osCodeName() {
        return this.osCodeName;
    }

    @Override
    public String osRelease() {
        return this.osRelease;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof SessionData.OsInfo) {
            SessionData.OsInfo other = (SessionData.OsInfo) obj;
            return this.osRelease.equals(other.osRelease()) && this.osCodeName.equals(other.osCodeName()) && this.isRooted == other.isRooted();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes osRelease, then osCodeName, then the flag with the multiplier 1000003, using 1231
        // for true and 1237 for false as Boolean.hashCode does.
        return ((((this.osRelease.hashCode() ^ 1000003) * 1000003) ^ this.osCodeName.hashCode()) * 1000003) ^ (this.isRooted ? 1231 : 1237);
    }

    @Override
    public String toString() {
        return "OsData{osRelease=" + this.osRelease + ", osCodeName=" + this.osCodeName + ", isRooted=" + this.isRooted + "}";
    }
}
