package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

/** Stand-in for cocos2d-x's GL surface: a plain View that renders nothing. */
public class Cocos2dxGLSurfaceView extends View {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
    }
}
