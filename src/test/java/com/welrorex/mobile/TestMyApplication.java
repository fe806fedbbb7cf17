package com.welrorex.mobile;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The application Robolectric runs in tests and in ./run: the app's own, on a phone whose media player
 * plays the app's short sounds (Robolectric's player only plays sources it is told about).
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }
}
