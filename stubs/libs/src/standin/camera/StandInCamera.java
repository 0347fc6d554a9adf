/*
 * 替身（stand-in）：手机相机。没有真相机时（测试、演示）代替它给应用送预览帧，不是任何相机库。
 * 帧为空白（全黑）的 NV21 图像，按设定的帧率稳定送出；像 android.hardware.Camera 一样，帧回调在调用 start 的线程的
 * Looper 上执行（该线程没有 Looper 时用主线程）。测试中推进该 Looper 的时钟即可收到帧。
 * 画面里有什么由识别一方的替身决定（ML Kit 姿态识别替身按 ScriptedMovement 报告姿态）。
 */
package standin.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.ByteBuffer;

public class StandInCamera {

    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    /** 收帧回调；帧缓冲在回调返回后由相机复用，需要保留时请复制 */
    public interface FrameCallback {
        void onFrame(ByteBuffer nv21, int width, int height, int rotationDegrees);
    }

    private static final int BUFFER_COUNT = 3;

    private final int width;
    private final int height;
    private final long frameIntervalMillis;
    private final ByteBuffer[] buffers = new ByteBuffer[BUFFER_COUNT];
    private Handler handler;
    private FrameCallback callback;
    private boolean running;
    private long startTime;
    private long frameIndex;
    private int nextBuffer;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            ByteBuffer frame = buffers[nextBuffer];
            nextBuffer = (nextBuffer + 1) % BUFFER_COUNT;
            frame.rewind();
            callback.onFrame(frame, width, height, 0);
            synchronized (StandInCamera.this) {
                frameIndex++;
            }
            if (running) {
                scheduleNext();
            }
        }
    };

    /**
     * @param facing          CAMERA_FACING_BACK / CAMERA_FACING_FRONT
     * @param width           预览宽（像素，已摆正）
     * @param height          预览高（像素，已摆正）
     * @param framesPerSecond 帧率
     */
    public StandInCamera(int facing, int width, int height, int framesPerSecond) {
        if (width <= 0 || height <= 0 || framesPerSecond <= 0) {
            throw new IllegalArgumentException("size and frame rate must be positive");
        }
        this.width = width;
        this.height = height;
        this.frameIntervalMillis = Math.max(1, 1000 / framesPerSecond);
        int frameSize = width * height * 3 / 2;
        for (int i = 0; i < BUFFER_COUNT; i++) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(frameSize);
            // 黑色：亮度16，色度128
            for (int j = 0; j < width * height; j++) {
                buffer.put((byte) 16);
            }
            while (buffer.hasRemaining()) {
                buffer.put((byte) 128);
            }
            buffer.rewind();
            buffers[i] = buffer;
        }
    }

    /** 开始送帧 */
    public synchronized void start(FrameCallback frameCallback) {
        if (running) {
            return;
        }
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        callback = frameCallback;
        running = true;
        startTime = SystemClock.uptimeMillis();
        frameIndex = 0;
        scheduleNext();
    }

    /** 停止送帧；已排队的帧不再送出 */
    public synchronized void stop() {
        running = false;
        if (handler != null) {
            handler.removeCallbacks(frameTask);
        }
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /** 已送出的帧数 */
    public synchronized long getFrameCount() {
        return frameIndex;
    }

    private synchronized void scheduleNext() {
        // 按开始时刻对齐，帧率不因回调耗时漂移
        handler.postAtTime(frameTask, startTime + (frameIndex + 1) * frameIntervalMillis);
    }
}
