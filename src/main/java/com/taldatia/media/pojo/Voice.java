/*
 * Stores the fields of a text-to-speech voice in private fields set once by the constructor and
 * exposed only through getters, so Gson can write and read it field by field. The features set is
 * kept as the same reference that was passed in, so later changes to that set, or to the one
 * getFeatures returns, show in this object.
 */
package com.taldatia.media.pojo;

import java.util.Locale;
import java.util.Set;

/**
 * Gson-friendly copy of android.speech.tts.Voice, so the reader's chosen voice can be stored as
 * JSON and rebuilt later.
 */
public class Voice {
    private String name;
    private Locale locale;
    private int quality;
    private int latency;
    private boolean requiresNetwork;
    private Set<String> features;

    public Voice(String name, Locale locale, int quality, int latency, boolean requiresNetwork,
                 Set<String> features) {
        this.name = name;
        this.locale = locale;
        this.quality = quality;
        this.latency = latency;
        this.requiresNetwork = requiresNetwork;
        this.features = features;
    }

    public String getName() {
        return name;
    }

    public Locale getLocale() {
        return locale;
    }

    public int getQuality() {
        return quality;
    }

    public int getLatency() {
        return latency;
    }

    public boolean isRequiresNetwork() {
        return requiresNetwork;
    }

    public Set<String> getFeatures() {
        return features;
    }
}
