/*
 * Wraps one engine as a Runnable so that a draw can be posted or run later. Each run draws one
 * frame through ImageEngine.drawEngine.
 */
package support;

import app.theme.golden.wheat.field.bigbencab.ImageWallpaperService;

/**
 * Draws one frame of the engine it was made with.
 */
public class DrawTaskRunner implements Runnable {

    private final ImageWallpaperService.ImageEngine engine;

    public DrawTaskRunner(ImageWallpaperService.ImageEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        ImageWallpaperService.ImageEngine.drawEngine(engine);
    }
}
