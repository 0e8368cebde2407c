package com.aw.minsu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J19: MainActivity's helpers for the game, after the start and a visitor login (J2's result). */
@RunWith(RobolectricTestRunner.class)
public class MainHelpersTest {

    @Before
    public void setUp() {
        AppHost.server();
    }

    @Test
    public void loginTokenReachesTheGame() {
        MainActivity main = AppHost.startMain();
        assertEquals("", main.GetLoginToken());
        String token = AppHost.loginVisitor(main);
        assertFalse(token.isEmpty());
        assertEquals(1, AppHost.unity("OnUserLogin").size());
        assertEquals("10001", main.GetRealChannel());
    }
}
