// Stand-in for the skin library (solid.ren.skinlibrary), which no registry serves: its switches. No skin
// files are loaded here, so only the status-bar switch, which the code reads back, is kept.
package solid.ren.skinlibrary;

public final class SkinConfig {
    private static boolean canChangeStatusColor;

    private SkinConfig() {
    }

    public static void setDebug(boolean enabled) {
    }

    public static void enableGlobalSkinApply() {
    }

    public static void setCanChangeStatusColor(boolean enabled) {
        canChangeStatusColor = enabled;
    }

    public static void setCanChangeFont(boolean enabled) {
    }

    /** Whether a skin change may recolour the status bar. */
    public static boolean isCanChangeStatusColor() {
        return canChangeStatusColor;
    }
}
