/*
 * Checks that the resources Robolectric loads give fixed numeric ids the expected entry names and
 * values. A color, a fraction, two raw files and a string are looked up by literal id and compared
 * with their names or with the lookup made through R, so renumbered resources fail here. It also
 * checks that the app's R and the text-input library's R give app_name the same id.
 */
package com.amazon.redstone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The aapt pipeline: the resources Robolectric loads carry the ids that first-commit code uses as numbers. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void pinnedIdsResolveToTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        // The literal and the generated constant must agree, so code that stores the number keeps
        // pointing at this color.
        assertEquals(0x7f05003c, R.color.dark_foreground);
        assertEquals("dark_foreground", res.getResourceEntryName(0x7f05003c));
        assertEquals(0xFFFFFFFF, res.getColor(0x7f05003c, null));
        // getFraction with base and parent base 1 returns the stored fraction itself.
        assertEquals(0.4f, res.getFraction(0x7f080000, 1, 1), 1e-6);
        assertEquals("kni_system_scone_mic_off", res.getResourceEntryName(0x7f0e0002));
        assertEquals("kni_system_scone_mic_on", res.getResourceEntryName(0x7f0e0003));
        // A length over 1000 bytes shows that the raw file has real content behind it, not just an
        // entry name.
        assertTrue(res.openRawResourceFd(0x7f0e0003).getLength() > 1000);
        // Resolving the literal id and resolving through R must give the same text.
        assertEquals(res.getString(R.string.toast_dictation_failed_error), context.getString(0x7f0f0b42));
        assertEquals(R.string.app_name, com.amazon.textinput.R.string.app_name);
    }
}
