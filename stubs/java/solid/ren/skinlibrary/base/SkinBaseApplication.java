// Stand-in for the skin library (solid.ren.skinlibrary), which no registry serves: the Application base
// class that the real library uses to load a saved skin. No skin files exist here, so it adds nothing.
package solid.ren.skinlibrary.base;

import android.app.Application;

public class SkinBaseApplication extends Application {
}
