/*
 * Checks the module's static helpers without the IM: the validators on passing and failing input,
 * and the resource and asset readers. It also covers shuffle's picks and range checks, and the
 * file-name helper. The resource test points the helpers at a nested class by overriding the
 * context's package name.
 */
package com.fenrovio.pro;

import static com.fenrovio.pro.MxHaloIMNativeModule.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The module's static helpers for Java callers. */
@RunWith(RobolectricTestRunner.class)
public class MxHaloIMNativeModuleHelpersTest {

    /** Found by halohwhw_getString through a context whose package name is this class's name plus "$". */
    public static class pointrjoinstring {
        /**
         * halohwhw_getString must return this field's value. The test only needs it to differ from
         * -1.
         */
        public static final int app_name = 0x7f0e0001;
    }

    @Test
    public void validatorsFollowTheirComments() {
        assertTrue(halohwhw_isEmail("a.b-c@mail.example.com"));
        assertFalse(halohwhw_isEmail("mail.example.com"));
        assertTrue(halohwhw_isMobileNumber("13812345678"));
        // 138… passes and 154… fails, so the prefix after the leading 1 is checked, not just the
        // eleven digits.
        assertFalse(halohwhw_isMobileNumber("15412345678"));
        assertTrue(halohwhw_isLength("abc", 3));
        // A null string fails even for length 0.
        assertFalse(halohwhw_isLength(null, 0));
        assertTrue(halohwhw_isNumber("0123"));
        assertFalse(halohwhw_isNumber("12a"));
        assertTrue(halohwhw_isNumberLetter("a1B2"));
        assertFalse(halohwhw_isNumberLetter("a_1"));
        assertTrue(halohwhw_isDianWeiShu("12.50", 2));
        // 12.50 passes while 1.50 and 12.5 fail. The digits on both sides of the point count, not
        // only the two decimal places.
        assertFalse(halohwhw_isDianWeiShu("1.50", 2));
        assertFalse(halohwhw_isDianWeiShu("12.5", 2));
        assertTrue(halohwhw_isPostCode("100080"));
        assertFalse(halohwhw_isPostCode("10008a"));
        // An 18-character ID ending in X passes; 16 characters fail.
        assertTrue(halohwhw_isCard("11010519491231002X"));
        assertFalse(halohwhw_isCard("1101051949123100"));
        assertTrue(halohwhw_isLetter("abcXYZ"));
        assertFalse(halohwhw_isLetter("abc1"));
        assertTrue(halohwhw_isChinese("中文"));
        // Every character must be Chinese, so one Latin letter fails the whole string.
        assertFalse(halohwhw_isChinese("中a"));
    }

    @Test
    public void resourceGettersReadTheNamedFieldOrFail() {
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                // The helpers build a class name from the package name. This override makes them
                // find the nested pointrjoinstring class.
                return MxHaloIMNativeModuleHelpersTest.class.getName() + "$";
            }
        };
        assertEquals(pointrjoinstring.app_name, halohwhw_getString(context, "app_name"));
        // A field that does not exist gives -1 rather than an exception.
        assertEquals(-1, halohwhw_getString(context, "missing"));
        // app_name exists in pointrjoinstring, yet getDimen still gives -1, so each getter reads
        // its own class.
        assertEquals(-1, halohwhw_getDimen(context, "app_name"));
        // The styleable getter gives null, not -1, when nothing is found.
        assertNull(halohwhw_getStyleable(context, "Missing"));
    }

    @Test
    public void rawAndAssetReadersGiveTheTextOrItsLines() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> lines = halohwhw_geFileToListFromRaw(app, android.R.raw.loaderror);
        assertEquals("<html>", lines.get(0));
        assertEquals("</html>", lines.get(lines.size() - 1));
        // geFileFromRaw equals the lines joined with "", so the single-string reader drops the
        // line breaks.
        assertEquals(String.join("", lines), halohwhw_geFileFromRaw(app, android.R.raw.loaderror));
        List<String> readme = halohwhw_geFileToListFromAssets(app, "geoid_map/README.md");
        assertEquals(2, readme.size());
        assertEquals("using aprotoc.", readme.get(1));
        // A null context or an empty asset name gives null instead of throwing.
        assertNull(halohwhw_geFileToListFromAssets(null, "geoid_map/README.md"));
        assertNull(halohwhw_geFileToListFromAssets(app, ""));
    }

    @Test
    public void shuffleTakesLengthItemsOfTheArray() {
        int[] array = {1, 2, 2, 3, 4};
        int[] picked = halohwhw_shuffle(array, 4);
        assertEquals(4, picked.length);
        // Each picked item is removed once from a copy of the input. This proves no item is used
        // more often than it appears, including the duplicate 2.
        List<Integer> left = new ArrayList<>(List.of(1, 2, 2, 3, 4));
        for (int item : picked) {
            assertTrue(left.remove(Integer.valueOf(item)));
        }
        // The input array is left unchanged.
        assertArrayEquals(new int[]{1, 2, 2, 3, 4}, array);
        assertNull(halohwhw_shuffle(null, 1));
        assertNull(halohwhw_shuffle(array, -1));
        // Null for a null array, a negative length, or a length above the array's 5 items.
        assertNull(halohwhw_shuffle(array, 6));
    }

    @Test
    public void fileNameIsTheLastPathSegment() {
        assertEquals("pic.jpg", mxHalo_getFileName(Uri.parse("content://media/external/images/pic.jpg")));
        assertEquals("a.mp3", mxHalo_getFileName(Uri.parse("file:///sdcard/a.mp3")));
        // A null uri gives null, not an exception.
        assertNull(mxHalo_getFileName(null));
    }
}
