/*
 * Server answers parsed by fastjson: NetworkManager treats code 0 as success, and ActionResult
 * adds the action order.
 */
package com.tencent.authsdk.net.api;

public class RecognitionResult {

    public static class ResultInfo {
        public int code;
        public String errorMessage;
    }

    public static class ActionResult extends ResultInfo {
        /** 动作顺序，1张张嘴，2眨眨眼 */
        public int[] actions;
    }
}
