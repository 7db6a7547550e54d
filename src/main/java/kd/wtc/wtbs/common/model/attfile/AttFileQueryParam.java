/*
 * Mutable holder of attendance-file query conditions, read and written through paired getters and
 * setters with no checks; the sets passed in are kept by reference, so later changes by the caller
 * show through the getters.
 */
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

/**
 * Conditions of an attendance file query; a condition left null is not applied. The permission
 * check is on unless switched off.
 */
public class AttFileQueryParam {

    /**
     * The file properties most callers read.
     */
    public static final String usuallyProperties = "id,boid,number,name,textname,empnumber,employee,assignment,org,"
            + "adminorg,affiliateadminorg,empgroup,iscurrentversion,datastatus,usablestatus,attstatus";

    private Set<String> usableStatus;
    /**
     * Boolean rather than boolean so that null can mean the current-version condition is not set.
     */
    private Boolean beCurrent;
    /**
     * Starts as TRUE, but setAuthCheck(null) leaves it null rather than restoring that default.
     */
    private Boolean authCheck = Boolean.TRUE;
    private Set<String> attStatus;
    private Long boId;

    public Set<String> getUsableStatus() {
        return usableStatus;
    }

    public void setUsableStatus(Set<String> usableStatus) {
        this.usableStatus = usableStatus;
    }

    public Boolean getBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

    public Boolean getAuthCheck() {
        return authCheck;
    }

    public void setAuthCheck(Boolean authCheck) {
        this.authCheck = authCheck;
    }

    public Set<String> getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(Set<String> attStatus) {
        this.attStatus = attStatus;
    }

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }
}
