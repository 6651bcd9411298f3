/*
 * Stand-in for the Nokia UI API's FullCanvas, which MicroEmulator does not serve: a MIDP Canvas
 * that covers the whole screen, with no soft-key labels or title.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
