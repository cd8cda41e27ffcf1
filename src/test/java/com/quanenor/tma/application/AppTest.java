package com.quanenor.tma.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startReadsSettingsAndSetsTestAreas() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(app, App.getInstance());
        assertEquals(1, app.getCorporateLicence());
        assertFalse(app.getHotels().isEmpty());
    }
}
