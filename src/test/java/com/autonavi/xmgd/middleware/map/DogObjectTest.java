package com.autonavi.xmgd.middleware.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.dog50.ASESAFEDATA;
import com.meltadex.dog50.ASESEARCHCOND;
import com.meltadex.dog50.DogEngine50;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DogObjectTest {

    @After
    public void tearDown() {
        DogEngine50.ASE_Final();
    }

    @Test
    public void searchFindsTheCameraAheadWithItsSoundText() {
        // The data set's camera 3 (kind 3, limit 50) stands at 116.3975,39.915; the car is 222 m
        // south of it, heading north at 60 km/h.
        assertEquals(1, DogEngine50.ASE_Initialize("stubs/data/autonavidata50/mapdata/",
                "stubs/data/autonavidata50/mapdata/"));
        DogEngine50.ASE_SetSystemParam(0);
        ASESEARCHCOND cond = new ASESEARCHCOND();
        cond.lLon = 116397500;
        cond.lLat = 39913000;
        cond.usAngle = 0;
        cond.usSpeed = 60;
        DogObject dog = new DogObject();

        ASESAFEDATA[] list = dog.searchDogList(cond);
        ASESAFEDATA sound = dog.searchSoundableDog(cond);

        assertEquals(1, list.length);
        assertEquals(3, list[0].ucKind);
        assertEquals(39915000, list[0].lCamYLat);
        assertEquals("前方220米测速照相，限速50公里", Tool.getString(sound.szSound.buffer));

        // Turned round, the camera is behind the car: the same DogObject now finds nothing.
        cond.usAngle = 180;
        assertNull(dog.searchDogList(cond));
        assertNull(dog.getSoundableDog());
    }
}
