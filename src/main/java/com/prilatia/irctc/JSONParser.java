/*
 * Turns each railway enquiry into a path of slash-separated segments and sends it through the one
 * private GET helper, so every request shares the same base, timeouts, reading and error handling.
 * The helper appends the path to the base, reads the whole body into memory, decodes it as UTF-8
 * and parses it as a single JSON object. Callers learn of any failure only through the null
 * result.
 */
package com.prilatia.irctc;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one JSON reply from the railway web API per call. Each method returns the parsed reply,
 * or null when the request or the parse fails. The base address is the system property
 * "railapi.base", by default the real API.
 */
public class JSONParser {

    /**
     * Used only when the system property is unset; it ends in a slash because every path below
     * starts without one.
     */
    static final String BASE = "http://api.railwayapi.com/";

    public JSONObject getPNRStatus(String pnr) {
        return get("pnr_status/pnr/" + pnr);
    }

    /**
     * The parameters come as to then from, but the path puts from as source and to as dest, so
     * callers must pass the destination before the origin.
     */
    public JSONObject getSA(String train, String date, String to, String from, String quota, String cls) {
        return get("check_seat/train/" + train + "/source/" + from + "/dest/" + to + "/date/" + date
                + "/class/" + cls + "/quota/" + quota);
    }

    /**
     * Here too the destination comes before the start, and the date goes last in the path as doj.
     */
    public JSONObject getFE(String train, String date, String destination, String start, String quota, String age) {
        return get("fare/train/" + train + "/source/" + start + "/dest/" + destination + "/age/" + age
                + "/quota/" + quota + "/doj/" + date);
    }

    public JSONObject getTrainBetweenStation(String src, String dest) {
        return get("between/source/" + src + "/dest/" + dest);
    }

    public JSONObject checkSchedule(String train) {
        return get("route/train/" + train);
    }

    public JSONObject getRunningTrainStatus(String train, String date) {
        return get("live/train/" + train + "/doj/" + date);
    }

    public JSONObject getNameNumberStatus(String train) {
        return get("name_number/train/" + train);
    }

    private JSONObject get(String path) {
        try {
            // The property is read on every call, so tests can point requests at another server
            // without rebuilding this object.
            URL url = new URL(System.getProperty("railapi.base", BASE) + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Both limits are 15000 ms; a timeout throws and ends in the null return below.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            // The body must be one JSON object; an array or a non-JSON reply throws here and is
            // caught below.
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            // Network, HTTP and parse errors all end here, so the caller cannot tell them apart.
            Log.d("JSONParser", "request failed: " + path, e);
            return null;
        }
    }
}
