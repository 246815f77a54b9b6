package com.taltator.norravia.core.model;

import java.util.ArrayList;

public class SettingEntity {

    /**
     * Network check addresses stored by NetCheckComponent.saveInitUrl; they win over the asset
     * config.
     */
    public static class DetectionAddress {
        public String INTERNET;
        public AutoUrl AUTO;

        public static class AutoUrl {
            public ArrayList<String> HTTP;
            public ArrayList<String> PING;
            public ArrayList<String> TCP;
            public ArrayList<String> DNS;
            public ArrayList<String> MTR;
        }
    }
}
