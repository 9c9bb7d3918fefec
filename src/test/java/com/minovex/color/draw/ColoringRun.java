/*
 * Drives a colouring screen through a whole session for the tests. open() starts the screen for a
 * picture id from a bare host activity and waits until loading ends. It then reads that picture's
 * colours file to learn the label place of each region of every number. select() touches the
 * palette and tap() clicks a region, each waiting until the fill view's machine is idle, and
 * colourAll() walks every number this way. open() must run first, since the other methods use the
 * screen and view it sets.
 */
package com.minovex.color.draw;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minovex.TestSupport;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.storage.ColorFiles;
import com.minovex.color.fill.FillColorImageView;
import com.shuzizitianse.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Opens a picture of the content stand-in in the colouring screen and colours it, as a user does. */
class ColoringRun {
    /**
     * Used only as the caller: startForResult launches from it, and its shadow hands back the
     * intent that open() builds the colouring screen from.
     */
    final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Set by each open() call, so reopening a picture on the same run replaces these with a new
     * screen and its fill view.
     */
    ActivityController<ColorDrawActivity> controller;
    ColorDrawActivity screen;
    FillColorImageView fiv;
    /** For each number, its regions' label places in the region map. */
    final List<Map<Integer, int[]>> numbers = new ArrayList<>();

    ColorDrawActivity open(String id) throws Exception {
        ColorDrawActivity.startForResult(host, id, 1, "animals", 13, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(ColorDrawActivity.class, intent).setup();
        screen = controller.get();
        fiv = screen.findViewById(R.id.fillColorImageView);
        // Waiting for the loading view to go means later taps land on a loaded picture.
        TestSupport.waitFor(() -> screen.findViewById(R.id.loadingContainer).getVisibility() == View.GONE);
        // Cleared so a second open() replaces the per-number lists instead of appending to them.
        numbers.clear();
        JsonObject colors = JsonParser.parseString(new String(Files.readAllBytes(ColorFiles.colorsFile(id).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        Map<Integer, int[]> centers = new HashMap<>();
        for (JsonElement e : colors.getAsJsonArray("centers")) {
            JsonObject c = e.getAsJsonObject();
            centers.put(c.get("region").getAsInt(), new int[]{c.get("x").getAsInt(), c.get("y").getAsInt()});
        }
        for (JsonElement n : colors.getAsJsonArray("numbers")) {
            Map<Integer, int[]> regions = new HashMap<>();
            // A region with no entry in centers maps to null here.
            for (JsonElement k : n.getAsJsonObject().getAsJsonArray("regions")) regions.put(k.getAsInt(), centers.get(k.getAsInt()));
            numbers.add(regions);
        }
        return screen;
    }

    /** Picks a number on the palette, as a finger does, and waits for its marks. */
    void select(int number) throws Exception {
        View palette = screen.findViewById(R.id.colorSelectionView);
        // Treats the palette as square cells, as wide as the palette is tall, laid side by side.
        // With a height of 100, number 2 gives x = 100 * 2 + 50 = 250, the middle of the third
        // cell.
        float x = palette.getHeight() * number + palette.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        palette.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        palette.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
        TestSupport.waitFor(() -> fiv.getMachine().isIdle());
    }

    /** Taps a region at its label place and waits until it is filled. */
    void tap(int[] at) throws Exception {
        // Coordinates go straight to onAreaClick in picture space and bypass the view's touch
        // mapping.
        fiv.onAreaClick(at[0], at[1]);
        TestSupport.waitFor(() -> fiv.getMachine().isIdle());
    }

    void colourAll() throws Exception {
        // Numbers are coloured in index order, and each number's regions in its map's iteration
        // order.
        for (int i = 0; i < numbers.size(); i++) {
            select(i);
            for (int[] at : numbers.get(i).values()) tap(at);
        }
    }
}
