// Stand-in for the Fragmentation library (me.yokeyword.fragmentation), which no registry serves:
// the global settings its builder installs. The debug stack view is a debugging overlay and is not rebuilt.
package me.yokeyword.fragmentation;

public class Fragmentation {
    /** Stack view mode: no floating stack view. */
    public static final int NONE = 0;

    private static volatile Fragmentation instance = new Fragmentation(null);

    private final ExceptionHandler handler;

    private Fragmentation(ExceptionHandler handler) {
        this.handler = handler;
    }

    public static Fragmentation getDefault() {
        return instance;
    }

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    /** Where failed transactions go; null lets them throw. */
    public ExceptionHandler getHandler() {
        return handler;
    }

    public static class FragmentationBuilder {
        private ExceptionHandler handler;

        public FragmentationBuilder stackViewMode(int mode) {
            return this;
        }

        public FragmentationBuilder debug(boolean debug) {
            return this;
        }

        public FragmentationBuilder handleException(ExceptionHandler handler) {
            this.handler = handler;
            return this;
        }

        public Fragmentation install() {
            instance = new Fragmentation(handler);
            return instance;
        }
    }
}
