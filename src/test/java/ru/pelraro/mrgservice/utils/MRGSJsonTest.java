/*
 * Checks that MRGSJson turns JSON text into MRGSMap and MRGSList values and back, and gives null
 * for input it cannot parse.
 */
package ru.pelraro.mrgservice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSMap;

@RunWith(RobolectricTestRunner.class)
public class MRGSJsonTest {

    @Test
    public void nestedObjectsAndArraysBecomeMapsAndListsAndGoBack() {
        MRGSMap map = MRGSJson.mapWithString("{\"a\":{\"b\":[1,{\"c\":null},\"x\"]},\"d\":2.5,\"e\":true}");
        MRGSList list = (MRGSList) ((MRGSMap) map.get("a")).get("b");
        // The Object overload of assertEquals is used here, so the whole number must come back as
        // an Integer.
        assertEquals(1, list.get(0));
        assertTrue(((MRGSMap) list.get(1)).containsKey("c"));
        assertNull(((MRGSMap) list.get(1)).get("c"));
        assertEquals(2.5, map.get("d"));
        assertEquals(Boolean.TRUE, map.get("e"));
        // The == check requires getFromPath to return the very same list instance; otherwise "x"
        // is compared with null and the assertion fails.
        assertEquals("x", map.getFromPath("a", "b") == list ? list.get(2) : null);
        // Converting back to text and parsing again must give an equal map.
        assertEquals(map, MRGSJson.mapWithString(map.asJsonString()));
    }

    @Test
    public void badInputGivesNull() {
        assertNull(MRGSJson.mapWithString(null));
        assertNull(MRGSJson.mapWithString(""));
        assertNull(MRGSJson.mapWithString("{\"a\":"));
        assertNull(MRGSJson.mapWithString("[1]"));
        assertNull(MRGSJson.mapWithString("{} trailing"));
        assertNull(MRGSJson.listWithString("{}"));
        // Surrounding whitespace is accepted, and size counts only top-level items: 1 and the
        // nested [2].
        assertEquals(2, MRGSJson.listWithString(" [1, [2]] ").size());
    }
}
