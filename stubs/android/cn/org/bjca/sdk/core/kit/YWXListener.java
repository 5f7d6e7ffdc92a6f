// Stand-in for the BJCA YWX signing SDK (cn.org.bjca.sdk.core): receives the JSON result of an SDK
// call ({"status":"0","message":...} on success).
package cn.org.bjca.sdk.core.kit;

public interface YWXListener {
    void callback(String resultJson);
}
