// Stand-in for the hybrid-app engine's call context (the engine is the host program, not rebuilt
// here): it holds the JSON parameters a page passes to a jsmethod_ call and takes its answer.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {

    private final JSONObject params;

    public UZModuleContext(JSONObject params) {
        this.params = params;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public int optInt(String name) {
        return params.optInt(name);
    }

    /** The engine hands the answer to the page's callback; here it is printed. */
    public void success(JSONObject ret, boolean delete) {
        System.out.println("callback: " + ret);
    }
}
