// Stand-in for Prebid Mobile's ExternalUserId: a source and its unique ids (OpenRTB eids).
package org.prebid.mobile;

import java.util.List;

public class ExternalUserId {
    private final String source;
    private final List<UniqueId> uniqueIds;

    public ExternalUserId(String source, List<UniqueId> uniqueIds) {
        this.source = source;
        this.uniqueIds = uniqueIds;
    }

    public String getSource() { return source; }

    public List<UniqueId> getUniqueIds() { return uniqueIds; }

    public static class UniqueId {
        private final String id;
        private final Integer atype;
        private String rtiPartner;

        public UniqueId(String id, Integer atype) {
            this.id = id;
            this.atype = atype;
        }

        public String getId() { return id; }

        public Integer getAtype() { return atype; }

        public void setRtiPartner(String rtiPartner) { this.rtiPartner = rtiPartner; }

        public String getRtiPartner() { return rtiPartner; }
    }
}
