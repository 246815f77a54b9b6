/*
 * Stand-in for the U8 SDK framework (the channel SDK host, not rebuilt here); see U8SDK.
 */
package com.u8.sdk;

public class U8Order {
}
