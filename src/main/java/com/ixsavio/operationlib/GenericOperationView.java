package com.ixsavio.operationlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Shows the scene and drives its operation: a frame runnable on the main looper moves the
 * operation on by the time elapsed, then redraws. Touches go to the scene; the one that ends the
 * operation takes the board away.
 */
public class GenericOperationView extends View {
    public static GenericOperationView the_view;
    public SceneOperation scene;
    public SceneRecord scene_record;
    long last_frame;

    final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            scene.op.update((now - last_frame) / 1000f);
            last_frame = now;
            invalidate();
            postDelayed(this, 40);
        }
    };

    public GenericOperationView(Context context, SceneOperation scene) {
        super(context);
        this.scene = scene;
        scene.view = this;
        scene_record = new SceneRecord(context);
        the_view = this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        last_frame = SystemClock.uptimeMillis();
        post(frame);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int old_w, int old_h) {
        scene.size(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        scene.op.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && scene.touch(event.getX(), event.getY())) {
            ((ViewGroup) getParent()).removeView(this);
        }
        return true;
    }

    /**
     * Posts line to the statistics server named by the string resource server_url, off the main
     * thread.
     */
    public void send_to_server(String line) {
        Context context = getContext();
        String url = context.getString(context.getResources().getIdentifier("server_url", "string", context.getPackageName()));
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(line.getBytes(StandardCharsets.UTF_8));
                }
                connection.getResponseCode();
                connection.disconnect();
            } catch (Exception e) {
                Log.w("GenericOperationView", "send_to_server: " + e);
            }
        }).start();
    }

    /**
     * format with a and b, in the other order for Japanese strings.
     */
    public String reverse_args_for_japan(String format, int a, int b) {
        return Params.japanese ? String.format(format, b, a) : String.format(format, a, b);
    }
}
