package com.taltator.norravia.core.model;

import java.util.HashMap;

/**
 * The app config that init fetches from the SDK server.
 */
public class AppConfigEntity {
    public RechargeLimit RECHARGE_LIMIT;
    public HashMap<String, String> REMOTE_CONFIG;
    public AgreementVersion AGREEMENT;

    public static class RechargeLimit {
        public boolean Enable;
    }
}
