/*
 * Converts a Keyboard layout into an XML keyboard-definition string and keeps the result per
 * keyboard instance. getXmlKdb picks one of two small LRU caches, depending on whether long-press
 * alternates are wanted, and calls convertKeyboardToXmlKdb on a miss. The converter first sets the
 * shared static width and height scale factors. It then writes a keyboard header, groups keys into
 * rows by their Y position, and passes each row to outputRow, which writes gap voids and calls
 * outputKey for each key. Sizes are written as percentages of the keyboard's width or height using
 * US-locale MessageFormat patterns.
 */
package com.amazon.textinput.engine.xt9;

import android.text.TextUtils;
import android.util.LruCache;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.internal.MoreKeySpec;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class XmlKdbCache {
	private static final String TAG = "XmlKdbCache";
    /**
     * Holds up to four conversions made with includeMoreKeys false; regional keys still get their
     * alternate codes in these.
     */
    private static final LruCache<Keyboard, String> sKdbCache = new LruCache<Keyboard, String>(4);
    /**
     * Holds up to four conversions made with includeMoreKeys true, kept apart because the output
     * differs for non-regional keys.
     */
    private static final LruCache<Keyboard, String> sKdbMoreKeysCache = new LruCache<Keyboard, String>(4);

    private static class XmlKdbConverter  {
        private static final String XT9_KDB_KEYTYPE_FUNCTION = "function";
    	private static final String XT9_KDB_KEYTYPE_REGIONAL = "regional";
    	private static final String XT9_KDB_KEYTYPE_STRING = "string";
        /**
         * Set by convertKeyboardToXmlKdb before any row is written; outputRow and outputKey read
         * these, so they are only valid during a conversion.
         */
        private static double WIDTH_SCALE;
        private static double HEIGHT_SCALE;

        private XmlKdbConverter() { }

        /**
         * Replaces null arguments with the string "null" in the caller's array, then formats with
         * Locale.US so the decimal separator and percent sign do not change with the device
         * locale.
         */
        private static String format(String pattern, Object... arguments) {
            if (arguments != null) {
                for (int i = 0; i < arguments.length; i++) {
                	if(arguments[i] == null)
                		arguments[i] = "null";
                }
            }
            return new MessageFormat(pattern, Locale.US).format(arguments);
        }

        /**
         * Character.getType values 1, 2 and 5 are the uppercase, lowercase and other-letter
         * categories. For example, 'a' (97) gives "regional" and '.' gives "string". Code -4 is
         * "string" and every other negative code is "function".
         */
        private static String getKeyType(Key key2) {
            int code = key2.getCode();
            if (code >= 0) {
                switch (Character.getType(code)) {
                    case 1:
                    case 2:
                    case 5:
                        return "regional";
                    default:
                        return "string";
                }
            } else if (code == -4) {
                return "string";
            } else {
                return "function";
            }
        }

        private static String getKeyLabel(Key key2) {
            // Type 6 is the non-spacing-mark category; such keys get no label, so outputKey writes
            // their code instead.
            if (Character.getType(key2.getCode()) ==  6) {
            	return null;
            } else {
                String label = key2.getLabel();
            	if (label != null) {
            		// Escaped so the label can sit inside a quoted XML attribute.
            		return TextUtils.htmlEncode(label);
            	} else {
            		return null;
            	}
            }
        }
        
        /**
         * A non-null name makes outputKey force the key type to "function". Codes 10, 9 and 32 are
         * the newline, tab and space characters.
         */
        private static String getKeyName(Key key2) {
            switch (key2.getCode()) {
                case -25:
                    return "ET9KEY_OEM_02";
                case -23:
                    return "ET9KEY_OEM_01";
                case -14:
                    return "ET9KEY_MAINLAYOUT";
                case -13:
                case -1:
                    return "ET9KEY_SHIFT";
                case -12:
                case 10:
                    return "ET9KEY_RETURN";
                case -11:
                    return "ET9KEY_EMOTICON";
                case -10:
                    return "ET9KEY_LANGUAGE";
                case -6:
                    return "ET9KEY_OPTION";
                case -5:
                    return "ET9KEY_CLEAR";
                case -3:
                    return "ET9KEY_SYMBOLLAYOUT";
                case -2:
                    return "ET9KEY_CAPS_LOCK";
                case 9:
                    return "ET9KEY_TAB";
                case 32:
                    return "ET9KEY_SPACE";
                default:
                    return null;
            }
        }
        
        private static void outputKey(Key key2, int keyboardWidth, StringBuilder builder, boolean includeMoreKeys) {
            String additionalKeyPadding = "";
            String str4;
            Object[] objects;
        	// Keys with code -26 or -7 are written as a sized void instead of a key.
        	if (key2.getCode() == -26 || key2.getCode() == -7) {
        		objects = new Object[1];
                // For example, a width of 100 on a 1000-wide keyboard with WIDTH_SCALE 0.998 gives
                // 0.0998, which the #.##% pattern writes as 9.98%.
                objects[0] = (((double) key2.getWidth()) * WIDTH_SCALE) / ((double) keyboardWidth);
                // display void element if this is a spacer style key
                str4 = "    <void voidSize=\"{0,number,#.##%}\" />\n";
        	} else {
        		String keyType = getKeyType(key2);
        		String keyCodes = null;
        		int keyCode = key2.getCode();
        		String keyLabelAttribute = getKeyLabel(key2);
        		String keyNamesAttribute = getKeyName(key2);
        		if (keyNamesAttribute != null) {
        			keyType = "function";
                }
        		MoreKeySpec[] moreKeys = null;
        		// Alternates are read for every regional key, even when includeMoreKeys is false.
        		if (includeMoreKeys || keyType.equals(XT9_KDB_KEYTYPE_REGIONAL)) {
        			moreKeys = key2.getMoreKeys();
        		}
        		StringBuilder keyCodeBuilder = new StringBuilder();
                if (moreKeys != null) {
                	for (MoreKeySpec moreKey : moreKeys) {
        	            // Alternates with an empty label or a non-positive code are dropped.
        	            if (TextUtils.isEmpty(moreKey.label) || moreKey.code <= 0) {
        	                continue;
                		}
        	            keyCodeBuilder.append(String.format(",0x%04x",
        	            		moreKey.code));
                	}
                }
                // key codes are written when there are more keys or the key has a code but no label
                if (keyCodeBuilder.length() > 0 || (keyLabelAttribute == null && keyCode > 0)) {
                	// The key's own code comes first; for example, 'e' with one alternate 0xe9
                	// gives "0x0065,0x00e9".
                	keyCodeBuilder.insert(0, String.format("0x%04x", keyCode));
                	keyCodes = keyCodeBuilder.toString();
                }
                
                additionalKeyPadding = "    ";
                // Attributes are added only when present, but the argument array below always has
                // five slots, so the indexes {1} to {4} stay fixed.
                String str = additionalKeyPadding + "<key keyType=\"{0}\" ";
                if (keyLabelAttribute != null) {
                	str += "keyLabel=\"{1}\" ";
                }
                if (keyCodes != null) {
                	str += "keyCodes=\"{2}\" ";
                }
                if (keyNamesAttribute != null) {
                	str += "keyName=\"{3}\" ";
                }
                str += "keyWidth=\"{4,number,#.##%}\" />\n";
                
                objects = new Object[]{
                		keyType, keyLabelAttribute, keyCodes, keyNamesAttribute, ((key2.getWidth() * WIDTH_SCALE) / keyboardWidth)
                };
                str4 = str;
            } 
            builder.append(format(str4, objects));
        }

        
		/**
		 * position is the right edge of the previous key, starting at 0. A gap wider than
		 * horizontalGap becomes a sized void; for example, a key ending at 100 followed by one at
		 * x=150 with a gap of 10 gives a 50-pixel void. This also covers a left offset before the
		 * first key.
		 */
		private static void outputRow(List<Key> keys, int keyboardWidth, int horizontalGap, StringBuilder rows, boolean includeMoreKeys) {
            rows.append("  <row>\n");
            int position = 0;
            for (Key key2 : keys) {
                if (key2.getX() - position > 0 && key2.getX() - position > horizontalGap) {
                    rows.append(format("    <void voidSize=\"{0,number,#.##%}\" />\n", new Object[]{
                    		(((double) (key2.getX() - position)) * WIDTH_SCALE) / ((double) keyboardWidth)
                    }));
                }
                outputKey(key2, keyboardWidth, rows, includeMoreKeys);
                position = key2.getX() + key2.getWidth();
            }
            // An unsized void fills the rest of a row that ends before the keyboard width.
            if (position < keyboardWidth) {
            	rows.append("    <void />\n");
            }
            rows.append("  </row>\n");
        }
        
		public static String convertKeyboardToXmlKdb(Keyboard entry, boolean includeMoreKeys) {
            Iterator<Key> keys = entry.getKeys().iterator();
            StringBuilder rows = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
            int previousYpos = entry.topPadding;//top most point of keyboard
            List<Key> keyList = new ArrayList<Key>();
            double width = entry.width;
            double height = entry.height;
            // For a 1000-wide keyboard the scale is 998/1000 = 0.998, so scaled widths come out
            // slightly under their raw share.
            WIDTH_SCALE = (double) (entry.width - 2) / width;
            HEIGHT_SCALE = (double) (entry.height - 2) / height;
            
            int keyHeight = entry.verticalGap;
            int keyboardHeight = entry.rowHeight;
            int horizontalGap = entry.horizontalGap;
            int keyWidth = entry.keyWidth;
            // The header's keyHeight attribute is computed from rowHeight minus entry.verticalGap,
            // and its verticalGap attribute from entry.verticalGap itself.
            int verticalGap = keyboardHeight - keyHeight;
            // primaryId and secondaryId are fixed; the default layout size is written in raw
            // pixels.
            rows.append(format("<keyboard primaryId=\"{0,number,#}\" secondaryId=\"{1,number,#}\" keyWidth=\"{2,number,#.##%}\" keyHeight=\"{3,number,#.##%}\" verticalGap=\"{4,number,#.##%}\" horizontalGap=\"{5,number,#.##%}\" defaultLayoutWidth=\"{6,number,#}\" defaultLayoutHeight=\"{7,number,#}\" >\n",
                    255,
                    9,
                    (keyWidth * WIDTH_SCALE) / width,
                    (verticalGap * HEIGHT_SCALE) / height,
                    keyHeight / (float) entry.height,
                    ((float) horizontalGap) / entry.width,
                    entry.width,
                    entry.height));
            // A non-zero top padding becomes an empty row whose height is topPadding divided by
            // the keyboard height.
            if (previousYpos != 0) {
                //line above the keyboard
            	rows.append(format("  <row keyHeight=\"{0,number,#.##%}\" ><void /></row>\n", new Object[]{
            			previousYpos / (float) entry.height
            	}));
            }
            while (keys.hasNext()) {
                Key key = keys.next();
                int newYpos = key.getY();
                // Keys must arrive in row order. A key joins the current row when its Y is not
                // below previousYpos, or when the list is empty. previousYpos only advances when a
                // new row starts.
                if (newYpos <= previousYpos || keyList.size() <= 0) {
                    keyList.add(key);
                } else {
                	outputRow(keyList, (int) width, horizontalGap, rows, includeMoreKeys);
                    keyList.clear();
                    keyList.add(key);
                    previousYpos = newYpos;
                }
            }
            // Flushes the last row, which the loop leaves unwritten.
            if (keyList.size() > 0) {
            	outputRow(keyList, (int) width, horizontalGap, rows, includeMoreKeys);
            }
            rows.append("</keyboard>");
            return rows.toString();
        }
	}
    
    public static String getXmlKdb(Keyboard keyboard, boolean includeMoreKeys) {
    	LruCache<Keyboard, String> cache = includeMoreKeys ? sKdbMoreKeysCache : sKdbCache;
    	String kdb = cache.get(keyboard);
    	// On a miss the conversion is stored and then read back, so the returned value is whatever
    	// the cache now holds.
    	if (kdb == null) {
    		cache.put(keyboard, XmlKdbConverter.convertKeyboardToXmlKdb(keyboard, includeMoreKeys));
    		kdb = cache.get(keyboard);
		}
    	return kdb;
    }
}
