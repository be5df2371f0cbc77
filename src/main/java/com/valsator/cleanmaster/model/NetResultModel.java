/*
 * Gson sets fields by name, so they must match the JSON keys. A missing "result" leaves getResult
 * null.
 */
package com.valsator.cleanmaster.model;

/**
 * The ad config answer, read by Gson: {"result": {"hide_all_ad": true}}.
 */
public class NetResultModel {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private boolean hide_all_ad;

        public boolean getHide_all_ad() {
            return hide_all_ad;
        }
    }
}
