/*
 * Checks Utils against Robolectric's application. A ControlBean survives serialize, save and load
 * under one key and is gone after removal, and the byte helpers give big-endian shorts, parsed hex
 * strings and ASCII bytes.
 */
package com.solrolin.carmyth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.solrolin.carmyth.bean.ControlBean;
import com.solrolin.carmyth.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void savedObjectRoundTripAndRemove() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh Robolectric application has nothing stored, so the first load gives null.
        assertNull(Utils.getObject(context, "controlBean"));
        ControlBean bean = new ControlBean();
        bean.setAccelerate(new int[]{100, 20, 5});
        bean.setSlow_down(new int[]{7});
        Utils.saveObject(Utils.serialize(bean), context, "controlBean");
        ControlBean back = (ControlBean) Utils.getObject(context, "controlBean");
        assertArrayEquals(new int[]{100, 20, 5}, back.getAccelerate());
        assertArrayEquals(new int[]{7}, back.getSlow_down());
        Utils.RemoveObject(context, "controlBean");
        // Reads the raw stored value, so removal is checked below the object layer.
        assertNull(Utils.getValue("controlBean", context));
    }

    @Test
    public void byteHelpersPutTheHighByteFirst() {
        // 10000 is 0x2710, and -2 is 0xFFFE in two's complement; both are written high byte first.
        assertArrayEquals(new byte[]{0x27, 0x10}, Utils.shortToByteArray((short) 10000));
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFE}, Utils.shortToByteArray((short) -2));
        // Each int takes two bytes: 100 gives 00 64 and 300 gives 01 2C.
        assertArrayEquals(new byte[]{0x00, 0x64, 0x01, 0x2C}, Utils.shortArrayToByteArray(new int[]{100, 300}));
        assertArrayEquals(new byte[]{0x0A, (byte) 0xFF, 0x00}, Utils.getByte(new String[]{"a", "ff", "0"}));
        assertArrayEquals(new byte[]{0x41, 0x62}, Utils.stringToAscii("Ab"));
        assertEquals("0AFF00", Utils.printHexString(new byte[]{0x0A, (byte) 0xFF, 0x00}));
    }
}
