package org.galvalio.microphoneloudspeaker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
