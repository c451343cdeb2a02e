package com.prinonex.server.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prinonex.common.SMSConfiguration;
import com.prinonex.common.ServerException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SmsUtilsTest {

    private HttpServer gateway;
    private final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
    private volatile int status = 200;
    private SMSConfiguration config;

    @Before
    public void setUp() throws IOException {
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/sms", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                queries.add(exchange.getRequestURI().getRawQuery());
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0;) {
                    body.write(buf, 0, n);
                }
                bodies.add(body.toString("UTF-8"));
                byte[] reply = "OK".getBytes("UTF-8");
                exchange.sendResponseHeaders(status, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        gateway.start();
        config = new SMSConfiguration();
        config.setUser("u1");
        config.setPassword("pw");
        config.setSmsDefaultCountryCode(44);
    }

    @After
    public void tearDown() {
        gateway.stop(0);
    }

    private String gatewayUrl() {
        return "http://127.0.0.1:" + gateway.getAddress().getPort() + "/sms";
    }

    @Test
    public void singleSenderSendsOneRequestPerNumberWithNormalisedPhone() throws Exception {
        config.setImplementationClass("com.prinonex.server.external.TraitelSingleThreadSMSSender");
        config.setUrl(gatewayUrl() + "?u={{USER}}&p={{PASSWORD}}&to={{PHONE}}&text={{MESSAGE}}");

        SmsUtils.sendToAll(config, new String[] { "07700900123", "+33123456" }, "Sales & costs ready");

        assertEquals(Arrays.asList("u=u1&p=pw&to=447700900123&text=Sales+%26+costs+ready",
                "u=u1&p=pw&to=33123456&text=Sales+%26+costs+ready"), queries);
    }

    @Test
    public void batchSenderUploadsOneFileWithALinePerNumber() throws Exception {
        config.setImplementationClass("com.prinonex.server.external.TraitelBatchSMSSender");
        config.setUrl(gatewayUrl());

        SmsUtils.sendToAll(config, new String[] { "07700900123", "7700900456" }, "report\nready");

        assertEquals(1, bodies.size());
        String body = bodies.get(0);
        assertTrue(body, body.contains("filename=\"SMS.txt\""));
        assertTrue(body, body.contains("447700900123,report ready\n447700900456,report ready"));
        assertTrue(body, body.contains("name=\"user\"") && body.contains("u1"));
    }

    @Test
    public void gatewayErrorReachesTheCaller() throws Exception {
        status = 500;
        config.setImplementationClass("com.prinonex.server.external.TraitelSingleThreadSMSSender");
        config.setUrl(gatewayUrl() + "?to={{PHONE}}&text={{MESSAGE}}");
        try {
            SmsUtils.sendToAll(config, new String[] { "0400" }, "x");
            fail("a failed gateway call must give a ServerException");
        } catch (ServerException expected) {
            assertEquals(1, queries.size());
        }
    }

    @Test
    public void batchGatewayErrorReachesTheCaller() throws Exception {
        status = 500;
        config.setImplementationClass("com.prinonex.server.external.TraitelBatchSMSSender");
        config.setUrl(gatewayUrl());
        try {
            SmsUtils.sendToAll(config, new String[] { "0400" }, "x");
            fail("a failed batch upload must give a ServerException");
        } catch (ServerException expected) {
            assertEquals(1, bodies.size());
        }
    }
}
