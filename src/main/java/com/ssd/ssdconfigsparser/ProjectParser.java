package com.ssd.ssdconfigsparser;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the project config, assets/project.json.
 */
public final class ProjectParser {
    private static ProjectParser instance;
    private final JSONObject json;

    private ProjectParser(JSONObject json) {
        this.json = json;
    }

    public static synchronized ProjectParser getInstance(Context context) throws IOException, JSONException {
        if (instance == null) {
            try (InputStream in = context.getAssets().open("project.json")) {
                instance = new ProjectParser(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
        }
        return instance;
    }

    /**
     * The screen orientation code: ll, lr, p, pud or ar.
     */
    public String getOrientation() throws JSONException {
        return json.getString("orientation");
    }

    /**
     * The modules' class names, each with its keys.
     */
    public JSONObject getModules() throws JSONException {
        return json.getJSONObject("modules");
    }
}
