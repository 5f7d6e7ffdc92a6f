// Stand-in for the BJCA YWX signing SDK (cn.org.bjca.sdk.core): the signing service environments.
package cn.org.bjca.sdk.core.values;

public enum EnvType {
    PUBLIC
}
