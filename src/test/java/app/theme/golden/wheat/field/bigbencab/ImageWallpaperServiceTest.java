/*
 * Checks three things about the wallpaper engine: it draws its background onto the surface when it
 * becomes visible, a DrawTaskRunner redraws the same frame, and destroying the engine frees the
 * bitmap. The engine's surface is faked so that every frame lands in the shared screen bitmap. The
 * centre pixel of that bitmap is then compared to the expected wallpaper color.
 */
package app.theme.golden.wheat.field.bigbencab;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

import support.DrawTaskRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageWallpaperServiceTest.HostSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageWallpaperServiceTest {

    static final int WALLPAPER = 0xFFE6B84D;

    /**
     * Static, because the shadow class has no reference to the test instance.
     */
    static final Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

    /** The wallpaper host's surface: what an engine locks and draws lands in screen. */
    @Implements(WallpaperService.Engine.class)
    public static class HostSurface {
        @Implementation
        protected SurfaceHolder getSurfaceHolder() {
            // A dynamic SurfaceHolder whose lockCanvas returns a canvas over screen. Every other
            // call returns null.
            return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                    new Class<?>[] {SurfaceHolder.class},
                    (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(screen) : null);
        }
    }

    @Test
    public void visibleEngineDrawsTheWallpaper() {
        ImageWallpaperService service = Robolectric.buildService(ImageWallpaperService.class).create().get();
        ImageWallpaperService.ImageEngine engine = (ImageWallpaperService.ImageEngine) service.onCreateEngine();
        // The engine is driven by hand, without a wallpaper host: first created, then made
        // visible.
        engine.onCreate(engine.getSurfaceHolder());

        engine.onVisibilityChanged(true);
        assertEquals(WALLPAPER, screen.getPixel(50, 50));

        // Cleared so that only DrawTaskRunner's own frame can restore the color.
        screen.eraseColor(0);
        new DrawTaskRunner(engine).run();
        assertEquals(WALLPAPER, screen.getPixel(50, 50));

        // Read before onDestroy, so the freed bitmap can still be checked afterwards.
        Bitmap background = engine.background;
        engine.onDestroy();
        assertTrue(background.isRecycled());
    }
}
