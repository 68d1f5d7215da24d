/*
 * Nests a group of two recording filters inside a group that starts with one more filter, then
 * inits, sizes and draws the outer group once. Each recording filter logs its init and its draw
 * and keeps the texture id it was given. From that the test checks flattening to three filters,
 * the draw order a, b, c, the outer input reaching only the first filter, and the output size
 * reaching the nested group.
 */
package com.lemon.faceu.openglfilter.gpuimage.filtergroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lemon.faceu.openglfilter.common.FilterCore;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/** The preview's filters: a filter group inits its filters and draws them one after another. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterGroupDrawTest {

    static class RecordingFilter extends GPUImageFilter {
        final String name;
        final List<String> log;
        /**
         * -2 is only a starting value that differs from the input id 7.
         */
        int inputTexture = -2;

        RecordingFilter(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        @Override
        public void onInitialized() {
            log.add("init " + name);
        }

        @Override
        public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
            inputTexture = textureId;
            log.add("draw " + name);
        }
    }

    @Test
    public void drawsNestedFiltersInOrderFeedingEachOutputToTheNext() {
        // as the app does at launch, before any filter class loads
        FilterCore.initialize(RuntimeEnvironment.getApplication(), null);
        List<String> log = new ArrayList<>();
        RecordingFilter a = new RecordingFilter("a", log);
        RecordingFilter b = new RecordingFilter("b", log);
        RecordingFilter c = new RecordingFilter("c", log);
        GPUImageFilterGroup inner = new GPUImageFilterGroup();
        inner.addFilter(b);
        inner.addFilter(c);
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(a);
        group.addFilter(inner);

        // init must reach onInitialized on all three filters, the nested ones included.
        group.init();
        group.onOutputSizeChanged(720, 1280);
        // 8 floats of 4 bytes each make a 32-byte direct buffer in native byte order. The same
        // buffer serves as both coordinate inputs, since only the call order and the texture ids
        // are checked.
        FloatBuffer quad = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        group.onDraw(7, quad, quad);

        // The flat list holds a plus the nested b and c: 1 + 2 = 3.
        assertEquals(3, group.getFlatFilters().size());
        assertTrue(log.indexOf("init a") >= 0 && log.contains("init b") && log.contains("init c"));
        // Taking the log from the first draw to the end ignores the init lines before it and
        // demands exactly these three draws in this order.
        assertEquals(List.of("draw a", "draw b", "draw c"), log.subList(log.indexOf("draw a"), log.size()));
        assertEquals(7, a.inputTexture);              // the group's input goes to the first filter
        assertNotEquals(7, b.inputTexture);           // later filters read the previous output
        // A width of 720 shows that the size set on the outer group reached the filter inside the
        // nested group.
        assertEquals(720, c.getFrameWidth());
    }
}
