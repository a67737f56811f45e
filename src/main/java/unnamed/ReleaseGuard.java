/*
 * Guards objects against use after release: create returns a GuardImpl whose volatile flag, set
 * through setReleased, makes ensureNotReleased throw IllegalStateException. The private
 * constructor makes the nested class the only subclass.
 */
package unnamed;

public abstract class ReleaseGuard {
    abstract void setReleased(boolean released);

    public abstract void ensureNotReleased();

    public static ReleaseGuard create() {
        return new GuardImpl();
    }

    private ReleaseGuard() {
    }

    private static class GuardImpl extends ReleaseGuard {
        private volatile boolean released;

        GuardImpl() {
        }

        @Override
        public void setReleased(boolean state) {
            this.released = state;
        }

        @Override
        public void ensureNotReleased() {
            if (this.released) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}
