// Stand-in for the platform: the scope of an app parameter.
package kd.bos.entity.param;

/** App and org an app parameter is read for; the stand-in's parameters are global. */
public class AppParam {
    public AppParam(String appId, Long orgId) {
    }
}
