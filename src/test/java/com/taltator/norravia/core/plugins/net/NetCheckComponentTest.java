/*
 * Tests NetCheckComponent's choice of detection addresses and its TCP ping against the local
 * server. Before each test the singleton is initialised with the game after SDK init. Addresses
 * saved with saveInitUrl replace those from the asset config, and an empty saved entry yields
 * empty lists. TCP ping results are caught through the network diagnosis library's callback and
 * parsed from JSON to check which port was probed.
 */
package com.taltator.norravia.core.plugins.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.aliyun.sls.android.network_diagnosis.INetworkDiagnosis;
import com.aliyun.sls.android.network_diagnosis.NetworkDiagnosis;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltator.norravia.core.model.SettingEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.SdkTestCase;


@RunWith(RobolectricTestRunner.class)
public class NetCheckComponentTest extends SdkTestCase {
    private final NetCheckComponent netCheck = NetCheckComponent.getInstance();

    @Before
    public void initNetCheck() throws Exception {
        init("En");
        netCheck.init(game);
    }

    @Test
    public void storedAddressesWinOverAssetConfig() {
        // From the asset config come one HTTP URL and its bare host as the single ping target.
        assertEquals(Collections.singletonList("http://127.0.0.1:18095/"), netCheck.getHttpURL(netCheck.getLocalInitUrl()));
        assertEquals(Collections.singletonList("127.0.0.1"), netCheck.getPingURL(netCheck.getLocalInitUrl()));

        SettingEntity.DetectionAddress stored = new SettingEntity.DetectionAddress();
        stored.AUTO = new SettingEntity.DetectionAddress.AutoUrl();
        stored.AUTO.HTTP = new ArrayList<>(Arrays.asList("http://127.0.0.1:1/"));
        // A stored entry with only AUTO.HTTP replaces the asset values entirely. The ping list
        // therefore becomes empty rather than falling back.
        netCheck.saveInitUrl(stored);
        assertEquals(Collections.singletonList("http://127.0.0.1:1/"), netCheck.getHttpURL(netCheck.getLocalInitUrl()));
        assertTrue(netCheck.getPingURL(netCheck.getLocalInitUrl()).isEmpty());

        netCheck.saveInitUrl(new SettingEntity.DetectionAddress());
        assertTrue(netCheck.getHttpURL(netCheck.getLocalInitUrl()).isEmpty());
    }

    @Test
    public void tcpPingTakesTheSchemesDefaultPort() throws Exception {
        LinkedBlockingQueue<JsonObject> tcp = new LinkedBlockingQueue<>();
        // The callback keeps only TCPPING responses, parses each to JSON and queues it so the test
        // can poll with a timeout.
        NetworkDiagnosis.getInstance().registerCallback(response -> {
            if (response.type == INetworkDiagnosis.Type.TCPPING) {
                tcp.add(JsonParser.parseString(response.content).getAsJsonObject());
            }
        });
        // Without a port, the scheme's default is probed: https gives 443 and http gives 80. An
        // explicit port such as 18095 is kept, and reaching the open server adds an avg field.
        netCheck.tcpping("https://127.0.0.1/x", "t1");
        assertEquals(443, tcp.poll(5, TimeUnit.SECONDS).get("port").getAsInt());
        netCheck.tcpping("http://127.0.0.1/x", "t2");
        assertEquals(80, tcp.poll(5, TimeUnit.SECONDS).get("port").getAsInt());
        netCheck.tcpping("http://127.0.0.1:18095/", "t3");
        JsonObject reached = tcp.poll(5, TimeUnit.SECONDS);
        assertEquals(18095, reached.get("port").getAsInt());
        assertTrue(reached.has("avg"));
    }
}
