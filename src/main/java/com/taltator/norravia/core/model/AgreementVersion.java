/*
 * Holds the server's current version number of each agreement type; getVersion maps an
 * AgreementReq type constant to its field.
 */
package com.taltator.norravia.core.model;

import java.io.Serializable;

/**
 * Current agreement versions on the SDK server, by agreement type (AgreementReq).
 */
public class AgreementVersion implements Serializable {
    public int user_agreement;
    public int privacy_agreement;
    public int credit_investigation;

    public int getVersion(String type) {
        switch (type) {
            case AgreementReq.USER_AGREEMENT:
                return user_agreement;
            case AgreementReq.PRIVACY_AGREEMENT:
                return privacy_agreement;
            case AgreementReq.CREDIT_INVESTIGATION:
                return credit_investigation;
            // Any other type gives version 0. A null type throws NullPointerException from the
            // string switch.
            default:
                return 0;
        }
    }
}
