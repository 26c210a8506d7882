package com.lansaren.piano.ad.model;

/**
 * One ad unit of the remote config's android_ad_key_setting: its id in the config, the ad network
 * and the network's own unit or placement id.
 */
public class AdKey {

    private String id;
    private String network;
    private String key;

    public AdKey(String id, String network, String key) {
        this.id = id;
        this.network = network;
        this.key = key;
    }

    public String getId() {
        return id;
    }

    public String getNetwork() {
        return network;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "AdKey{id='" + id + "', network='" + network + "', key='" + key + "'}";
    }
}
