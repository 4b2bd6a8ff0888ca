package com.android.inputmethod.keyboard;

import com.android.inputmethod.keyboard.a.KeyboardIconsSet;

import java.util.Collections;
import java.util.List;

/**
 * A laid-out keyboard: its keys in row order and the geometry the engines read.
 */
public class Keyboard {
    /** What the keyboard was built for; {@link #layoutInfo} is the same object. */
    public final KeyboardId a;
    public final KeyboardId layoutInfo;
    /** The icons its keys are drawn with. */
    public final KeyboardIconsSet q;
    public final int topPadding;
    public final int width;
    public final int height;
    public final int verticalGap;
    public final int rowHeight;
    public final int horizontalGap;
    public final int keyWidth;
    private final List<Key> mKeys;

    public Keyboard(KeyboardId id, KeyboardIconsSet icons, List<Key> keys, int width, int height, int topPadding, int rowHeight,
            int keyWidth, int horizontalGap, int verticalGap) {
        a = id;
        layoutInfo = id;
        q = icons;
        mKeys = Collections.unmodifiableList(keys);
        this.width = width;
        this.height = height;
        this.topPadding = topPadding;
        this.rowHeight = rowHeight;
        this.keyWidth = keyWidth;
        this.horizontalGap = horizontalGap;
        this.verticalGap = verticalGap;
    }

    public List<Key> getKeys() {
        return mKeys;
    }

    /** The key with this code, or null. */
    public Key b(int code) {
        for (Key key : mKeys) {
            if (key.getCode() == code) {
                return key;
            }
        }
        return null;
    }

    /** The key under a point; in a gap between keys, the nearest key; null outside the key area. */
    public Key getKeyAt(int x, int y) {
        Key nearest = null;
        long nearestDistance = Long.MAX_VALUE;
        for (Key key : mKeys) {
            if (key.isOnKey(x, y)) {
                return key;
            }
            final long dx = Math.max(0, Math.max(key.getX() - x, x - (key.getX() + key.getWidth() - 1)));
            final long dy = Math.max(0, Math.max(key.getY() - y, y - (key.getY() + key.getHeight() - 1)));
            final long distance = dx * dx + dy * dy;
            if (distance < nearestDistance) {
                nearest = key;
                nearestDistance = distance;
            }
        }
        return x >= 0 && x < width && y >= topPadding && y < height ? nearest : null;
    }
}
