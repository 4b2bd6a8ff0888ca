package com.amazon.textinput.utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A trie from keys (strings, or sequences of ints) to int values, read from a stream. The
 * stream holds, big-endian: the number of entries, then for each entry the key length, the key
 * as ints (code points for string keys), and the value.
 */
public class DATrie {
    private final Node mRoot = new Node();
    private int mMaxDepth;

    private static final class Node {
        final Map<Integer, Node> children = new HashMap<>();
        boolean hasValue;
        int value;
    }

    /** Reads one trie from the stream; a stream can hold several one after the other. */
    public void load(DataInputStream in) throws IOException {
        final int entries = in.readInt();
        for (int e = 0; e < entries; e++) {
            final int length = in.readInt();
            final int[] key = new int[length];
            for (int i = 0; i < length; i++) {
                key[i] = in.readInt();
            }
            put(key, in.readInt());
        }
    }

    private void put(int[] key, int value) {
        Node node = mRoot;
        for (int k : key) {
            Node child = node.children.get(k);
            if (child == null) {
                child = new Node();
                node.children.put(k, child);
            }
            node = child;
        }
        node.hasValue = true;
        node.value = value;
        mMaxDepth = Math.max(mMaxDepth, key.length);
    }

    /** The length of the longest key. */
    public int getMaxDepth() {
        return mMaxDepth;
    }

    public int get(String key, int defaultValue) {
        return get(key.codePoints().toArray(), 0, defaultValue);
    }

    public int get(int[] key, int defaultValue) {
        return get(key, 0, defaultValue);
    }

    /** The value of the key made of key[offset..], or defaultValue. */
    public int get(int[] key, int offset, int defaultValue) {
        Node node = mRoot;
        for (int i = offset; i < key.length && node != null; i++) {
            node = node.children.get(key[i]);
        }
        return node != null && node.hasValue ? node.value : defaultValue;
    }
}
