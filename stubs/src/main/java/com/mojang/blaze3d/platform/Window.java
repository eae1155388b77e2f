// Stand-in for Minecraft's render library (the game, not available here): the game window, a real GLFW window with its GL context.
package com.mojang.blaze3d.platform;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

/**
 * Needs a display (e.g. Xvfb and DISPLAY). The window's GL context is made current on the thread that creates it,
 * which is then the thread that may draw and swap.
 */
public class Window implements AutoCloseable {
    private static boolean glfwStarted;

    private final long handle;
    private final int width;
    private final int height;
    private volatile boolean focused;
    private Consumer<Boolean> focusListener = f -> { };
    private long lastFrameNanos;

    /** Opens a window of the size (in pixels) and shows it; throws when GLFW cannot (no display). */
    public Window(int width, int height, String title) {
        synchronized (Window.class) {
            if (!glfwStarted) {
                if (!GLFW.glfwInit()) {
                    throw new IllegalStateException("GLFW cannot start (is there a display? DISPLAY=" + System.getenv("DISPLAY") + ")");
                }
                glfwStarted = true;
            }
        }
        this.width = width;
        this.height = height;
        handle = GLFW.glfwCreateWindow(width, height, title, 0L, 0L);
        if (handle == 0L) {
            throw new IllegalStateException("GLFW cannot open a window");
        }
        GLFW.glfwMakeContextCurrent(handle);
        GLFW.glfwSetWindowFocusCallback(handle, (window, isFocused) -> {
            focused = isFocused;
            focusListener.accept(isFocused);
        });
        GLFW.glfwShowWindow(handle);
        GLFW.glfwPollEvents();
        focused = GLFW.glfwGetWindowAttrib(handle, GLFW.GLFW_FOCUSED) == GLFW.GLFW_TRUE;
    }

    /** The GLFW window handle. */
    public long m_85439_() {
        return handle;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Whether the window has the input focus (as GLFW last reported). */
    public boolean isFocused() {
        return focused;
    }

    /** Told each time the window gains (true) or loses (false) the focus. */
    public void setFocusListener(Consumer<Boolean> listener) {
        focusListener = listener;
    }

    /** Whether the window is minimized (as GLFW reports; a display without a window manager never minimizes one). */
    public boolean isIconified() {
        return GLFW.glfwGetWindowAttrib(handle, GLFW.GLFW_ICONIFIED) == GLFW.GLFW_TRUE;
    }

    /** Asks for the input focus. */
    public void focus() {
        GLFW.glfwFocusWindow(handle);
        GLFW.glfwPollEvents();
    }

    /** Asks to minimize the window (the window manager does it). */
    public void iconify() {
        GLFW.glfwIconifyWindow(handle);
        GLFW.glfwPollEvents();
    }

    public void restore() {
        GLFW.glfwRestoreWindow(handle);
        GLFW.glfwPollEvents();
    }

    /** With vsync each swap waits for the display (swap interval 1), else not (0); acts on the current GL context. */
    public void updateVsync(boolean vsync) {
        if (GLFW.glfwGetCurrentContext() != 0L) {
            GLFW.glfwSwapInterval(vsync ? 1 : 0);
        }
    }

    /** Ends a frame: swaps the buffers and handles the window's events. */
    public void updateDisplay() {
        GLFW.glfwSwapBuffers(handle);
        GLFW.glfwPollEvents();
    }

    /** Waits so that frames come no faster than {@code fps} a second; 260 (the top of the frame limit) or more waits not. */
    public void limitFramerate(int fps) {
        long now = System.nanoTime();
        if (fps > 0 && fps < 260 && lastFrameNanos != 0L) {
            long wait = lastFrameNanos + 1_000_000_000L / fps - now;
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                now = System.nanoTime();
            }
        }
        lastFrameNanos = now;
    }

    @Override
    public void close() {
        GLFW.glfwDestroyWindow(handle);
    }
}
