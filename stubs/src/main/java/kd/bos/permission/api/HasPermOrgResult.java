// Stand-in for the platform: the orgs a user may see.
package kd.bos.permission.api;

import java.util.List;

/** All orgs, or the listed ones. */
public class HasPermOrgResult {
    private final boolean all;
    private final List<Long> orgs;

    public HasPermOrgResult(boolean all, List<Long> orgs) {
        this.all = all;
        this.orgs = orgs;
    }

    public boolean hasAllOrgPerm() {
        return all;
    }

    public List<Long> getHasPermOrgs() {
        return orgs;
    }
}
