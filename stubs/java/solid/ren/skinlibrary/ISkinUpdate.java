// Stand-in for the skin library (solid.ren.skinlibrary), which no registry serves.
package solid.ren.skinlibrary;

/** An observer of skin changes, attached to SkinManager. */
public interface ISkinUpdate {
    void onThemeUpdate();
}
