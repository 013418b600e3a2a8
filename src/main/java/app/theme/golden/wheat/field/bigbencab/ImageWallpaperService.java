/*
 * Live wallpaper whose engine draws one static drawable, found by the resource name "wallpaper",
 * unscaled at the surface's top-left corner. The engine decodes the bitmap in its constructor,
 * decodes it again in drawFrame if it is still null, and recycles it in onDestroy. A frame is
 * drawn whenever the engine becomes visible. Pending drawTask callbacks are removed when the
 * engine is hidden or destroyed, and after each frame. drawEngine lets code outside the engine
 * call drawFrame.
 */
package app.theme.golden.wheat.field.bigbencab;

import support.DrawTaskRunner;
import app.theme.support.ResourceUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class ImageWallpaperService extends WallpaperService {
    public ImageWallpaperService() {
    }


    @Override
    public Engine onCreateEngine() {
        return new ImageEngine();
    }

    public class ImageEngine extends Engine {
        private Paint paint = new Paint();
        /**
         * Created when the engine is constructed; drawTask is only ever removed from it.
         */
        Handler handler = new Handler();
        private final Runnable drawTask = new DrawTaskRunner(this);
        private boolean visible;

        Bitmap background;

        public ImageEngine(){

            background = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                    ResourceUtil.getIdentifier(getApplicationContext(), "drawable", "wallpaper"));


        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(2f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(drawTask);
            // Recycled after callbacks are removed, so no queued frame runs against a recycled
            // bitmap.
            if (background != null && !background.isRecycled()) {
                background.recycle();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                // Each time the engine becomes visible one frame is drawn; hiding it cancels any
                // pending task.
                drawFrame();
            } else {
                handler.removeCallbacks(drawTask);
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
        }

        private void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                // lockCanvas can return null when the surface is not ready; the frame is then
                // skipped.
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.save();
                    if (background == null) {
                        background = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                ResourceUtil.getIdentifier(getApplicationContext(), "drawable", "wallpaper"));
                    }
                    if (background != null) {
                        canvas.drawBitmap(background, 0, 0, paint);
                    }
                    canvas.restore();
                }
            } finally {
                if (canvas != null) {
                    // Unlocking in finally releases the surface even if drawing throws.
                    holder.unlockCanvasAndPost(canvas);
                }

            }
            // Clears any queued drawTask, so no redraw stays scheduled after a frame.
            handler.removeCallbacks(drawTask);
        }

        public static void drawEngine(ImageWallpaperService.ImageEngine engine) {
            engine.drawFrame();
        }
    }
}
