// Stand-in for the skin library (solid.ren.skinlibrary), which no registry serves: its switches.
package solid.ren.skinlibrary;

public final class SkinConfig {
    private static boolean debug;
    private static boolean globalSkinApply;
    private static boolean canChangeStatusColor;
    private static boolean canChangeFont;

    private SkinConfig() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void enableGlobalSkinApply() {
        globalSkinApply = true;
    }

    public static void setCanChangeStatusColor(boolean enabled) {
        canChangeStatusColor = enabled;
    }

    public static void setCanChangeFont(boolean enabled) {
        canChangeFont = enabled;
    }

    /** Whether a skin change may recolour the status bar. */
    public static boolean isCanChangeStatusColor() {
        return canChangeStatusColor;
    }
}
