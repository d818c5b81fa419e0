/*
 * Centres an image on a white background, either the whole picture or a horizontal strip of
 * equal-width frames that its own thread animates. The background is filled once each time the
 * canvas is shown. Any key release or pointer press reports the canvas to the parent, when one is
 * set. release() drops the image and stops the animation loop.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {

    private Image image = null;
    private boolean cleared = false;
    private SkyPatrol parent = null;
    /**
     * 0xFFFFFF, white.
     */
    private int backgroundColor = 16777215;
    /**
     * Milliseconds to wait between animation frames.
     */
    private int frameDelay = 50;
    private int frameIndex = 0;
    private int frameWidth = 0;
    private int frameCount = 0;
    private Thread animThread;

    /**
     * Only this constructor turns on full-screen mode; the image constructors do not.
     */
    public SplashCanvas() {
        setFullScreenMode(true);
    }

    public SplashCanvas(String file) {
        loadImage(file, 0, 0);
    }

    public SplashCanvas(String file, int width, int frames) {
        loadImage(file, width, frames);
    }

    /**
     * Width and frame count 0 select whole-image drawing in paint. If loading fails, image stays
     * null and only the background is painted.
     */
    private void loadImage(String file, int width, int frames) {
        frameWidth = width;
        frameCount = frames;
        try {
            image = Image.createImage(file);

        } catch (IOException e) {
            System.out.println("Cannot load PNG: " + file);
        }
    }

    public final void setParent(SkyPatrol p) {
        parent = p;
    }

    public final void startAnimation() {
        animThread = new Thread(this);
        animThread.start();
    }

    public final void run() {
        Thread t = Thread.currentThread();
        // The loop ends as soon as animThread no longer refers to this thread, which release()
        // causes by setting it to null.
        while (t == animThread) {
            synchronized (this) {
                try {
                    // Wraps after the last frame, so with 8 frames index 7 goes back to 0.
                    frameIndex = (frameIndex < (frameCount - 1)) ? frameIndex + 1 : 0;
                    repaint();
                    serviceRepaints();
                    // wait releases this canvas's monitor while pausing, giving about one frame
                    // every frameDelay milliseconds.
                    wait(frameDelay);
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    public final void paint(Graphics g) {
        // hideNotify resets this flag, so the full background is repainted each time the canvas
        // comes back.
        if (cleared == false) {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(backgroundColor);
            g.fillRect(0, 0, getWidth(), getHeight());
            cleared = true;
        }

        if (image != null) {
            if (frameCount > 0) {
                // With a 240-pixel-wide screen and 15-pixel frames, x = 120 − 7 = 113.
                int x = (getWidth() >> 1) - (frameWidth >> 1);
                int y = (getHeight() >> 1) - (image.getHeight() >> 1);
                g.setClip(x, y, frameWidth, image.getHeight());
                // The clip is one frame wide, and shifting the strip left by frameIndex *
                // frameWidth exposes only the current frame.
                g.drawImage(image, x - (frameIndex * frameWidth), y, Graphics.TOP | Graphics.LEFT);
            } else {
                int x = (getWidth() >> 1) - (image.getWidth() >> 1);
                int y = (getHeight() >> 1) - (image.getHeight() >> 1);
                g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    protected final void hideNotify() {
        cleared = false;
    }

    /**
     * Releasing any key dismisses the splash through the parent.
     */
    protected final void keyReleased(int key) {
        if (parent != null) {
            parent.onSplashDismissed(this);
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (parent != null) {
            parent.onSplashDismissed(this);
        }
    }

    public final void release() {
        image = null;
        animThread = null;
        System.gc();
    }
}
